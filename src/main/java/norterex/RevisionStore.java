package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The revision log of a mirror: for each log source (a remote) and ref, the commit made for each
 * revision. It is kept in a plain file, one tab-separated line per commit: source, ref, revision,
 * commit, branch path.
 */
public class RevisionStore {
    private final File file;
    private final Map<String, TreeMap<Long, LogEntry>> logs = new HashMap<>();
    private final Map<ObjectId, LogEntry> nodes = new HashMap<>();

    public RevisionStore(@NotNull File file) throws IOException {
        this.file = file;
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                put(line.split("\t", 5));
            }
        }
    }

    private void put(String[] fields) {
        LogEntry entry = new LogEntry(fields[4], Long.parseLong(fields[2]), CachedRevision.of(ObjectId.fromString(fields[3])));
        log(fields[0], fields[1]).put(entry.getRevision(), entry);
        nodes.put(entry.getCommit(), entry);
    }

    private TreeMap<Long, LogEntry> log(String logSource, String ref) {
        return logs.computeIfAbsent(logSource + '\t' + ref, key -> new TreeMap<>());
    }

    /**
     * Records the commit made for a revision of a branch; a later one for the same revision wins.
     */
    @SneakyThrows
    public void add(@NotNull String logSource, @NotNull String ref, long revision, @NotNull CachedRevision commit, @NotNull String path) {
        String[] fields = {logSource, ref, Long.toString(revision), commit.name(), path};
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), String.join("\t", fields) + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        put(fields);
    }

    /**
     * The ref's commit at the revision: the one made for the latest revision not after it.
     */
    @Nullable
    public CachedRevision find(@NotNull String logSource, @NotNull String ref, long revision) {
        Map.Entry<Long, LogEntry> entry = log(logSource, ref).floorEntry(revision);
        return entry == null ? null : entry.getValue().getCommit();
    }

    /**
     * The ref's LogEntries within the range, oldest first.
     */
    @NotNull
    public List getLog(@NotNull String logSource, @NotNull String ref, @NotNull RevisionRange range) {
        List<LogEntry> result = new ArrayList<>();
        for (LogEntry entry : log(logSource, ref).values()) {
            if (range.contains(entry.getRevision()) && (range.getLimit() < 0 || result.size() < range.getLimit())) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * The refs that have a log under the source, deleted branches' among them.
     */
    @NotNull
    public List<String> getRefs(@NotNull String logSource) {
        return logs.keySet().stream().filter(key -> key.startsWith(logSource + '\t')).map(key -> key.substring(logSource.length() + 1)).toList();
    }

    /**
     * Forgets the ref's log and writes the file again without it.
     */
    @SneakyThrows
    public void clear(@NotNull String logSource, @NotNull String ref) {
        TreeMap<Long, LogEntry> log = logs.remove(logSource + '\t' + ref);
        if (log == null) {
            return;
        }
        nodes.values().removeAll(log.values());
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, TreeMap<Long, LogEntry>> each : logs.entrySet()) {
            for (LogEntry entry : each.getValue().values()) {
                text.append(each.getKey()).append('\t').append(entry.getRevision()).append('\t').append(entry.getCommit().name()).append('\t').append(entry.getPath()).append('\n');
            }
        }
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    /**
     * Null for a commit that the store does not know.
     */
    @Nullable
    public NodeInfo getNodeInfo(@NotNull ObjectId commit) {
        return nodes.get(commit);
    }
}
