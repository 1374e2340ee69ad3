package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.CancelledException;
import org.jetbrains.annotations.NotNull;

/**
 * Saves the text a user edited in a diff view.
 */
public interface ContentSaver {
    /**
     * False when the file was changed since it was read, and nothing was saved.
     */
    boolean save(@NotNull String text, @NotNull ProgressContext context) throws IOException, CancelledException;
}
