package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jgit.attributes.Attribute;
import org.eclipse.jgit.attributes.AttributesRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The attributes that the .gitattributes files along a path (and $GIT_DIR/info/attributes) give
 * it. Deeper files win over upper ones, later lines over earlier; JGit's rules do the matching.
 */
public final class GitAttributes {
    /**
     * Reads a file of the source by its repository path; null when there is none.
     */
    interface Source {
        @Nullable
        byte[] read(@NotNull String path) throws IOException;
    }

    /**
     * A looked-up attribute; value is null when the path leaves it unspecified.
     */
    public static final class Lookup {
        @Nullable
        public final Object value;

        Lookup(@Nullable Object value) {
            this.value = value;
        }
    }

    private record Node(@NotNull String dir, @NotNull List<AttributesRule> rules) {
    }

    private final boolean ignoreCase;
    private final List<Node> nodes = new ArrayList<>();
    /**
     * The macros by name, with the attributes each one sets: git's built-in binary, and those
     * that [attr] lines of the top-level files define.
     */
    private final Map<String, List<Attribute>> macros = new HashMap<>(Map.of("binary", new AttributesRule("*", "-diff -merge -text").getAttributes()));

    private GitAttributes(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    /**
     * Reads the working tree's attribute files for the path.
     */
    @NotNull
    public static GitAttributes load(@NotNull Path root, @NotNull RelativePath path, boolean ignoreCase) throws GitException {
        try {
            GitAttributes attributes = read(name -> {
                Path file = root.resolve(name);
                return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            }, path, ignoreCase);
            Path info = RepoLayout.commonDir(RepoLayout.gitDirOf(root)).resolve("info/attributes");
            if (Files.isRegularFile(info)) {
                attributes.add("", Files.readAllBytes(info));
            }
            return attributes;
        } catch (IOException e) {
            throw new GitException("Can't read the attributes of '" + path + "'", e);
        }
    }

    @NotNull
    static GitAttributes read(@NotNull Source source, @NotNull RelativePath path, boolean ignoreCase) throws IOException {
        GitAttributes attributes = new GitAttributes(ignoreCase);
        String name = path.toString();
        int end = -1;
        do {
            String dir = name.substring(0, end + 1);
            attributes.add(dir, source.read(dir + ".gitattributes"));
            end = name.indexOf('/', end + 1);
        } while (end >= 0);
        return attributes;
    }

    private void add(@NotNull String dir, @Nullable byte[] content) {
        if (content == null) {
            return;
        }
        List<AttributesRule> rules = new ArrayList<>();
        for (String line : new String(content, StandardCharsets.UTF_8).split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[attr]")) {
                String[] macro = line.substring(6).trim().split("\\s+", 2);
                if (dir.isEmpty()) {
                    macros.put(macro[0], new AttributesRule("*", macro.length > 1 ? macro[1] : "").getAttributes());
                }
                continue;
            }
            // A pattern in quotes may hold blanks.
            int quote = line.startsWith("\"") ? line.indexOf('"', 1) : -1;
            String[] parts = quote > 0 ? new String[] {line.substring(1, quote), line.substring(quote + 1).trim()} : line.split("\\s+", 2);
            rules.add(new AttributesRule(ignoreCase ? parts[0].toLowerCase(Locale.ROOT) : parts[0], parts.length > 1 ? parts[1] : ""));
        }
        nodes.add(new Node(dir, rules));
    }

    /**
     * As git reads them: the last line of the deepest file first, each attribute taken only if no
     * later line gave it already.
     */
    @NotNull
    private Map<String, Attribute> attributesOf(@NotNull RelativePath path) {
        String name = ignoreCase ? path.toString().toLowerCase(Locale.ROOT) : path.toString();
        Map<String, Attribute> result = new HashMap<>();
        for (int n = nodes.size() - 1; n >= 0; n--) {
            Node node = nodes.get(n);
            for (int r = node.rules().size() - 1; r >= 0; r--) {
                if (node.rules().get(r).isMatch(name.substring(node.dir().length()), false)) {
                    fill(result, node.rules().get(r).getAttributes());
                }
            }
        }
        return result;
    }

    /**
     * Takes the attributes not given yet, last first; a macro taken as set gives the attributes it
     * stands for the same way.
     */
    private void fill(@NotNull Map<String, Attribute> result, @NotNull List<Attribute> attributes) {
        for (int i = attributes.size() - 1; i >= 0; i--) {
            Attribute attribute = attributes.get(i);
            if (result.putIfAbsent(attribute.getKey(), attribute) == null && attribute.getState() == Attribute.State.SET && macros.containsKey(attribute.getKey())) {
                fill(result, macros.get(attribute.getKey()));
            }
        }
    }

    @Nullable
    private String valueOf(@NotNull RelativePath path, @NotNull String key) {
        Attribute attribute = attributesOf(path).get(key);
        return attribute != null && attribute.getState() == Attribute.State.CUSTOM ? attribute.getValue() : null;
    }

    /**
     * The eol attribute's value, e.g. lf or crlf.
     */
    @Nullable
    public String getEol(@NotNull RelativePath path) {
        return valueOf(path, "eol");
    }

    /**
     * text gives TRUE, -text FALSE, text=auto AUTO; anything else leaves the value null.
     */
    @NotNull
    public Lookup getText(@NotNull RelativePath path) {
        Attribute text = attributesOf(path).get("text");
        Attribute.State state = text != null ? text.getState() : Attribute.State.UNSPECIFIED;
        return new Lookup(state == Attribute.State.SET ? TextAttribute.TRUE
                : state == Attribute.State.UNSET ? TextAttribute.FALSE
                : state == Attribute.State.CUSTOM && "auto".equals(text.getValue()) ? TextAttribute.AUTO
                : null);
    }

    /**
     * The diff driver's name, as in diff=NAME.
     */
    @Nullable
    public String getDiffDriver(@NotNull RelativePath path) {
        return valueOf(path, "diff");
    }

    @Nullable
    public String getFilter(@NotNull RelativePath path) {
        return valueOf(path, "filter");
    }

    /**
     * handled (lockable with the lockable attribute) for filter=lfs, else null.
     */
    @Nullable
    public LfsState getLfsState(@NotNull RelativePath path) {
        if (!"lfs".equals(getFilter(path))) {
            return null;
        }
        Attribute lockable = attributesOf(path).get("lockable");
        return lockable != null && lockable.getState() == Attribute.State.SET ? LfsState.lockable : LfsState.handled;
    }
}
