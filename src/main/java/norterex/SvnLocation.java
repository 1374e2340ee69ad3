package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNURL;

/**
 * A Subversion location, such as the URL of a remote.
 */
public interface SvnLocation {
    @NotNull
    SVNURL getUrl();
}
