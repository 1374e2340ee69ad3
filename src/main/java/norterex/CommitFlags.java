package norterex;

/**
 * What reading a commit must include beyond its headers; NONE asks for nothing more.
 */
public enum CommitFlags {
    NONE
}
