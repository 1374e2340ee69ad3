/*
 * Declares, with no implementation, the contract of a store of SVN properties addressed by a
 * PropertyTarget together with a path. Callers read one property or the whole map, change values
 * and flags, and can clear, reset, remove or mark a path as deleted. setEnabled switches the store
 * as a whole, and isValid takes only a name.
 */
package norterex;

import java.util.Map;

import org.tmatesoft.svn.core.SVNPropertyValue;

public abstract class AbstractPropertyStore {
  public abstract boolean isValid(String name);

  public abstract void clearProperties(PropertyTarget propertyTarget, String path);

  public abstract Map getProperties(PropertyTarget propertyTarget, String path);

  public abstract SvnProperty getProperty(PropertyTarget propertyTarget, String path);

  public abstract void setFlag(PropertyTarget propertyTarget, String path, boolean flag);

  public abstract void setPropertyValue(PropertyTarget propertyTarget, String path, String name, SVNPropertyValue value);

  public abstract void removeProperty(PropertyTarget propertyTarget, String path);

  public abstract void markDeleted(PropertyTarget propertyTarget, String path);

  public abstract void updateProperty(PropertyTarget propertyTarget, String path);

  public abstract void setEnabled(boolean enabled);

  public abstract void resetProperty(PropertyTarget propertyTarget, String path);

  public abstract PropertyValueHolder replaceProperty(PropertyTarget propertyTarget, String path, PropertyValueHolder holder);
}
