package norterex;

/**
 * Where .gitattributes are read from: the working tree, the index, HEAD, or the current branch's
 * upstream.
 */
public enum AttributeSource {
    WORKING_TREE, INDEX, HEAD, REMOTE
}
