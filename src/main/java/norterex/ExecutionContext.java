package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs outside commands for a repository: a command runner and a folder for temporary files.
 */
public final class ExecutionContext {
    @NotNull private final CommandRunner commandRunner;
    @NotNull private final TempFiles tempFiles;

    public ExecutionContext(@NotNull Settings settings, @NotNull Path tempDir) {
        this.commandRunner = new CommandRunner(settings);
        this.tempFiles = new TempFiles(tempDir);
    }

    @NotNull
    public CommandRunner getCommandRunner() {
        return commandRunner;
    }

    @NotNull
    public TempFiles getTempFiles() {
        return tempFiles;
    }

    /**
     * Runs commands as processes, with the user's settings.
     */
    public static final class CommandRunner {
        @NotNull private final Settings settings;

        CommandRunner(@NotNull Settings settings) {
            this.settings = settings;
        }

        @NotNull
        public Settings getSettings() {
            return settings;
        }

        /**
         * Runs args in dir, feeds it input and waits for it; its output goes to output, its error
         * output to errors. A failed start or a non-zero exit throws GitException.
         */
        public void run(@NotNull List args, @NotNull Path dir, @NotNull StreamSink output, @NotNull OutputStream errors,
                @NotNull InputStream input, @NotNull ProgressContext monitor, @NotNull ExecutionMode mode) throws IOException {
            monitor.checkCancelled();
            Process process;
            try {
                process = new ProcessBuilder((List<String>) args).directory(dir.toFile()).start();
            } catch (IOException e) {
                throw new GitException("Can't run '" + args.get(0) + "'", e);
            }
            Thread errorPump = new Thread(() -> {
                try {
                    process.getErrorStream().transferTo(errors);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            errorPump.start();
            try (OutputStream stdin = process.getOutputStream()) {
                input.transferTo(stdin);
            }
            output.drain(process.getInputStream());
            try {
                int exit = process.waitFor();
                errorPump.join();
                if (exit != 0) {
                    throw new GitException("'" + String.join(" ", args) + "' failed with exit code " + exit + ": " + errors);
                }
            } catch (InterruptedException e) {
                process.destroy();
                throw new InterruptedIOException();
            }
        }
    }

    /**
     * Temporary files in one folder; their names keep the original file name.
     */
    public static final class TempFiles {
        @NotNull private final Path dir;

        TempFiles(@NotNull Path dir) {
            this.dir = dir;
        }

        @NotNull
        public Path createTempFile(@NotNull String name, @NotNull String suffix) throws IOException {
            return Files.createTempFile(Files.createDirectories(dir), name + "-", suffix);
        }
    }
}
