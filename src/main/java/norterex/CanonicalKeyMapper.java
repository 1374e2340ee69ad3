package norterex;

/**
 * A {@code CanonicalKeyMapper} uses the case-folded form of each path as its key.
 */
class CanonicalKeyMapper
    extends KeyMapper
{
    @Override
    public FilePath toKey ( FilePath path )
    {
        // All paths with the same foldCase() result share one key.
        return path.foldCase();
    }
}
