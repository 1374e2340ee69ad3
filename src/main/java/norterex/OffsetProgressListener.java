package norterex;

/**
 * Forwards progress to another listener and shifts range reports by an offset. It keeps its state
 * in one-element arrays that its creator also holds: whether a range was reported and the last
 * unshifted completed count. Changes made on either side are visible to the other.
 */
class OffsetProgressListener implements ProgressListener {
  final boolean[] called;
  final ProgressListener delegate;
  final long[] offset;
  final long[] lastCompleted;
  final SvnLogFetcher fetcher;

  OffsetProgressListener(SvnLogFetcher svnLogFetcher, boolean[] called, ProgressListener progressListener, long[] offset, long[] lastCompleted) {
    this.fetcher = svnLogFetcher;
    this.called = called;
    this.delegate = progressListener;
    this.offset = offset;
    this.lastCompleted = lastCompleted;
  }

  /**
   * For example, with offset[0]=100, completed 5 and total 20, the delegate receives 105 of 120,
   * and lastCompleted[0] stores 5, not 105.
   */
  @Override
  public void onRevisionRange(long completed, long total) {
    this.called[0] = true;
    this.delegate.onRevisionRange(this.offset[0] + completed, this.offset[0] + total);
    this.lastCompleted[0] = completed;
  }

  @Override
  public void onRevision(long revision, String message, boolean committed, CommitInfo commit, long count) {
    this.delegate.onRevision(revision, message, committed, commit, count);
  }

  @Override
  public void onEnd() {
    this.delegate.onEnd();
  }
}
