package norterex;

/**
 * This abstract base class captures a strategy for mapping paths to the keys under which they are
 * stored and looked up.  When case is folded, paths are mapped to a case-folded key; otherwise
 * the identity key mapper is used.
 */
public abstract class KeyMapper
{
    /**
     * Generates the key for the given path.
     *
     * @param path  The path must not be {@code null}.
     * @return  The key for the path.
     */
    public abstract FilePath toKey ( FilePath path );

    /**
     * Shared stateless instance that uses each path as its own key.
     */
    public static final KeyMapper IDENTITY = new IdentityKeyMapper();

    /**
     * This singleton instance is used for keys that are to be kept in case-folded form.
     */
    private final static KeyMapper CANONICAL = new CanonicalKeyMapper();

    public static KeyMapper of ( boolean foldCase )
    {
        // Both results are shared singletons, so mappers can be compared by reference.
        return foldCase ? CANONICAL : IDENTITY;
    }
}
