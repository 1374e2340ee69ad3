/*
 * Tests how the diff model loads a change: decoding by attributes and config, notes on line
 * separators, file mode and LFS, textconv, encoding, and saving a working-tree side back. setUp
 * creates a fresh git repository and a JGit Repository over it for each test. change builds a
 * ChangeContents for a file on disk against HEAD, and load opens it through a ChangeDiffModel
 * whose callback appends each DiffContent it is given to told. git runs with HOME under tmp and
 * without system config, so only the test's own config applies.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiffModelTest {
    @TempDir
    Path tmp;
    Path repo;
    Settings settings;
    Repository jgit;
    /**
     * Contents the model hands to its callback, in order: index 0 is the first load, index 1 the
     * result of a save.
     */
    final List<DiffContent> told = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        Path home = Files.createDirectories(tmp.resolve("home"));
        settings = new Settings(home.toFile(), null);
        repo = tmp.resolve("repo");
        git("init", "-q", repo.toString());
        jgit = new FileRepositoryBuilder().setWorkTree(repo.toFile()).build();
    }

    @AfterEach
    void tearDown() {
        jgit.close();
    }

    /**
     * A working-tree change with CRLF on disk where the attributes expect LF is decoded,
     * noted, and saved back with LF; a save over a file changed since it was read is refused.
     */
    @Test
    void workingTreeChangeIsDecodedNotedAndSaved() throws Exception {
        write(".gitattributes", "*.txt eol=lf\n");
        write("a.txt", "one\ntwo\n");
        commit();
        // The attributes want LF, but the file on disk now has CRLF and an extra line.
        write("a.txt", "one\r\ntwo\r\nthree\r\n");
        ChangeDiffModel model = model(change("a.txt", false));
        DiffContent content = model.openState(new ConverterProvider() { }).load(0, ProgressContext.NONE);
        ChangeData data = (ChangeData) content.getData();
        // The old side is the HEAD blob; the new side is the raw disk text with its CRLF kept, and
        // the note reports CRLF against the expected LF.
        assertEquals("one\ntwo\n", data.oldText);
        assertEquals("one\r\ntwo\r\nthree\r\n", data.newText);
        assertTrue(data.textComparable);
        assertFalse(data.contentEqual);
        assertEquals("CRLF - expected LF", data.lineSeparatorNote);
        assertNull(data.modeNote);
        assertNull(data.lfsLabel);
        assertSame(content, told.get(0));
        assertEquals("a.txt", model.getContentData(content).getPath().toString());

        ContentSaver saver = model.createSaver(content, true);
        // Text saved with CRLF is written to disk with LF, as the attributes require, and the
        // model is handed a fresh content marked for forced update.
        assertTrue(saver.save("one\r\nfour\r\n", ProgressContext.NONE));
        assertEquals("one\nfour\n", read("a.txt"));
        ChangeData saved = (ChangeData) told.get(1).getData();
        assertEquals("one\nfour\n", saved.newText);
        assertEquals("LF", saved.lineSeparatorNote);
        assertTrue(saved.forceUpdate);

        // The saver still holds the content loaded before the first save, which no longer matches
        // the file on disk, so the save is refused and nothing is written.
        assertFalse(saver.save("lost\n", ProgressContext.NONE));
        assertEquals("one\nfour\n", read("a.txt"));
    }

    /**
     * An executable bit set on disk gives the mode note, filter=lfs the LFS label (expected until
     * the config sets up the filter), and a textconv driver turns binary sides into its output.
     */
    @Test
    void modeLfsAndTextconvNotes() throws Exception {
        write(".gitattributes", "*.dat filter=lfs\n*.bin diff=hex\n");
        write("run.sh", "echo\n");
        write("big.dat", "data\n");
        byte[] binary = {0, 1, 2, (byte) 200};
        Files.write(repo.resolve("x.bin"), binary);
        commit();
        // Only the executable bit changes on run.sh; x.bin gets new bytes.
        Files.setPosixFilePermissions(repo.resolve("run.sh"), PosixFilePermissions.fromString("rwxr-xr-x"));
        Files.write(repo.resolve("x.bin"), new byte[] {0, 1, 3});
        // textconv runs the base64 command on each side.
        git("config", "diff.hex.textconv", "base64");

        assertEquals("Executable - expected Regular", load(change("run.sh", false)).modeNote);
        // The LFS label says "should be" until a filter.lfs.process command is configured.
        assertEquals("should be LFS Object", load(change("big.dat", false)).lfsLabel);
        git("config", "filter.lfs.process", "git-lfs filter-process");
        assertEquals("LFS Object", load(change("big.dat", false)).lfsLabel);

        ChangeData converted = load(change("x.bin", true));
        assertTrue(converted.textComparable);
        assertEquals(Base64.getEncoder().encodeToString(binary) + "\n", converted.oldText);
        // Worked example: bytes 0, 1, 3 give the 6-bit groups 0, 0, 4, 3, which are "AAED" in
        // base64, followed by the newline the command prints.
        assertEquals("AAED\n", converted.newText);

        // A textconv command that exits with failure leaves the sides not comparable, with empty
        // text.
        git("config", "diff.hex.textconv", "false");
        ChangeData failed = load(change("x.bin", true));
        assertFalse(failed.textComparable);
        assertEquals("", failed.newText);
    }

    /**
     * The configured encoding decodes both sides; content that its encoding does not fit is no text.
     */
    @Test
    void configuredEncodingDecodesContent() throws Exception {
        // In ISO-8859-1, é is one byte, which is not valid UTF-8, so with the default decoding the
        // content is no text and gets a label.
        Files.write(repo.resolve("l.txt"), "caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1));
        commit();
        Files.write(repo.resolve("l.txt"), "\u00e9t\u00e9\n".getBytes(StandardCharsets.ISO_8859_1));
        ChangeData utf8 = load(change("l.txt", false));
        assertFalse(utf8.textComparable);
        assertNotNull(utf8.label);

        git("config", "gui.encoding", "ISO-8859-1");
        ChangeData latin1 = load(change("l.txt", false));
        assertTrue(latin1.textComparable);
        assertEquals("caf\u00e9\n", latin1.oldText);
        assertEquals("\u00e9t\u00e9\n", latin1.newText);
    }

    /**
     * Precedence of the line-separator rules: eol wins, -text (also through a macro, unless a
     * later line unsets the macro) gives none,
     * text takes core.eol, then core.autocrlf, also in a linked worktree; deeper attribute files
     * win, a quoted pattern may hold blanks and core.ignorecase matches any case.
     */
    @Test
    void lineSeparatorRules() throws Exception {
        // nocrlf is a macro for -text; *.svg uses the binary macro, and sub/.gitattributes unsets
        // it again with -binary and overrides *.crlf.
        write(".gitattributes", "[attr]nocrlf -text\n*.crlf eol=crlf\n*.bin -text\n*.txt text\n*.UP eol=crlf\n*.dat nocrlf\n\"a b\" eol=lf\n*.svg binary\n");
        write("sub/.gitattributes", "*.crlf eol=lf\n*.svg -binary\n");
        ContentSource lf = ContentSource.ofFile(write("plain", "a\nb\n"));
        // core.autocrlf=true applies only where no attribute decides.
        git("config", "core.autocrlf", "true");
        assertEquals(LineSeparators.CRLF, separators("x.crlf", lf));
        assertEquals(LineSeparators.LF, separators("sub/x.crlf", lf));
        // x.bin gets -text directly, x.dat through the nocrlf macro and x.svg through binary, so
        // none of them gets separators.
        assertNull(separators("x.bin", lf));
        assertNull(separators("x.dat", lf));
        assertNull(separators("x.svg", lf));
        // Under sub, -binary unsets the macro, so x.svg falls through to autocrlf and gets CRLF.
        assertEquals(LineSeparators.CRLF, separators("sub/x.svg", lf));
        assertEquals(LineSeparators.LF, separators("a b", lf));
        assertEquals(LineSeparators.CRLF, separators("plain", lf));
        commit();
        git("worktree", "add", "-q", tmp.resolve("wt").toString());
        // In the linked worktree, plain still follows the core.autocrlf set in the main
        // repository.
        assertEquals(LineSeparators.CRLF, TextContent.determineLineSeparators(new FileToolReference(new DiffSettings(tmp.resolve("wt"), List.of()), new RelativePath("plain")), lf, true, settings));
        git("config", "core.autocrlf", "input");
        assertEquals(LineSeparators.LF, separators("plain", lf));
        git("config", "core.autocrlf", "false");
        assertNull(separators("plain", lf));
        // With text set and no core.eol, the platform separator applies; core.eol=crlf then
        // selects CRLF.
        assertEquals(LineSeparators.NATIVE, separators("x.txt", lf));
        git("config", "core.eol", "crlf");
        assertEquals(LineSeparators.CRLF, separators("x.txt", lf));
        // The pattern *.UP does not match x.up until core.ignorecase is true.
        assertNull(separators("x.up", lf));
        git("config", "core.ignorecase", "true");
        assertEquals(LineSeparators.CRLF, separators("x.up", lf));

        TextContent codec = TextContent.forFile(reference("x.crlf"), true, settings);
        StringWriter out = new StringWriter();
        // The writer for x.crlf turns each LF into CRLF on output.
        codec.supplyLineSeparatorWriter().write("a\nb\n", out);
        assertEquals("a\r\nb\r\n", out.toString());
        assertEquals("UTF-8", codec.getEncodingName());
    }

    /**
     * binary stands for -diff -merge -text: such a file keeps its separators, a text file beside it
     * still follows core.autocrlf.
     */
    @Test
    void binaryMacroLeavesLineSeparatorsAlone() throws Exception {
        // text=auto covers every file, but binary on *.svg includes -text, which overrides it.
        write(".gitattributes", "* text=auto\n*.svg binary\n");
        write("x.svg", "a\nb\n");
        write("x.txt", "a\nb\n");
        commit();
        git("config", "core.autocrlf", "true");
        write("x.svg", "a\nc\n");
        write("x.txt", "a\nc\n");
        // x.txt follows core.autocrlf, so its LF content is noted against the expected CRLF.
        assertEquals("LF - expected CRLF", load(change("x.txt", false)).lineSeparatorNote);
        ChangeDiffModel model = model(change("x.svg", false));
        DiffContent content = model.openState(new ConverterProvider() { }).load(0, ProgressContext.NONE);
        // x.svg has no expected separator, so the note only names LF, and a save keeps LF.
        assertEquals("LF", ((ChangeData) content.getData()).lineSeparatorNote);
        assertTrue(model.createSaver(content, true).save("a\nd\n", ProgressContext.NONE));
        assertEquals("a\nd\n", read("x.svg"));
    }

    /**
     * A change between two revisions compares the sides' own separators.
     */
    @Test
    void revisionChangeComparesBothSides() throws Exception {
        write("r.txt", "a\nb\n");
        commit();
        ObjectId first = jgit.resolve("HEAD^{tree}");
        write("r.txt", "a\r\nb\r\n");
        commit();
        // Both sides come from commits: first the LF version, then the CRLF version of r.txt.
        ContentData data = new ContentData(new DiffSettings(repo, List.of()), new RelativePath("r.txt"),
                new RepositoryContext(jgit, settings), new ExecutionContext(settings, tmp.resolve("temp")));
        ObjectId second = jgit.resolve("HEAD^{tree}");
        ChangeContents change = new ChangeContents(data, blob(first, "r.txt"), blob(second, "r.txt"), false, false, false, false,
                new RevisionTree(first), new RevisionTree(second), new TreeReader(jgit));
        ChangeData loaded = load(change);
        // With both sides from revisions, the note compares their separators instead of naming an
        // expected one.
        assertEquals("LF vs. CRLF", loaded.lineSeparatorNote);
        assertNull(loaded.modeNote);
        assertEquals(LineSeparators.LF, loaded.newTargetEol);
    }

    @Test
    void eolTranslatingStreamUnifiesMixedEndings() throws Exception {
        // The input mixes CRLF, LF and a lone CR, and its last line has no ending.
        byte[] mixed = "a\r\nb\nc\rd".getBytes(StandardCharsets.US_ASCII);
        // Each of the three endings becomes the target style; the unterminated last line stays
        // unterminated.
        assertEquals("a\nb\nc\nd", new String(new EolTranslatingStream(new ByteArrayInputStream(mixed), EolStyle.LF).readAllBytes()));
        assertEquals("a\r\nb\r\nc\r\nd", new String(new EolTranslatingStream(new ByteArrayInputStream(mixed), EolStyle.CRLF).readAllBytes()));
    }

    private LineSeparators separators(String path, ContentSource content) throws Exception {
        return TextContent.determineLineSeparators(reference(path), content, true, settings);
    }

    private FileToolReference reference(String path) {
        return new FileToolReference(new DiffSettings(repo, List.of()), new RelativePath(path));
    }

    private ChangeDiffModel model(ChangeContents change) {
        return new ChangeDiffModel(List.of(change), new DiffPreferences(), null, told::add);
    }

    private ChangeData load(ChangeContents change) throws Exception {
        return (ChangeData) model(change).openState(new ConverterProvider() { }).load(0, ProgressContext.NONE).getData();
    }

    /**
     * A working-tree change of the file against HEAD, as the changes view makes it.
     */
    private ChangeContents change(String path, boolean binary) throws Exception {
        ContentData data = new ContentData(new DiffSettings(repo, List.of()), new RelativePath(path),
                new RepositoryContext(jgit, settings), new ExecutionContext(settings, tmp.resolve("temp")));
        ObjectId head = jgit.resolve("HEAD^{tree}");
        // The old side is the HEAD blob, the new side the file on disk; the new side has no
        // revision tree, as it is the working tree.
        return new ChangeContents(data, blob(head, path), ContentSource.ofFile(repo.resolve(path)), binary, binary, true, false,
                new RevisionTree(head), null, new TreeReader(jgit));
    }

    private ContentSource blob(ObjectId tree, String path) throws Exception {
        try (TreeWalk walk = TreeWalk.forPath(jgit, path, tree)) {
            // The blob is read into memory before the walk is closed, so the returned source can
            // be consumed later and more than once.
            byte[] bytes = jgit.open(walk.getObjectId(0)).getBytes();
            return consumer -> consumer.consume(new ByteArrayInputStream(bytes));
        }
    }

    private Path write(String path, String text) throws Exception {
        Path file = repo.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    private String read(String path) throws Exception {
        return Files.readString(repo.resolve(path));
    }

    private void commit() throws Exception {
        git("add", "-A");
        git("-c", "user.name=T", "-c", "user.email=t@t", "commit", "-q", "-m", "c");
    }

    private void git(String... args) throws Exception {
        // Runs in tmp until the repository directory exists, which is how the init call works,
        // then with -C on the repository.
        List<String> command = new ArrayList<>(List.of("git", "-C", tmp.toString()));
        if (repo != null && Files.isDirectory(repo)) {
            command.set(2, repo.toString());
        }
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        // HOME under tmp and GIT_CONFIG_NOSYSTEM keep the user's and the system's git config out;
        // the failure message names the command.
        builder.environment().put("HOME", tmp.resolve("home").toString());
        builder.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        assertEquals(0, builder.start().waitFor(), String.join(" ", command));
    }
}
