/*
 * Converts YAML files to ConfigValue mappings and back with SnakeYAML. load parses through read,
 * which accepts only a top-level mapping. save dumps a ConfigValue's map through a temporary
 * sibling file. Each call builds a fresh Yaml through yaml(). Its SafeConstructor limits loading
 * to standard YAML types such as mappings, lists and scalars.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Reads and writes settings documents as YAML files.
 */
public final class ConfigFormats {
    private ConfigFormats() {
    }

    @NotNull
    public static ConfigValue load(@NotNull Path path) throws IOException {
        return new ConfigValue(read(path));
    }

    /**
     * An empty file gives an empty mapping; anything that is no YAML mapping fails.
     */
    @NotNull
    static Map<String, Object> read(@NotNull Path path) throws IOException {
        Object data;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // SnakeYAML returns null for an empty document, which the null check below turns into
            // an empty mapping.
            data = yaml().load(reader);
        } catch (YAMLException e) {
            // Only SnakeYAML parse errors are converted here. Other IOExceptions from opening or
            // reading the file pass through unchanged.
            throw new IOException("Unsupported file format.", e);
        }
        if (data == null) {
            return new LinkedHashMap<>();
        }
        if (!(data instanceof Map)) {
            throw new IOException("Unsupported file format.");
        }
        return (Map<String, Object>) data;
    }

    /**
     * Writes a file beside path first and then moves it over path, so that a failed write leaves
     * the old file.
     */
    public static void save(@NotNull ConfigValue value, @NotNull Path path) {
        try {
            // Making the path absolute gives a bare name such as "settings.yml" a parent
            // directory, where getParent would otherwise return null.
            Files.createDirectories(path.toAbsolutePath().getParent());
            // For example, "settings.yml" is first written as "settings.yml.tmp" in the same
            // directory.
            Path temp = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temp, yaml().dump(value.map));
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Rethrown unchecked, so callers of save do not have to declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    @NotNull
    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        // BLOCK writes nested mappings and lists indented over several lines rather than inline in
        // braces.
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }
}
