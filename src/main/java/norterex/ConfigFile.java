/*
 * Wraps a JGit FileBasedConfig bound to one file and serves every ConfigStore read, write and
 * removal from that same in-memory config. Nothing reaches the disk until save is called. load
 * replaces the in-memory values with what the file holds, which discards unsaved edits.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * A file in Git's config format, such as a repository's config, read and written through JGit.
 */
public class ConfigFile implements ConfigStore {
    protected final FileBasedConfig config;

    public ConfigFile(@NotNull File file) {
        this.config = new FileBasedConfig(file, FS.DETECTED);
    }

    @NotNull
    public File getFile() {
        return config.getFile();
    }

    @Override
    public File getDirectory() {
        return getFile().getParentFile();
    }

    /**
     * Reads the file again; a missing file reads as empty.
     */
    public void load() throws ConfigFormatException {
        try {
            config.load();
        } catch (IOException | ConfigInvalidException e) {
            // Read errors and parse errors both become one ConfigFormatException that names the
            // file and keeps the original cause.
            throw new ConfigFormatException("Cannot read " + getFile() + ": " + e.getMessage(), e);
        }
    }

    /**
     * SneakyThrows lets the IOException from config.save propagate without being declared.
     */
    @SneakyThrows
    public void save() {
        // Creates missing parent directories so that a config in a new directory can be saved. The
        // result of mkdirs is ignored, so a failure here shows up as an error from config.save.
        getDirectory().mkdirs();
        config.save();
    }

    @Override
    public String readValue(String section, String subsection, String key) {
        return config.getString(section, subsection, key);
    }

    @Override
    public Set listSections(String section) {
        // For "remote", this gives the names of all [remote "name"] sections.
        return config.getSubsections(section);
    }

    @Override
    public void writeValue(String section, String subsection, String key, String value) {
        config.setString(section, subsection, key, value);
    }

    @Override
    public void writeValues(String section, String subsection, String key, List values) {
        // Replaces every value of key with the list, stored as repeated entries.
        config.setStringList(section, subsection, key, values);
    }

    @Override
    public String[] readValues(String section, String subsection, String key) {
        return config.getStringList(section, subsection, key);
    }

    @Override
    public void removeValue(String section, String subsection, String key) {
        config.unset(section, subsection, key);
    }

    @Override
    public void removeSection(String section, String subsection) {
        // Removes the whole section with all of its keys, not just one value.
        config.unsetSection(section, subsection);
    }
}
