package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One section of a Git config file, such as [svn] of a mirror's repository config.
 */
public class GitConfig {
    private final ConfigFile file;
    private final String section;

    public GitConfig(@NotNull ConfigFile file, @NotNull String section) {
        this.file = file;
        this.section = section;
    }

    public void setString(@NotNull String key, @NotNull String value) {
        file.writeValue(section, null, key, value);
    }

    public void save() {
        file.save();
    }
}
