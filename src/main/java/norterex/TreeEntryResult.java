package norterex;

/**
 * The object id and kind that GitRepository.findFileEntry found for a path.
 */
public final class TreeEntryResult {
    public final Commit id;
    public final EntryType type;

    public TreeEntryResult(Commit id, EntryType type) {
        this.id = id;
        this.type = type;
    }
}
