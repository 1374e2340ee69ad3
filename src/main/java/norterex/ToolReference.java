package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A file of a repository, as tools and the text settings see it.
 */
public interface ToolReference {
    @NotNull
    DiffSettings getDiffSettings();

    @NotNull
    RelativePath getPath();

    /**
     * The file in the working tree.
     */
    @NotNull
    static Path resolveFile(@NotNull ToolReference reference) {
        return FileUtil.resolve(reference.getDiffSettings().getRootPath(), reference.getPath());
    }
}
