package norterex;

import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Declares checking for a named SVN property and setting its value.
 */
public interface SvnPropertyAccess {

  boolean hasProperty(String propertyName);

  void setProperty(String propertyName, SVNPropertyValue value);
}
