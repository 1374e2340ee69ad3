/*
 * Pairs diff settings with a repository-relative path, both fixed at construction; the accessors
 * return them as given, and toString shows only the path, leaving the settings out of the text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file of the repository that the settings belong to.
 */
public class FileToolReference implements ToolReference {
    @NotNull private final DiffSettings diffSettings;
    @NotNull private final RelativePath path;

    public FileToolReference(@NotNull DiffSettings diffSettings, @NotNull RelativePath path) {
        this.diffSettings = diffSettings;
        this.path = path;
    }

    @Override
    @NotNull
    public DiffSettings getDiffSettings() {
        return diffSettings;
    }

    @Override
    @NotNull
    public RelativePath getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
