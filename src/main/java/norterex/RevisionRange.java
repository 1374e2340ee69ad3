package norterex;

/**
 * Revisions between two bounds, oldest first, at most limit of them; a negative limit means no
 * limit.
 */
public class RevisionRange {
    private final long start;
    private final RangeBound startBound;
    private final long end;
    private final RangeBound endBound;
    private final long limit;

    public RevisionRange(long start, RangeBound startBound, long end, RangeBound endBound, long limit) {
        this.start = start;
        this.startBound = startBound;
        this.end = end;
        this.endBound = endBound;
        this.limit = limit;
    }

    public boolean contains(long revision) {
        return (startBound == RangeBound.INCLUDING ? revision >= start : revision > start)
                && (endBound == RangeBound.INCLUDING ? revision <= end : revision < end);
    }

    public long getLimit() {
        return limit;
    }
}
