package norterex;

import java.util.List;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNLogEntry;

/**
 * Appends every SVN log entry that SVNKit hands to it to the caller's list, in arrival order, so
 * the caller reads the results from that list.
 */
class LogEntryCollector implements ISVNLogEntryHandler {
  final List entries;
  final SvnLogFetcher fetcher;

  LogEntryCollector(SvnLogFetcher svnLogFetcher, List list) {
    this.fetcher = svnLogFetcher;
    this.entries = list;
  }

  @Override
  public void handleLogEntry(SVNLogEntry entry) {
    this.entries.add(entry);
  }
}
