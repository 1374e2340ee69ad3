package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Where a mirror keeps its files: its directory, the detached directory that a background clone
 * of its remote is fetched into, and the file kept for each ref.
 */
public class FileLayout {
    private final File directory;
    private final File gitDirectory;

    public FileLayout(@NotNull File directory, @NotNull File gitDirectory) {
        this.directory = directory;
        this.gitDirectory = gitDirectory;
    }

    @NotNull
    public File getDirectory() {
        return directory;
    }

    @NotNull
    public File getDetachedDirectory() {
        return new File(gitDirectory, "svn/detached");
    }

    /**
     * The log of what the mirror left unhandled on the ref, beside the revision log; none is
     * written while the handlers that would fill it are stand-ins.
     */
    @NotNull
    public File getRefFile(@NotNull SvnMirror repository, @NotNull RefName ref) {
        return new File(repository.getRepository().getDirectory(), "svn/" + ref.getName() + "/unhandled.log");
    }
}
