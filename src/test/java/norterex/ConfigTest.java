/*
 * Tests reading and editing repository git config through RepoConfig in both of its
 * implementations: the native one in this JVM, and JGit's one in a child JVM that runs this
 * class's main with FeatureCheck's property set to false. readIncludeEditAndSave is the scenario
 * both runs share. It builds a home with a user .gitconfig and a git-initialized repository,
 * writes a config with include and includeIf sections, then reads, edits, saves and reloads it,
 * comparing the file text exactly. The other tests cover parser error messages, keys on header
 * lines, CRLF, symlinked files and the read-only stream parser. Several steps run the git command.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path tmp;

    @Test
    void readIncludeEditAndSaveThroughRepoConfig() throws Exception {
        // The test JVM must select the native implementation; the JGit run is covered by the child
        // process in the next test.
        assertTrue(RepoConfig.useNativeConfig);
        readIncludeEditAndSave(tmp);
    }

    /**
     * The same reads and edits with JGit's implementation, chosen by FeatureCheck in a fresh JVM.
     */
    @Test
    void jgitModeReadsAndEditsTheSame() throws Exception {
        // The child's classpath is java.class.path plus every URL of this class's loader when that
        // loader is a URLClassLoader, so classes the runner added that way are visible to the
        // child as well.
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (getClass().getClassLoader() instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) getClass().getClassLoader()).getURLs()) {
                cp.append(File.pathSeparator).append(Paths.get(url.toURI()));
            }
        }
        // Starts the java binary of the running JDK with the FeatureCheck property set to "false"
        // and this class as the main class, passing the temp directory; inheritIO shows the
        // child's output, including assertion failures, in this run.
        Process child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp.toString(),
                "-D" + FeatureCheck.PROPERTY + "=false", ConfigTest.class.getName(), tmp.toString()).inheritIO().start();
        assertEquals(0, child.waitFor());
    }

    /**
     * Child JVM entry point: an AssertionError thrown here ends the JVM with a non-zero status,
     * which the parent test asserts against.
     */
    public static void main(String[] args) throws Exception {
        assertFalse(RepoConfig.useNativeConfig);
        readIncludeEditAndSave(Paths.get(args[0]));
    }

    static void readIncludeEditAndSave(Path tmp) throws Exception {
        Path home = Files.createDirectories(tmp.resolve("home"));
        // Settings is given the temporary home, so the home .gitconfig and the ~ in the includeIf
        // conditions resolve under tmp.
        Settings settings = new Settings(home.toFile(), null);
        write(home.resolve(".gitconfig"), "[user]\n\tname = Alice\n");
        Path repo = home.resolve("repo");
        git(tmp, "init", "-q", "-b", "main", repo.toString());
        Path gitDir = repo.resolve(".git");
        Path file = gitDir.resolve("config");
        // One unconditional include, an onbranch condition that holds on main, a case-insensitive
        // gitdir condition written as ~/REPO/ that matches ~/repo/, and a gitdir condition that
        // never matches; no.inc also has its own include, which must stay unread because no.inc
        // itself is skipped.
        String text = "# kept\n[core]\n\tbare = false\n\n[include]\n\tpath = extra.inc\n"
                + "[includeIf \"onbranch:main\"]\n\tpath = main.inc\n"
                + "[includeIf \"gitdir/i:~/REPO/\"]\n\tpath = dir.inc\n"
                + "[includeIf \"gitdir:~/other/\"]\n\tpath = no.inc\n";
        write(file, text);
        write(gitDir.resolve("extra.inc"), "[x]\n\textra = 1\n");
        write(gitDir.resolve("main.inc"), "[x]\n\tbranch = main\n");
        write(gitDir.resolve("dir.inc"), "[x]\n\tdir = yes\n");
        write(gitDir.resolve("no.inc"), "[x]\n\tno = yes\n[include]\n\tpath = nested.inc\n");
        write(gitDir.resolve("nested.inc"), "[x]\n\tnested = yes\n");

        RepoConfig config = RepoConfig.openAt(gitDir, settings);
        assertEquals(RepoConfig.useNativeConfig, config instanceof NativeConfigFile);
        assertEquals("Alice", config.getString("user", null, "name"));
        assertEquals("1", config.getString("x", null, "extra"));
        // resolvePath names the file that supplies the value; here it is the home .gitconfig, not
        // the repository file.
        assertEquals(home.resolve(".gitconfig"), RepoConfig.resolvePath("user", null, "name", config));
        // Conditional includes are checked only for the native implementation; the JGit run
        // asserts only the common part.
        if (RepoConfig.useNativeConfig) {
            assertEquals("main", config.getString("x", null, "branch"));
            assertEquals("yes", config.getString("x", null, "dir"));
            assertNull(config.getString("x", null, "no"));
            assertNull(config.getString("x", null, "nested"));
            // Through ~/link the git dir matches ~/REPO/ only once the link is resolved to the
            // real repository path.
            Path link = Files.createSymbolicLink(home.resolve("link"), repo);
            assertEquals("yes", RepoConfig.openAt(link.resolve(".git"), settings).getString("x", null, "dir"));
            // After HEAD moves to feature/main, onbranch:main no longer matches, because the whole
            // branch name must match; the already open config sees this without a reload.
            git(repo, "symbolic-ref", "HEAD", "refs/heads/feature/main");
            assertNull(config.getString("x", null, "branch"));
        }

        // An existing key is changed in place, a key whose value holds '#' is added and must be
        // quoted on write, and user.name, which comes only from the home file, is written into the
        // repository file as a new [user] section.
        config.setString("core", null, "bare", "true");
        config.setString("core", null, "newKey", "a #b");
        config.setString("user", null, "name", "Carol");
        config.save();
        // The new key lands right after the last key of [core], before the blank line; comments
        // and include sections keep their text.
        String edited = text.replace("\tbare = false\n", "\tbare = true\n\tnewKey = \"a #b\"\n") + "[user]\n\tname = Carol\n";
        assertEquals(edited, Files.readString(file));
        RepoConfig second = RepoConfig.openAt(gitDir, settings);
        assertEquals("Carol", second.getString("user", null, "name"));
        // Key lookup ignores case: the key was written as newKey and is read here as newkey.
        assertEquals("a #b", second.getString("core", null, "newkey"));
        assertEquals(file, RepoConfig.resolvePath("user", null, "name", second));

        // Removing the added key and the whole [user] section restores the original text except
        // bare, and the name falls back to Alice from home.
        second.unset("core", null, "newKey");
        second.removeSection("user", null);
        second.save();
        assertEquals(text.replace("bare = false", "bare = true"), Files.readString(file));
        assertEquals("Alice", RepoConfig.openAt(gitDir, settings).getString("user", null, "name"));

        // A change made by git behind the open object is invisible until reload.
        git(repo, "config", "x.later", "2");
        assertNull(second.getString("x", null, "later"));
        second.reload();
        assertEquals("2", second.getString("x", null, "later"));
        assertTrue(second.getBoolean("core", null, "bare", false));
    }

    @Test
    void parserErrorsNameTheFileAndItsOwnLine() throws Exception {
        Settings settings = new Settings(tmp.toFile(), null);
        write(tmp.resolve("inc"), "[a]\n\tb = 1\n\tc = 2\n");
        Path bad = Files.createDirectories(tmp.resolve("git")).resolve("config");
        write(bad, "[include]\n\tpath = ../inc\n[core\n");
        ConfigSourceException e = assertThrows(ConfigSourceException.class, () -> RepoConfig.openAt(bad.getParent(), settings));
        assertTrue(e.getMessage().startsWith("Error in " + bad + ", line 3: "), e.getMessage());
        // A key containing a blank is rejected; this time the file is opened directly with open
        // rather than through its git dir.
        write(bad, "[core]\n\ta b = c\n");
        e = assertThrows(ConfigSourceException.class, () -> RepoConfig.open(bad, settings));
        assertTrue(e.getMessage().startsWith("Error in " + bad + ", line 2: "), e.getMessage());
    }

    /**
     * A key on its header's line is edited without the header, a linked file is written where it
     * links to; CRLF lines and numbers as booleans read as git reads them.
     */
    @Test
    void keyOnHeaderLineCrlfAndNumbers() throws Exception {
        Path file = tmp.resolve("h.cfg");
        // The key k sits on its section header's line, and the last two lines end in CRLF.
        write(file, "[core]\n\tbare = false\n[t] k = 1\n\tother = 2\r\n\tflag\r\n");
        RepoConfig config = RepoConfig.open(file, new Settings(tmp.toFile(), null));
        // A number reads as a boolean (2 is true), and a key with no '=' reads as an empty string.
        assertTrue(config.getBoolean("t", null, "other", false));
        assertEquals("", config.getString("t", null, "flag"));
        config.unset("t", null, "k");
        config.save();
        // Unsetting k removes only the key from "[t] k = 1", leaving "[t]" and its line end; the
        // CRLF endings are kept.
        assertEquals("[core]\n\tbare = false\n[t]\n\tother = 2\r\n\tflag\r\n", Files.readString(file));
        Path link = Files.createSymbolicLink(tmp.resolve("link.cfg"), file);
        RepoConfig linked = RepoConfig.open(link, new Settings(tmp.toFile(), null));
        linked.setString("t", null, "k", "3");
        linked.save();
        // Saving through the symlink writes the target file and leaves the link a link.
        assertTrue(Files.isSymbolicLink(link));
        assertEquals("3", RepoConfig.open(file, new Settings(tmp.toFile(), null)).getString("t", null, "k"));
        assertNull(RepoConfig.open(file, new Settings(tmp.toFile(), null)).getString("core", null, "other"));
    }

    @Test
    void streamRulesAndReadOnly() throws Exception {
        // Checks several parsing rules. A backslash ending a comment line does not continue it.
        // Section and key names ignore case, while subsection names keep it. "; c" is an inline
        // comment. A backslash-newline joins "a" and " b" into "a b". "off" reads as false, and
        // "maybe" is not a boolean.
        ConfigView config = StreamConfig.open(stream("# note \\\n[Core]\n\tFlag = yes ; c\n\tlong = a\\\n b\n"
                + "[remote \"Origin\"]\n\tpromisor = off\n\tbad = maybe\n"), "s");
        assertTrue(config.getBoolean("core", null, "flag", false));
        assertEquals("a b", config.getString("CORE", null, "LONG"));
        assertFalse(config.getBoolean("remote", "Origin", "promisor", true));
        assertNull(config.getString("remote", "origin", "promisor"));
        assertThrows(ConfigSourceException.class, () -> config.getBoolean("remote", "Origin", "bad", false));
        assertThrows(NotSupportedException.class, () -> config.setString("core", null, "flag", "no"));
        // An include section is rejected when the config comes from a stream.
        assertThrows(ConfigSourceException.class, () -> StreamConfig.open(stream("[include]\n\tpath = x\n"), "s"));
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(Path file, String text) throws Exception {
        Files.writeString(file, text);
    }

    /**
     * Runs git in dir with the real environment and fails the test on a non-zero exit code.
     */
    private static void git(Path dir, String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "git";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor());
    }
}
