package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jgit.lib.ObjectDatabase;
import org.jetbrains.annotations.NotNull;

/**
 * Options a repository is opened with: whether the missing blobs of a partial clone are fetched
 * from the remote in one batch before each one is fetched on its own.
 */
public final class RepoOptions {
    public static final RepoOptions DEFAULT = new RepoOptions(true);
    private final boolean batchFetch;

    public RepoOptions(boolean batchFetch) {
        this.batchFetch = batchFetch;
    }

    public static @NotNull RepoOptions copyOf(@NotNull RepoOptions options) {
        return new RepoOptions(options.batchFetch);
    }

    /**
     * Looks each blob up in the repository's local objects and marks the absent ones MISSING
     * (BlobFilters); true when none is absent.
     */
    public static boolean prefetchLocally(@NotNull Set blobIds, @NotNull GitRepository repo) throws RepoException {
        ObjectDatabase objects = repo.getObjectDatabase();
        boolean allPresent = true;
        try {
            for (Commit id : (Set<Commit>) blobIds) {
                if (objects.has(id)) {
                    BlobFilters.missing.remove(id);
                } else {
                    BlobFilters.missing.add(id);
                    allPresent = false;
                }
            }
        } catch (IOException e) {
            throw new RepoException(e.getMessage(), e);
        }
        return allPresent;
    }

    /**
     * Fetches the blobs marked MISSING in one run of Git, which brings them from the partial
     * clone's promisor remote; true when all of them came.
     */
    public boolean fetchFromRemote(@NotNull Set blobIds, @NotNull GitRepository repo) throws RepoException {
        List<Commit> ids = CollectionUtils.filterBy(blobIds, BlobFilters.MISSING);
        if (!batchFetch || ids.isEmpty()) {
            return false;
        }
        String input = ids.stream().map(Commit::name).collect(Collectors.joining("\n", "", "\n"));
        String output = JGitRepository.runGit(repo.getGitDir(), input, "cat-file", "--batch-check");
        if (output == null || output.contains(" missing")) {
            return false;
        }
        ids.forEach(BlobFilters.missing::remove);
        return true;
    }
}
