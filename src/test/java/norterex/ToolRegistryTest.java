/*
 * Tests an external-tool registry kept as YAML in a settings directory. The covered behaviour
 * includes defaults limited to installed executables, deleted defaults that stay deleted, export
 * and import, lookup by file pattern, insertion of missing defaults, and launching a tool with its
 * placeholders filled. Launch tests use a generated shell script that writes each argument it
 * receives to a file on its own line, so the exact argument list can be compared. One test also
 * runs git to create a repository, and several depend on /bin/sh.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolRegistryTest {
    @TempDir
    Path tmp;

    /**
     * The tool registry as a new user meets it: defaults written, a deleted default stays deleted, nothing
     * changed means no write.
     */
    @Test
    void defaultsDeletionAndRefresh() throws Exception {
        Repository repository = new Repository(tmp);
        Path file = tmp.resolve("tools.yml");
        ExternalToolRegistry registry = ExternalToolRegistry.create(tmp, ConfigOptions.DEFAULT, Collections.emptySet());
        registry.refreshTools(repository);

        List<String> expected = new ArrayList<>();
        // The expected list is the defaults whose executable exists as a regular file, in default
        // order.
        for (ExternalFileAction tool : (List<ExternalFileAction>) ExternalToolRegistry.defaultTools(repository)) {
            if (Files.isRegularFile(Path.of(tool.getFileStarter().getExecutable()))) {
                expected.add(tool.getIdentifier());
            }
        }
        // Guards against a vacuous pass on a machine with no default tool installed.
        assertFalse(expected.isEmpty(), "no default tool installed on this machine");
        assertEquals(expected, ids(registry.getTools()));
        // What is saved to disk matches what is held in memory.
        assertEquals(expected, ids(ExternalToolRegistry.loadTools(file)));

        List<ExternalFileAction> kept = new ArrayList<>(registry.getTools());
        ExternalFileAction deleted = kept.remove(0);
        // Saving without the first default records its id under manuallyDeletedIds, so a refresh
        // does not restore it.
        registry.setTools(new ItemList(kept));
        assertTrue(Files.readString(file).contains("manuallyDeletedIds:\n- " + deleted.getIdentifier()));

        // If reopening and refreshing rewrote the file, this appended comment would be lost; its
        // survival shows no write took place.
        Files.writeString(file, "# untouched\n", java.nio.file.StandardOpenOption.APPEND);
        ExternalToolRegistry reopened = ExternalToolRegistry.create(tmp, ConfigOptions.DEFAULT, Collections.emptySet());
        reopened.refreshTools(repository);
        assertEquals(ids(kept), ids(reopened.getTools()));
        assertTrue(Files.readString(file).endsWith("# untouched\n"), "written although nothing changed");
    }

    /**
     * A missing default goes right after its predecessor, or at the end when the predecessor is
     * not in the list.
     */
    @Test
    void missingDefaultsAreInsertedAfterTheirPredecessor() {
        List existing = new ArrayList<>(Arrays.asList(tool("a", "/bin/sh", "-a"), tool("z", "/bin/sh", "-z")));
        // filterTools returns the defaults it added and inserts each into existing after its
        // predecessor in the default list: b after a, before z.
        List added = ExternalToolRegistry.filterTools(Arrays.asList(tool("a", "/bin/sh", "-a"), tool("b", "/bin/sh", "-b")), existing, ToolVariableSource.DEFAULT);
        assertEquals(List.of("b"), ids(added));
        assertEquals(List.of("a", "b", "z"), ids(existing));

        // "gone" names an executable that does not exist, so it is skipped. c's predecessor is
        // therefore absent from existing and c goes to the end.
        ExternalToolRegistry.filterTools(Arrays.asList(tool("gone", tmp.resolve("none").toString(), ""), tool("c", "/bin/sh", "-c")), existing, ToolVariableSource.DEFAULT);
        assertEquals(List.of("a", "b", "z", "c"), ids(existing));

        // the same command under no id is the default itself and takes its id
        ExternalFileAction unnamed = tool(null, "/bin/sh", "-d");
        existing.add(unnamed);
        // The unnamed tool has the same command as d, so it takes the id d and nothing is added:
        // a, b, z, c and the unnamed tool make 5.
        ExternalToolRegistry.filterTools(List.of(tool("d", "/bin/sh", "-d")), existing, ToolVariableSource.DEFAULT);
        assertEquals("d", unnamed.getIdentifier());
        assertEquals(5, existing.size());
    }

    @Test
    void exportImportAndFindTool() throws Exception {
        // Sets every exported field, so describe compares them all after the round trip.
        ExternalFileAction edit = tool("edit", "/usr/bin/editor", "--line 1 ${filePath}")
                .setFilePattern("*.txt, *.md").setTargetKind(FileKind.FILE).setRequiresConfirmation(true)
                .setConfirmationMessage("Edit ${filePath}?");
        edit.setKeystroke(Shortcut.parse("Ctrl+Shift+E"));
        edit.setUseForOpen(true);
        // The executable is itself a placeholder, so it must also survive export as written.
        ExternalFileAction log = tool("log", "${git}", "log ${commit}").setWaitUntilFinished(true).setRefsOnly(true);
        Path export = tmp.resolve("export.yml");
        ExternalToolRegistry.saveTools(List.of(edit, log), export);

        List<ExternalFileAction> loaded = ExternalToolRegistry.loadTools(export);
        assertEquals(List.of(describe(edit), describe(log)), loaded.stream().map(ToolRegistryTest::describe).collect(Collectors.toList()));

        Path text = tmp.resolve("notes.txt");
        Files.writeString(text, "Some notes: [not yaml\n");
        // Both malformed YAML and a plain text scalar are rejected with the same message.
        assertEquals("Unsupported file format.", assertThrows(IOException.class, () -> ExternalToolRegistry.loadTools(text)).getMessage());
        Files.writeString(text, "Just a line of text.\n");
        assertEquals("Unsupported file format.", assertThrows(IOException.class, () -> ExternalToolRegistry.loadTools(text)).getMessage());

        // A separate settings directory keeps this registry away from tmp's tools.yml.
        ExternalToolRegistry registry = ExternalToolRegistry.create(tmp.resolve("settings"), ConfigOptions.DEFAULT, Collections.emptySet());
        registry.setTools(new ItemList(loaded));
        // true asks for a file; the files-only tool is not offered for a directory, nor for a name
        // outside its patterns.
        assertEquals("edit", registry.findTool("notes.txt", true).getIdentifier());
        assertNull(registry.findTool("notes.txt", false), "a files-only tool for a directory");
        assertNull(registry.findTool("image.png", true));
    }

    /**
     * A tool's launch: a commit tool's parameters filled from the selection and the repository, the
     * process started and waited for.
     */
    @Test
    void runningAToolPassesItsParameters() throws Exception {
        Path repo = tmp.resolve("repo");
        git(tmp, "init", "-q", repo.toString());
        // Gives ${remoteUrl} a value to fill.
        git(repo, "remote", "add", "origin", "https://example.invalid/r.git");
        // The space in the name checks that each filled placeholder stays one argument.
        Path selected = Files.writeString(repo.resolve("a b.txt"), "x");
        Path out = tmp.resolve("args.txt");
        Path script = script(out);

        ExternalFileAction tool = tool("show", script.toString(), "${filePath} \"${repositoryRootPath}\" ${commit} ${remoteUrl} ${fileName}");
        tool.setWaitUntilFinished(true);
        // Its placeholders make the tool commit-, file- and repository-related at once.
        assertTrue(tool.isCommitRelated(true, false) && tool.isFileRelated() && tool.isRepositoryRelated());
        assertTrue(tool.getFileStarter().getVariables().contains(ExternalFileAction.COMMIT.getPlaceholder()));

        DiffSettings settings = new DiffSettings(repo, List.of(selected));
        Differ differ = new Differ(tool);
        differ.setup(null, null, Collections.emptyList(), new LocalRevision("refs/heads/main"), null,
                settings.getFiles(), Helpers.createOptions(settings), Differ.defaultOptions());
        assertTrue(differ.isApplicable());
        differ.run(new Resolver(), ToolVariableSource.DEFAULT, null);
        // One line per argument: the quoted root path and "a b.txt" each arrive whole.
        assertEquals(List.of(selected.toString(), repo.toString(), "refs/heads/main", "https://example.invalid/r.git", "a b.txt"),
                Files.readAllLines(out));

        differ.setup(null, null, Collections.emptyList(), new LocalRevision("refs/heads/main"), new LocalRevision("refs/heads/x"),
                settings.getFiles(), Helpers.createOptions(settings), Differ.defaultOptions());
        // Two revisions are too many for a tool that takes a single commit.
        assertFalse(differ.isApplicable(), "a second commit for a one-commit tool");
    }

    @Test
    void unknownVariableOrMissingExecutableStartsNothing() throws Exception {
        Path out = tmp.resolve("args.txt");
        Path script = script(out);
        Resolver resolver = new Resolver();
        Map<String, String> values = Map.of("filePath", "/x");

        IOException unknown = assertThrows(IOException.class,
                () -> resolver.start(tool("t", script.toString(), "${filePath} ${nope}"), values, ToolVariableSource.DEFAULT, null));
        // An unknown placeholder fails before anything starts, and the message names it.
        assertTrue(unknown.getMessage().contains("${nope}"), unknown.getMessage());
        Path missing = tmp.resolve("missing-tool");
        IOException absent = assertThrows(IOException.class,
                () -> resolver.start(tool("t", missing.toString(), "${filePath}"), values, ToolVariableSource.DEFAULT, null));
        assertTrue(absent.getMessage().contains(missing.toString()), absent.getMessage());
        // A bare name that cannot be found on the path also fails.
        assertThrows(IOException.class, () -> resolver.start(tool("t", "no-such-tool-on-path", ""), values, ToolVariableSource.DEFAULT, null));

        ExternalFileAction confirmed = tool("t", script.toString(), "${filePath}").setRequiresConfirmation(true);
        // A tool that needs confirmation with no one to confirm it returns null and starts
        // nothing.
        assertNull(resolver.start(confirmed, values, ToolVariableSource.DEFAULT, null), "nobody to confirm");
        // Waits so a process started by mistake would have had time to write the file.
        Thread.sleep(200);
        assertFalse(Files.exists(out));
    }

    @Test
    void argumentsSplitAtBlanksOutsideQuotes() throws Exception {
        FileStarter starter = new FileStarter();
        starter.setExecutable("${sh}");
        // Trace: the double blank yields no empty argument; "a ${v}" becomes one argument, and
        // quotes inside the filled value stay literal; x"y z"w joins into "xy zw"; the
        // array:string: prefix is kept; string:"" leaves "string:".
        starter.setArguments("-c  \"a ${v}\" x\"y z\"w array:string:\"${v}\" string:\"\"");
        Map<String, String> values = Map.of("sh", "/bin/sh", "v", "1 \"2\"");
        assertEquals(List.of("/bin/sh", "-c", "a 1 \"2\"", "xy zw", "array:string:1 \"2\"", "string:"),
                Arrays.asList(starter.resolve(values::get)));
        // Placeholders are reported with their braces, once each.
        assertEquals(Set.of("${sh}", "${v}"), starter.getVariables());

        starter.setArguments("\"open");
        // An unclosed quote makes resolve throw IOException.
        assertThrows(IOException.class, () -> starter.resolve(values::get));
    }

    @Test
    void filePatternsAreCommaSeparatedGlobs() {
        // Entries are trimmed and empty entries skipped. ? stands for one character, and x*y
        // matches "xy" as well as "x.a.y".
        ExternalFileAction tool = tool("t", "/bin/sh", "${filePath}").setFilePattern("*.txt, READ?E ,,x*y");
        for (String name : List.of("a.txt", "README", "xy", "x.a.y")) {
            assertTrue(tool.matches(name, true), name);
        }
        // The whole name must match: "a.txt.bak" fails, and "READE" lacks the character ? needs.
        for (String name : List.of("a.txt.bak", "READE", "", "txt")) {
            assertFalse(tool.matches(name, true), name);
        }
    }

    private static ExternalFileAction tool(String id, String executable, String arguments) {
        ExternalFileAction tool = ExternalFileAction.create(id, "Tool " + id, executable, arguments);
        // Starts every tool with no file pattern; tests set one where matching matters.
        tool.setFilePattern(null);
        return tool;
    }

    private static List<String> ids(List tools) {
        return ((List<ExternalFileAction>) tools).stream().map(ExternalFileAction::getIdentifier).collect(Collectors.toList());
    }

    private static String describe(ExternalFileAction tool) {
        return String.join("|", tool.getIdentifier(), tool.getName(), tool.getFileStarter().getCommand(), tool.getFilePattern(),
                String.valueOf(tool.getKeystroke()), tool.getTargetKind().toString(), String.valueOf(tool.getRefsOnly()),
                String.valueOf(tool.isUseForOpenOnly()), String.valueOf(tool.isWaitUntilFinished()),
                String.valueOf(tool.isRequiresConfirmation()), String.valueOf(tool.getConfirmationMessage()));
    }

    private Path script(Path out) throws IOException {
        Path script = tmp.resolve("tool.sh");
        // printf writes each argument to the output file on its own line, which makes the exact
        // argument list visible.
        Files.writeString(script, "#!/bin/sh\nprintf '%s\\n' \"$@\" > '" + out + "'\n");
        script.toFile().setExecutable(true);
        return script;
    }

    private static void git(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(Arrays.asList(args));
        // The repository setup fails the test when git exits with a non-zero status.
        assertEquals(0, new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor());
    }
}
