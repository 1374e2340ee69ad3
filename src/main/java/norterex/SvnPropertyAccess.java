package norterex;

import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Checks for and sets named SVN properties.
 */
public interface SvnPropertyAccess {

  abstract boolean hasProperty(String propertyName);

  abstract void setProperty(String propertyName, SVNPropertyValue value);
}
