package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One run of a tool for a selection: the commits, files and repository values it is set up with
 * fill the tool's parameters, and a {@link Resolver} starts it.
 */
public final class Differ {
    @NotNull
    private final ExternalFileAction tool;
    @NotNull
    private final Map<String, String> values = new HashMap<>();
    @NotNull
    private List<Path> selection = Collections.emptyList();
    @NotNull
    private List<Path> files = Collections.emptyList();
    @Nullable
    private Revision commit;
    @Nullable
    private Revision commit2;

    public Differ(@NotNull ExternalFileAction tool) {
        this.tool = tool;
    }

    /**
     * The values no selection gives: the platform's encoding.
     */
    @NotNull
    public static Map<String, String> defaultOptions() {
        Map<String, String> result = new HashMap<>();
        result.put(ExternalFileAction.ENCODING.getName(), Charset.defaultCharset().name());
        return result;
    }

    /**
     * fileOpen and fileSave answer those dialogs in advance where given; selection is what the
     * selection file lists (files where it is empty); options (from {@link Helpers#createOptions})
     * win over defaults.
     */
    public void setup(@Nullable Path fileOpen, @Nullable Path fileSave, @NotNull List selection,
            @Nullable Revision commit, @Nullable Revision commit2, @NotNull List files,
            @NotNull Map options, @NotNull Map defaults) {
        this.selection = selection;
        this.commit = commit;
        this.commit2 = commit2;
        this.files = files;
        values.clear();
        values.putAll(defaults);
        values.putAll(options);
        putIfGiven(ExternalFileAction.FILE_OPEN, fileOpen);
        putIfGiven(ExternalFileAction.FILE_SAVE, fileSave);
        putIfGiven(ExternalFileAction.COMMIT, commit != null ? commit.getExpression() : null);
        putIfGiven(ExternalFileAction.COMMIT2, commit2 != null ? commit2.getExpression() : null);
    }

    private void putIfGiven(@NotNull ToolKey key, @Nullable Object value) {
        if (value != null) {
            values.put(key.getName(), value.toString());
        }
    }

    /**
     * A commit tool needs its commit, and its second commit exactly when it uses one; a file tool
     * needs files that all match its pattern and kind; a repository value the tool uses must be
     * known.
     */
    public boolean isApplicable() {
        if (tool.isCommitRelated(true, true) && (commit == null || tool.isCommitRelated(false, true) != (commit2 != null))) {
            return false;
        }
        if (tool.isFileRelated()) {
            if (files.isEmpty()) {
                return false;
            }
            for (Path file : files) {
                if (!tool.matches(file.getFileName().toString(), !Files.isDirectory(file))) {
                    return false;
                }
            }
        }
        Set<String> used = tool.getFileStarter().getVariables();
        for (ToolKey key : Arrays.asList(ExternalFileAction.REPOSITORY_ROOT_PATH, ExternalFileAction.REMOTE_URL)) {
            if (used.contains(key.getPlaceholder()) && !values.containsKey(key.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the tool once per file where it takes a file's path, name or URI, else once. A failure
     * is shown to the user.
     */
    public void run(@NotNull Resolver resolver, @NotNull ToolVariableSource variables, @Nullable ParentShell shell) {
        Set<String> used = tool.getFileStarter().getVariables();
        try {
            if (used.contains(ExternalFileAction.SELECTION_FILE.getPlaceholder())) {
                Path list = Files.createTempFile("selection", ".txt");
                list.toFile().deleteOnExit();
                List<String> lines = new ArrayList<>();
                for (Object path : selection.isEmpty() ? files : selection) {
                    lines.add(path.toString());
                }
                Files.write(list, lines);
                values.put(ExternalFileAction.SELECTION_FILE.getName(), list.toString());
            }
            boolean perFile = used.contains(ExternalFileAction.FILE_PATH.getPlaceholder())
                    || used.contains(ExternalFileAction.FILE_NAME.getPlaceholder())
                    || used.contains(ExternalFileAction.FILE_URI.getPlaceholder());
            for (Path file : perFile ? files : Collections.<Path>singletonList(null)) {
                if (file != null) {
                    values.put(ExternalFileAction.FILE_PATH.getName(), file.toString());
                    values.put(ExternalFileAction.FILE_NAME.getName(), file.getFileName().toString());
                    values.put(ExternalFileAction.FILE_URI.getName(), file.toUri().toString());
                }
                if (resolver.start(tool, values, variables, shell) == null) {
                    return;
                }
            }
        } catch (IOException e) {
            resolver.showError(tool, e, shell);
        }
    }
}
