package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a file through "file.lock": the new content replaces the file only once fully written.
 */
class LockFile {
    private final org.eclipse.jgit.internal.storage.file.LockFile lock;
    private final Path file;

    private LockFile(@NotNull org.eclipse.jgit.internal.storage.file.LockFile lock, @NotNull Path file) {
        this.lock = lock;
        this.file = file;
    }

    /**
     * A file that is a symbolic link is written where it links to, as git does.
     */
    @NotNull
    static LockFile acquire(@NotNull Path link) throws IOException {
        Path file = Files.exists(link) ? link.toRealPath() : link;
        org.eclipse.jgit.internal.storage.file.LockFile lock = new org.eclipse.jgit.internal.storage.file.LockFile(file.toFile());
        if (!lock.lock()) {
            throw new IOException("'" + file + ".lock' exists; another process may be writing the file");
        }
        return new LockFile(lock, file);
    }

    /**
     * Writes the content and replaces the file with it.
     */
    void write(byte[] content) throws IOException {
        lock.write(content);
        if (!lock.commit()) {
            throw new IOException("Could not replace '" + file + "'");
        }
    }

    void release() {
        lock.unlock();
    }
}
