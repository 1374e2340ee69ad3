package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told of each missing blob that a fetch has brought into the repository.
 */
public interface FetchCallback {
    void fetched(@NotNull Commit blobId);
}
