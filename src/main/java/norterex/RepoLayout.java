package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a repository's files are: its git directory, its objects and its work tree (null for a
 * bare repository).
 */
public final class RepoLayout {
    @NotNull
    private final Path gitDir;
    @Nullable
    private final Path workTree;
    @NotNull
    private final Path objectsDir;

    RepoLayout(@NotNull FileRepositoryBuilder builder) {
        this.gitDir = builder.getGitDir().toPath();
        this.workTree = builder.isBare() ? null : builder.getWorkTree().toPath();
        this.objectsDir = builder.getObjectDirectory().toPath();
    }

    /**
     * The layout of the repository at path: path itself as a (bare) git directory, or a work tree
     * whose .git is a directory or a file holding "gitdir: ...". Without a repository there, this
     * throws RepoException when required, else gives null.
     */
    @SneakyThrows(RepoException.class)
    public static @Nullable RepoLayout locate(@NotNull Path path, @NotNull Settings settings, boolean required) {
        boolean isGitDir = isGitDir(path);
        RepoLayout layout = new RepoLayout(setup(isGitDir ? null : path, isGitDir ? path : null));
        if (isGitDir(layout.gitDir)) {
            return layout;
        }
        if (required) {
            throw new RepoException("No Git repository at " + path);
        }
        return null;
    }

    /** JGit's reading of the layout from a work tree, a git directory or both. */
    @SneakyThrows(RepoException.class)
    static @NotNull FileRepositoryBuilder setup(@Nullable Path workTree, @Nullable Path gitDir) {
        FileRepositoryBuilder builder = new FileRepositoryBuilder();
        if (gitDir != null) {
            builder.setGitDir(gitDir.toFile());
        }
        if (workTree != null) {
            builder.setWorkTree(workTree.toFile());
        }
        try {
            return builder.setup();
        } catch (IOException e) {
            throw new RepoException(e.getMessage(), e);
        }
    }

    /**
     * The git directory all work trees share: the one a linked worktree's commondir file names,
     * else gitDir.
     */
    @SneakyThrows(IOException.class)
    static @NotNull Path commonDir(@NotNull Path gitDir) {
        Path file = gitDir.resolve("commondir");
        return Files.isRegularFile(file) ? gitDir.resolve(Files.readString(file).trim()).normalize() : gitDir;
    }

    /**
     * The git directory of a work tree: its .git directory, or the one its .git file names.
     */
    @SneakyThrows(IOException.class)
    static @NotNull Path gitDirOf(@NotNull Path workTree) {
        Path dotGit = workTree.resolve(".git");
        String text = Files.isRegularFile(dotGit) ? Files.readString(dotGit).trim() : "";
        return text.startsWith("gitdir:") ? workTree.resolve(text.substring(7).trim()).normalize() : dotGit;
    }

    static boolean isGitDir(@NotNull Path path) {
        return RepositoryCache.FileKey.isGitRepository(path.toFile(), FS.DETECTED);
    }

    public @NotNull Path getGitDir() {
        return gitDir;
    }

    public @Nullable Path getWorkTree() {
        return workTree;
    }

    /** The work tree, or the git directory of a bare repository. */
    public @NotNull Path getDirectory() {
        return workTree != null ? workTree : gitDir;
    }

    public @NotNull Path getObjectsDir() {
        return objectsDir;
    }
}
