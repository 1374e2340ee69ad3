package norterex;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public abstract interface ConfigStore
{

  /**
   * May be null, so callers must check before using the directory.
   */
  @Nullable
  public abstract File getDirectory();

  /**
   * Returns one value for the three arguments.
   */
  public abstract String readValue(String paramString1, String paramString2, String paramString3);

  public abstract Set listSections(String paramString);

  public abstract void writeValue(String paramString1, String paramString2, String paramString3, String paramString4);

  public abstract void writeValues(String paramString1, String paramString2, String paramString3, List paramList);

  /**
   * Returns every value for the three arguments, matching what writeValues stores.
   */
  public abstract String[] readValues(String paramString1, String paramString2, String paramString3);

  public abstract void removeValue(String paramString1, String paramString2, String paramString3);

  public abstract void removeSection(String paramString1, String paramString2);
}
