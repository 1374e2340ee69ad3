package norterex;

/**
 * An {@code IdentityKeyMapper} uses each path as its own key.
 */
class IdentityKeyMapper
    extends KeyMapper
{
    @Override
    public FilePath toKey ( FilePath path )
    {
        // Returns the argument itself, so keys compare exactly as the paths do.
        return path;
    }
}
