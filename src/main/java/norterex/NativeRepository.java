/*
 * Opens a repository by passing the work tree and admin dir, either of which may be null, to
 * RepoLayout.setup and handing the resulting builder to JGitRepository. withOptions does not
 * change the given repository: it opens a new one at the same work tree and git dir with the same
 * settings.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository of the built-in implementation: JGitRepository does its repository work, and its
 * configuration is the built-in NativeConfigFile.
 */
public final class NativeRepository extends JGitRepository {
    NativeRepository(@NotNull FileRepositoryBuilder builder, @NotNull Settings settings, @NotNull RepoOptions options) {
        super(builder, settings, options);
    }

    public static @NotNull NativeRepository open(@Nullable Path workTree, @Nullable Path adminDir, @NotNull Settings settings, @NotNull RepoOptions options) {
        return new NativeRepository(RepoLayout.setup(workTree, adminDir), settings, options);
    }

    public static @NotNull NativeRepository withOptions(@NotNull NativeRepository repository, @NotNull RepoOptions options) {
        return open(repository.getWorkTreeOrNull(), repository.getGitDir(), repository.settings, options);
    }

    @Override
    public @NotNull RepoConfig getConfig() {
        // Each call builds and loads a new config chain from disk, so unsaved edits made to one
        // returned config are not visible through a later call.
        return NativeConfigFile.openAt(getGitDir(), settings);
    }
}
