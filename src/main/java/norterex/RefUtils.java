package norterex;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.RefUpdate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates and deletes the refs of a mirror.
 */
public final class RefUtils {
    private RefUtils() {
    }

    /**
     * Creates the ref, pointing at the object, unless the repository has that ref already; a null
     * object copies nothing.
     */
    @SneakyThrows
    public static void copyRef(@NotNull SvnMirror repository, @NotNull RefName ref, @Nullable RefObject object) {
        if (object != null && repository.getRef(ref) == null) {
            RefUpdate update = repository.getRepository().updateRef(ref.getName());
            update.setNewObjectId(object.getObjectId());
            update.update();
        }
    }

    @SneakyThrows
    public static void deleteRef(@NotNull SvnMirror repository, @NotNull RefName ref) {
        RefUpdate update = repository.getRepository().updateRef(ref.getName());
        update.setForceUpdate(true);
        update.delete();
    }
}
