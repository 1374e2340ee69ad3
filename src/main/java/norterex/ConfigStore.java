package norterex;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface ConfigStore
{

  /**
   * May be null, so callers must check before using the directory.
   */
  @Nullable
  File getDirectory();

  /**
   * Returns the one value of the key.
   */
  String readValue(String section, String subsection, String key);

  Set listSections(String section);

  void writeValue(String section, String subsection, String key, String value);

  void writeValues(String section, String subsection, String key, List values);

  /**
   * Returns every value of the key, matching what writeValues stores.
   */
  String[] readValues(String section, String subsection, String key);

  void removeValue(String section, String subsection, String key);

  void removeSection(String section, String subsection);
}
