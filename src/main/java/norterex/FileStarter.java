/*
 * Holds a tool's executable and argument text, stored in a config value under the keys
 * "executable" and "arguments". It turns them into a command line to start. resolve fills the
 * ${...} placeholders in the executable through fill and checks that the result exists, using PATH
 * for a bare name. It then splits the argument text and fills each piece. getVariables scans the
 * joined command for the same placeholders that fill replaces.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The command of a tool: an executable and an argument text, both with ${...} variables that are
 * filled when the tool runs.
 */
public final class FileStarter implements ToolCommand {
    /**
     * Matches "${" up to the first "}"; "${a}${b}" gives two matches, and an unclosed "${a" gives
     * none.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{[^}]*}");

    @NotNull
    private String executable = "";
    @NotNull
    private String arguments = "";

    @Nullable
    public static FileStarter read(@NotNull String key, @NotNull ConfigValue configValue) {
        // Null when the key is absent or its child has no executable; missing arguments default to
        // "".
        if (!configValue.contains(key)) {
            return null;
        }
        ConfigValue value = configValue.getChild(key);
        String executable = value.getString("executable", null);
        if (executable == null) {
            return null;
        }
        FileStarter result = new FileStarter();
        result.executable = executable;
        result.arguments = value.getString("arguments", "");
        return result;
    }

    public void write(@NotNull ConfigValue configValue) {
        // Uses the same two keys that read looks for, so a written starter reads back with the
        // same values.
        configValue.putString("executable", executable);
        configValue.putString("arguments", arguments);
    }

    @Override
    @NotNull
    public String getExecutable() {
        return executable;
    }

    public void setExecutable(@NotNull String executable) {
        this.executable = executable;
    }

    @Override
    @NotNull
    public String getArguments() {
        return arguments;
    }

    public void setArguments(@NotNull String arguments) {
        this.arguments = arguments;
    }

    @NotNull
    public String getCommand() {
        // With empty arguments no trailing blank is added; otherwise one space joins the two
        // parts.
        return arguments.isEmpty() ? executable : executable + " " + arguments;
    }

    /**
     * The placeholders, such as "${filePath}", that the executable and the arguments use.
     */
    @NotNull
    public Set<String> getVariables() {
        // Insertion order and no repeats, so "${f} x ${f}" yields just "${f}".
        Set<String> result = new LinkedHashSet<>();
        Matcher matcher = VARIABLE.matcher(getCommand());
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result;
    }

    /**
     * The command line to start: the executable, then the arguments split at blanks outside double
     * quotes (the quotes themselves dropped), each ${name} filled with resolver's value for name.
     * Fails for a variable that resolver does not know and for an executable that is not there.
     */
    @NotNull
    public String[] resolve(@NotNull Function resolver) throws IOException {
        List<String> result = new ArrayList<>();
        // Filled before the presence check, so the check tests the actual file to start.
        String file = fill(executable, resolver);
        if (!isPresent(file)) {
            throw new IOException("Executable not found: " + file);
        }
        result.add(file);
        try {
            // Splitting happens before filling, so a filled value that contains blanks stays one
            // argument.
            for (String argument : CommandSyntax.getDefault().split(arguments)) {
                result.add(fill(argument, resolver));
            }
        } catch (ParseException e) {
            // The parse failure becomes an IOException, the one checked type resolve declares.
            throw new IOException(e.getMessage() + " in: " + arguments, e);
        }
        return result.toArray(new String[0]);
    }

    @NotNull
    static String fill(@NotNull String text, @NotNull Function resolver) throws IOException {
        StringBuilder result = new StringBuilder();
        Matcher matcher = VARIABLE.matcher(text);
        int end = 0;
        while (matcher.find()) {
            String placeholder = matcher.group();
            // Passes the bare name: "${filePath}" asks the resolver for "filePath".
            Object value = resolver.apply(placeholder.substring(2, placeholder.length() - 1));
            // Only null counts as unknown; an empty value is inserted as nothing.
            if (value == null) {
                throw new IOException("Unknown variable " + placeholder);
            }
            // Copies the text between the previous match and this one, then the value; end keeps
            // the tail for the final append.
            result.append(text, end, matcher.start()).append(value);
            end = matcher.end();
        }
        return result.append(text.substring(end)).toString();
    }

    /**
     * A path must name a file; a bare name must be found on the PATH.
     */
    private static boolean isPresent(@NotNull String file) {
        try {
            // Either separator marks a path, which needs only to be a regular file; a bare name
            // must be an executable found on PATH.
            return file.indexOf('/') >= 0 || file.indexOf(File.separatorChar) >= 0
                    ? Files.isRegularFile(Paths.get(file))
                    : findOnPath(file) != null;
        } catch (InvalidPathException e) {
            // A string that can't form a path counts as not present rather than failing.
            return false;
        }
    }

    @Nullable
    static Path findOnPath(@NotNull String name) {
        String path = System.getenv("PATH");
        if (path == null || name.isEmpty()) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            try {
                Path file = Paths.get(dir, name);
                // Empty PATH entries are skipped, since Paths.get("", name) would look in the
                // current directory; the first match in PATH order wins.
                if (!dir.isEmpty() && Files.isRegularFile(file) && Files.isExecutable(file)) {
                    return file;
                }
            } catch (InvalidPathException e) {
                // not a directory
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getCommand();
    }
}
