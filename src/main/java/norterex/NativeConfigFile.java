/*
 * Represents one git-style config file linked to an optional parent file, forming a chain that
 * lookups walk from the file they are called on out to the last parent. The factories build the
 * chain as repository config, then the home .gitconfig, then the file taken from the settings
 * directory, then the system config under ALLUSERSPROFILE when that variable is set. Include
 * conditions are evaluated against the git dir of the file a call starts on, for every link.
 * Writes change only the called file's state until save writes it through a lock file, and refresh
 * reuses parsed states from a cache keyed by path.
 */
package norterex;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NativeConfigFile extends BaseConfig implements RepoConfig {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.core.config.cache");

  private final Path filePath;
  private final Path baseDir;

  /**
   * Every factory here passes false.
   */
  private final boolean lenient;
  private final @Nullable NativeConfigFile parent;
  /**
   * Git dir used to evaluate include conditions; open sets it, create passes the caller's value,
   * and the other factories pass null.
   */
  private final @Nullable GitDir context;

  /**
   * Starts as the shared EMPTY instance, which loadIfEmpty checks by identity to spot a file that
   * was never loaded.
   */
  private NativeConfigFileState state = NativeConfigFileState.EMPTY;

  public static @NotNull NativeConfigFile create(@NotNull Path path, @NotNull Settings settings, @Nullable NativeConfigFile parent, @Nullable GitDir gitDir) {
    return new NativeConfigFile(path, settings.getHomeDir().toPath(), parent, gitDir, false);
  }

  /**
   * Returns null when ALLUSERSPROFILE is unset. Otherwise it uses Git/config under that directory
   * whether or not the file exists, and this file has no parent.
   */
  public static @Nullable NativeConfigFile openIfPresent(final Settings settings) {
    final String programDataEnv = System.getenv("ALLUSERSPROFILE");
    final Path homeDir = settings.getHomeDir().toPath();

    if (programDataEnv == null) {
      return null;
    }

    Path path = Paths.get(programDataEnv).resolve("Git/config");

    return new NativeConfigFile(path, homeDir, null, null, false);
  }

  public static @Nullable NativeConfigFile fromGitDir(@Nullable NativeConfigFile parent, final Settings settings) {
    final Path configFile = PathParser.parse(settings.getDirectory());
    return configFile == null ? null : new NativeConfigFile(configFile, settings.getHomeDir().toPath(), parent, null, false);
  }

  public static @NotNull NativeConfigFile createGlobal(@Nullable NativeConfigFile parent, Settings settings) {
    final Path homeDir = settings.getHomeDir().toPath();
    return new NativeConfigFile(homeDir.resolve(".gitconfig"), homeDir, parent, null, false);
  }

  /**
   * Yields global, then the settings-directory file, then the system file. A link whose factory
   * returns null is left out, because a null parent simply ends the chain.
   */
  public static @NotNull NativeConfigFile createChain(Settings settings) {
    return createGlobal(fromGitDir(openIfPresent(settings), settings), settings);
  }

  public static @NotNull NativeConfigFile open(@NotNull Path gitDir, @NotNull Settings settings) {
    // The repository config sits below the whole chain and gets the git dir as context, so
    // directory and branch include conditions can match; a linked worktree reads the common config.
    return new NativeConfigFile(RepoLayout.commonDir(gitDir).resolve("config"), settings.getHomeDir().toPath(), createChain(settings), GitDir.of(gitDir), false);
  }

  /**
   * These helpers build a file and reload it together with all of its parents before returning it.
   */
  public static @NotNull NativeConfigFile loadChained(@Nullable NativeConfigFile parent, Settings settings) {
    return ensureLoaded(createGlobal(parent, settings));
  }

  public static @NotNull NativeConfigFile openGlobal(Settings settings) {
    return ensureLoaded(createChain(settings));
  }

  public static @NotNull NativeConfigFile openAt(@NotNull Path path, @NotNull Settings settings) {
    return ensureLoaded(open(path, settings));
  }

  /**
   * Returns the path of the first link, from config outward, whose own state holds the entry.
   * Conditions use config's git dir for every link, and null means no file in the chain defines
   * the entry.
   */
  public static @Nullable Path findOwningFile(@NotNull String section, @Nullable String subsection, @NotNull String name,
    @NotNull NativeConfigFile config)
  {
    NativeConfigFile current = config;

    while (current != null) {
      if (current.state.findEntry(section, subsection, name, config.context) != null) {
        return current.filePath;
      }

      current = current.parent;
    }

    return null;
  }

  /**
   * Loads each config of the chain, reusing the cached state while the file's fingerprint is unchanged.
   */
  /*package*/
  static void refresh(@NotNull NativeConfigFile config, @NotNull StateCache stateCache) {
    NativeConfigFile current = config;

    while (current != null) {
      final CachedState cachedState = stateCache.getEntry(current.filePath);
      // Stays null when the file's metadata can't be read. A null never equals a cached
      // fingerprint, so the file is reparsed each time and nothing is stored for it.
      BigInteger fingerprint = null;

      try {
        fingerprint = fileFingerprint(current.filePath);
      } catch (IOException e) {
        LOG.warn("Can't determine timestamp for '" + current.filePath +
          "' -- rereading now. Details: " + e.getMessage());
      }

      // A missing file gets fingerprint zero, so it is cached as well and reparsed once it
      // appears, because its time and size then change the hash.
      if (cachedState == null || !Objects.equals(cachedState.fingerprint, fingerprint)) {
        current.loadState();

        if (fingerprint != null) {
          stateCache.putEntry(current.filePath, new CachedState(current.state, fingerprint));
        }
      } else {
        // Adopts the cached object itself, so every file of the same path refreshed against this
        // cache holds the same state.
        current.state = cachedState.state;
      }

      current = current.parent;
    }
  }

  private NativeConfigFile(@NotNull Path filePath, @NotNull Path baseDir, @Nullable NativeConfigFile parent, @Nullable GitDir context, boolean lenient) {
    super(filePath.toString());

    this.parent = parent;
    this.filePath = filePath;
    this.baseDir = baseDir;
    this.context = context;
    this.lenient = lenient;
  }

  @Override
  public @NotNull Path getPath() {
    return this.filePath;
  }

  @Override
  public boolean hasSection(@NotNull String section) {
    NativeConfigFile current = this;

    while (current != null) {
      // The first link having the section decides. The context passed is this file's, not the
      // link's own.
      if (current.state.hasSection(section, context)) {
        return true;
      }

      current = current.parent;
    }

    return false;
  }

  @Override
  public @NotNull Set getSubsections(@NotNull String section) {
    NativeConfigFile current = this;
    Set result = new HashSet<>();

    while (current != null) {
      // The subsection names of all links are merged, and duplicates collapse in the set.
      result.addAll(current.state.getSubsections(section, context));
      current = current.parent;
    }

    return result;
  }

  @Override
  public boolean hasKey(@NotNull String section, @Nullable String subsection) {
    NativeConfigFile current = this;

    while (current != null) {
      if (current.state.hasKey(section, subsection, context)) {
        return true;
      }

      current = current.parent;
    }

    return false;
  }

  @Override
  public boolean hasEntry(@NotNull String section, @Nullable String subsection, @NotNull String key) {
    NativeConfigFile current = this;

    while (current != null) {
      if (current.state.hasEntry(section, subsection, key, context)) {
        return true;
      }

      current = current.parent;
    }

    return false;
  }

  /**
   * The setters replace only this file's state with a new one derived by NativeConfigFileState.
   * Parents stay untouched, and nothing reaches disk until save.
   */
  @Override
  public void setBoolean(@NotNull String section, @Nullable String subsection, @NotNull String key, boolean value) {
    state = NativeConfigFileState.withEntry(state, section, subsection, key, Boolean.toString(value));
  }

  @Override
  public void setString(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull String value) {
    state = NativeConfigFileState.withEntry(state, section, subsection, key, value);
  }

  @Override
  public void unset(@NotNull String section, @Nullable String subsection, @NotNull String key) {
    // Unsetting is a write of an empty value list for the key.
    state = NativeConfigFileState.withEntry(state, section, subsection, key, Collections.emptyList());
  }

  @Override
  public void removeSection(@NotNull String section, @Nullable String subsection) {
    state = NativeConfigFileState.withoutSection(state, section, subsection);
  }

  @Override
  public void setList(@NotNull String section, @Nullable String subsection, @NotNull String key, @NotNull List values) {
    this.state = NativeConfigFileState.withEntry(this.state, section, subsection, key, values);
  }

  @Override
  protected @Nullable ConfigEntry findEntry(@NotNull String section, @Nullable String subsection, @NotNull String key) {
    NativeConfigFile current = this;

    while (current != null) {
      // The nearest file wins, so a key in the repository config hides the same key in the global
      // or system config.
      final ConfigEntry entry = current.state.findEntry(section, subsection, key, context);

      if (entry != null) {
        return entry;
      }

      current = current.parent;
    }

    return null;
  }

  @Override
  protected @NotNull List listEntries(@NotNull String section, @Nullable String subsection, @NotNull String key) {
    NativeConfigFile current = this;
    final List result = new ArrayList();

    while (current != null) {
      // Each link's entries go in front, so the result runs from the farthest parent to this file.
      // With this [a], parent [b] and grandparent [c], it builds [a], then [b, a], then [c, b, a].
      result.addAll(0, current.state.listEntries(section, subsection, key, context));
      current = current.parent;
    }

    return result;
  }

  @Override
  public void forEachEntry(@NotNull ConfigEntryVisitor visitor) {
    if (state == null) {
      return;
    }

    for (NativeConfigFile current = this; current != null; current = current.parent) {
      final NativeConfigFile owner = current;
      // Links are visited from this file outward, and each entry is reported with the path of the
      // link holding it. The final local owner exists so that the lambda can capture it.
      current.state.forEachEntry(context, (section, subsection, key, value) -> visitor.process(section, subsection, key, value, owner.filePath));
    }
  }

  @Override
  public void reload() {
    // Parents reload first, with the recursion ending at the link that has no parent, so the chain
    // is reread from the outermost file inward.
    if (parent != null) {
      parent.reload();
    }

    loadState();
  }

  @Override
  public void save() throws ConfigSourceException {
    // Writes only this file's serialized state through a lock file on its path. A failure to
    // acquire the lock becomes an error whose reason holds the IO message, prefixed for a missing
    // file.
    final LockFile lock;

    try {
      lock = LockFile.acquire(filePath);
    } catch (IOException e) {
      String reason = e.getMessage();

      if (e instanceof NoSuchFileException) {
        reason = "No such file: " + reason;
      }

      throw ConfigSourceException.createWithReason("Failed to write '" + filePath.toString() + "'",
        "The lock-file could not be acquired due to following reason:\n\n" + reason);
    }

    try {
      lock.write(NativeConfigFileState.serialize(state));
    } catch (IOException e) {
      // On a failed write the lock is released before the error is raised.
      lock.release();
      throw ConfigSourceException.createFromException(filePath.toString(), null, e);
    }
  }

  @Override
  public boolean isWritable() {
    // A file counts as writable only when its parsed state is non-empty.
    return !state.isEmpty();
  }

  @Override
  public boolean isSameAs(@NotNull RepoConfig other) {
    // Compares only this file's state. Any RepoConfig that is not a NativeConfigFile throws
    // ClassCastException.
    return state.sameAs(((NativeConfigFile) other).state);
  }

  @SneakyThrows
  private void loadState() {
    // When debug logging is on, it logs the caller's stack trace flattened onto one line, so each
    // load can be traced back to what triggered it.
    if (LOG.isDebugEnabled()) {
      final StringWriter sw = new StringWriter();
      new Exception().printStackTrace(new PrintWriter(sw));

      LOG.debug("Load state for '" + filePath + "' [" + sw.toString()
        .replace("\r\n", "\n")
        .replace("\n", " ")
        .replace("\t", " ") + "]");
    }

    try {
      // Parsing goes through a FileConfigSource rooted at this file and the base directory, so
      // "~/" includes resolve against that base.
      this.state = NativeConfigFileState.parse(FileConfigSource.create(filePath, baseDir), lenient);
    } catch (IOException e) {
      // Thrown through @SneakyThrows, so callers get the checked ConfigSourceException undeclared.
      throw ConfigSourceException.createFromException(filePath.toString(), null, e);
    }
  }

  /**
   * Feeds the modification time in milliseconds and the size in bytes into SHA-1, then reads the
   * digest as a signed BigInteger. A missing file yields zero, and other IO errors propagate to
   * the caller.
   */
  private static @NotNull BigInteger fileFingerprint(Path path) throws IOException {
    MessageDigest digest;

    try {
      digest = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new UncheckedConfigException(e);
    }

    try {
      digest.update(BigInteger.valueOf(Files.getLastModifiedTime(path).toMillis()).toByteArray());
      digest.update(BigInteger.valueOf(Files.size(path)).toByteArray());
    } catch (NoSuchFileException e) {
      return BigInteger.ZERO;
    }

    return new BigInteger(digest.digest());
  }

  private static NativeConfigFile ensureLoaded(NativeConfigFile config) {
    config.reload();
    return config;
  }

  /**
   * Reloads the whole chain only while this file still holds the initial EMPTY instance, compared
   * by identity.
   */
  public void loadIfEmpty() {
    if (state == NativeConfigFileState.EMPTY) {
      reload();
    }
  }
}
