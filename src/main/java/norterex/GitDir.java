package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository's git directory, as include conditions see it: its path and its current branch.
 */
public class GitDir {
    @NotNull
    private final Path path;

    private GitDir(@NotNull Path path) {
        this.path = path;
    }

    @NotNull
    public static GitDir of(@NotNull Path gitDir) {
        return new GitDir(gitDir.toAbsolutePath().normalize());
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    /**
     * The branch HEAD points to, read anew on each call; null when HEAD is detached or unreadable.
     */
    @Nullable
    public NamedRef getBranch() {
        try {
            String head = new String(Files.readAllBytes(path.resolve("HEAD")), StandardCharsets.UTF_8).trim();
            return head.startsWith("ref: ") ? NamedRef.fromString(head.substring(5).trim()) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
