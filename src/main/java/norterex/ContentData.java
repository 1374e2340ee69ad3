/*
 * Groups what is needed to reach one change's file: the selection settings, the path, the
 * repository and the command executor. All four are set once in the constructor. The repository
 * and executor are exposed as package-visible fields, the other two through getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a change's file lives: its repository (tool settings, JGit access, command runner) and its
 * path.
 */
public final class ContentData {
    @NotNull private final DiffSettings diffSettings;
    @NotNull private final RelativePath path;
    @NotNull final RepositoryContext repository;
    @NotNull final ExecutionContext executor;

    public ContentData(@NotNull DiffSettings diffSettings, @NotNull RelativePath path,
            @NotNull RepositoryContext repository, @NotNull ExecutionContext executor) {
        this.diffSettings = diffSettings;
        this.path = path;
        this.repository = repository;
        this.executor = executor;
    }

    @NotNull
    public DiffSettings getDiffSettings() {
        return diffSettings;
    }

    @NotNull
    public RelativePath getPath() {
        return path;
    }
}
