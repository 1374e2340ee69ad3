/*
 * Describes an external command that can be run on files, directories, repositories or commits,
 * and converts it to and from configuration values. PARSER reads the same keys that writeTo
 * writes. The FileStarter holds the executable and the argument template. The placeholders used in
 * that template decide whether the action counts as file-, repository- or commit-related, which in
 * turn drives allowsFiles, allowsDirectories and getDescription. matches combines the name
 * pattern, the presence of a starter and the target kind to decide whether the action applies to a
 * path.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExternalFileAction {
  
  /**
   * The placeholders of these parameters, when used by the FileStarter, decide isFileRelated,
   * isRepositoryRelated and isCommitRelated.
   */
  public static final CommandParameter FILE_PATH = new CommandParameter(
        "filePath",  "File or Directory Path");
  
  public static final CommandParameter FILE_NAME = new CommandParameter(
        "fileName", "File or Directory Name");
  public static final CommandParameter FILE_URI = new CommandParameter(
        "fileUri", "File or Directory URI");
  
  public static final CommandParameter SELECTION_FILE = new CommandParameter(
        "selectionFile", "Selection File");
  
  public static final CommandParameter ENCODING = new CommandParameter(
        "encoding", "Configured Text File Encoding");
  
  public static final CommandParameter REPOSITORY_ROOT_PATH = new CommandParameter(
        "repositoryRootPath", "Repository Root Path");
  public static final CommandParameter REMOTE_URL = new CommandParameter(
        "remoteUrl", "Remote (Push) URL");
  
  public static final CommandParameter COMMIT = new CommandParameter(
        "commit", "Commit ID or Ref");
  public static final CommandParameter COMMIT2 = new CommandParameter(
        "commit2", "2nd Commit ID or Ref");
  
  // dialog
  
  public static final CommandParameter FILE_OPEN = new CommandParameter(
        "fileOpen", "Show Open File Dialog");
  public static final CommandParameter FILE_SAVE = new CommandParameter(
        "fileSave", "Show Save File Dialog");
  public static final CommandParameter DIR_SELECT = new CommandParameter(
        "dirSelect", "Show Directory Selection Dialog");
  
  /**
   * Common targets come before dialog targets, and the LinkedHashSet keeps that insertion order
   * for whoever lists them.
   */
  public static LinkedHashSet getAllTargets() {
    LinkedHashSet result = new LinkedHashSet();
    result.addAll(getCommonTargets());
    result.addAll(getDialogTargets());
    return result;
  }
  
  public static LinkedHashSet getCommonTargets() {
    LinkedHashSet result = new LinkedHashSet();
    
    result.add(FILE_PATH);
    result.add(FILE_NAME);
    result.add(FILE_URI);
    
    result.add(REPOSITORY_ROOT_PATH);
    
    result.add(SELECTION_FILE);
    
    result.add(REMOTE_URL);
    result.add(ENCODING);
    
    result.add(COMMIT);
    result.add(COMMIT2);
    
    return result;
  }
  
  public static LinkedHashSet getDialogTargets() {
    LinkedHashSet result = new LinkedHashSet();
    
    result.add(FILE_OPEN);
    result.add(FILE_SAVE);
    result.add(DIR_SELECT);
    
    return result;
  }
  
  /**
   * Returns null instead of throwing when the value cannot form an action, so callers must drop
   * null results.
   */
  public static final ConfigParser PARSER = new ConfigParser() {
    
    @Override
    public ExternalFileAction parse(ConfigValue configValue) {
      // A value holding either of these keys yields no action at all, whatever else it contains.
      if (configValue.contains("systemOpenOrEdit")
        || configValue.contains("systemEdit")) {
        return null;
      }
      
      ExternalFileAction starter_ = new ExternalFileAction();
      
      String name = configValue.getString("name", null);
      if (name==null) {
        return null;
      }
      starter_.name = name;
      
      // Read before the required fileStarter check, but the partly built object is discarded if
      // that check fails.
      starter_.keystroke = Shortcut.read("keystroke", configValue);
      
      FileStarter fileStarter = FileStarter.read("fileStarter", configValue);
      if (fileStarter==null) {
        return null;
      }
      
      starter_.fileStarter = fileStarter;
      
      // Executables under Contents/MacOS/ are moved to Contents/Resources/. For example,
      // "${norteRexDir}/Contents/MacOS/x" becomes "${norteRexDir}/Contents/Resources/x".
      if (Platform.isMac()) {
        // The executable is read from the parsed starter, not from getFileStarter, because a
        // missing starter has already returned null above.
        String file = starter_.fileStarter.getExecutable();
        String macOSPrefix = "${norteRexDir}/Contents/MacOS/";
        if (file.startsWith(macOSPrefix)) {
          file = "${norteRexDir}/Contents/Resources/" + file.substring(macOSPrefix.length());
          starter_.fileStarter.setExecutable(file);
        }
      }
      
      starter_.identifier = configValue.getString("id", null);
      starter_.useForOpen = configValue.getBoolean(
          "useForOpen", true);
      // Both branches force false when useForOpen is true. With useForOpen=true and
      // waitUntilFinished=true stored, the result is true && false, which is false. With
      // useForOpen=false, the stored value is used and defaults to true. This keeps the same
      // exclusivity that the two setters enforce.
      starter_.waitUntilFinished =
            configValue.getBoolean(
              "waitUntilFinished",
              !starter_.useForOpen // waiting implies not open
              )
          && !starter_.useForOpen;
      // Called even for a missing key, so every parsed action gets a predicate and an absent
      // pattern becomes "*".
      starter_.setFilePattern(
          configValue.getString("filePattern", null));
      
      // A missing key leaves targetKind at its BOTH default. This mirrors writeTo, which writes
      // null for BOTH.
      Boolean forFiles = ConfigIO.readBoolean("forFilesNotDirectories", configValue);
      if (forFiles!=null) {
        starter_.setTargetKind(forFiles ? FileKind.FILE : FileKind.DIR);
      }
      
      starter_.setRefsOnly(
          ConfigIO.readBoolean("forRefsNotShas", configValue));
      
      starter_.setRequiresConfirmation(
          configValue.getBoolean("requiresConfirmation", false));
      starter_.setConfirmationMessage(
          configValue.getString("confirmationMessage", null));
      
      return starter_;
    }
  };
  
  @Nullable
  private String identifier;
  
  private String name;
  private String filePattern;
  
  @NotNull
  private FileKind targetKind = FileKind.BOTH;
  
  @Nullable
  private Boolean refsOnly;
  
  private FileStarter fileStarter;
  
  /**
   * Derived from filePattern by setFilePattern and never set anywhere else. It stays null until
   * that method runs, and matches then rejects every name.
   */
  private transient Predicate filePredicate;
  
  private boolean useForOpen;
  private boolean waitUntilFinished;
  
  @Nullable
  private Shortcut keystroke;
  
  private boolean requiresConfirmation;
  @Nullable
  private String confirmationMessage;
  
  /**
   * Replaces the default file-path arguments of the lazily created starter with the given ones. No
   * file pattern is set, so matches returns false for the result until setFilePattern is called.
   */
  public static ExternalFileAction create(
      String identifier,
      String name,
      String executable,
      String arguments) {
    ExternalFileAction result = new ExternalFileAction();
    result.setIdentifier(identifier);
    result.setName(name);
    result.getFileStarter().setExecutable(executable);
    result.getFileStarter().setArguments(arguments);
    return result;
  }
  
  /**
   * Builds an open-only action for files of any name, with a platform-specific opener chosen by
   * initOpenCommand.
   */
  public static ExternalFileAction createOpenFileAction() {
    ExternalFileAction result = new ExternalFileAction();
    result.setName("Open File");
    result.setIdentifier("openFile");
    
    result.setWaitUntilFinished(false);
    result.setUseForOpen(true);
    
    result.setFilePattern("*");
    result.setTargetKind(FileKind.FILE);
    
    result.initOpenCommand();
    
    return result;
  }
  
  @Override
  public String toString() {
    return getFileStarter().toString();
  }
  
  public void writeTo(ConfigValue configValue) {
    ConfigIO.writeString("id", identifier, configValue);
    configValue.putString("name", name);
    Shortcut.write("keystroke", keystroke, configValue);
    // Calling getFileStarter here creates the default starter if none exists, so a starter section
    // is always written.
    getFileStarter().write(
        configValue.getChild("fileStarter"));
    configValue.putBoolean("useForOpen", useForOpen);
    configValue.putBoolean("waitUntilFinished", waitUntilFinished);
    ConfigIO.writeString("filePattern", filePattern, configValue);
    // FILE is written as true, DIR as false and BOTH as null, which PARSER reads back into the
    // same kind.
    ConfigIO.writeBoolean("forFilesNotDirectories",
        targetKind==FileKind.FILE
          ? Boolean.TRUE
          : targetKind==FileKind.DIR
            ? Boolean.FALSE : null,
        configValue);
    ConfigIO.writeBoolean("forRefsNotShas",
        refsOnly, configValue);
    // Uses false as the default, the same default PARSER applies when the key is absent.
    ConfigIO.writeBooleanUnlessDefault("requiresConfirmation",
        requiresConfirmation, false, configValue);
    ConfigIO.writeString("confirmationMessage",
        confirmationMessage, configValue);
  }
  
  public @Nullable String getIdentifier() {
    return identifier;
  }
  
  public void setIdentifier(@NotNull String identifier_) {
    this.identifier = identifier_;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name_) {
    this.name = name_;
  }
  
  public @Nullable Shortcut getKeystroke() {
    return keystroke;
  }
  
  public void setKeystroke(@Nullable Shortcut keystroke_) {
    this.keystroke = keystroke_;
  }
  
  public String getFilePattern() {
    return filePattern;
  }
  
  /**
   * A null pattern becomes "*". The predicate is rebuilt from the normalized pattern with ',' as
   * separator, and matches normalizes names the same way before testing them.
   */
  public ExternalFileAction setFilePattern(@Nullable String filePattern_) {
    if (filePattern_==null) {
      filePattern_ = "*";
    }
    
    this.filePattern = filePattern_;
    this.filePredicate = new PatternPredicate(FileNameUtil.normalize(filePattern_), ',');
    
    return this;
  }
  
  /**
   * Created lazily with the file-path placeholder as its only arguments. Any call through this
   * getter, including the is...Related checks, therefore leaves a starter in place.
   */
  public FileStarter getFileStarter() {
    if (fileStarter==null) {
      fileStarter = new FileStarter();
      fileStarter.setArguments(FILE_PATH.getPlaceholder());
    }
    
    return fileStarter;
  }
  
  public @NotNull FileKind getTargetKind() {
    return targetKind;
  }
  
  public ExternalFileAction setTargetKind(@NotNull FileKind targetKind) {
    this.targetKind = targetKind;
    return this;
  }
  
  public @Nullable Boolean getRefsOnly() {
    return refsOnly;
  }
  
  public ExternalFileAction setRefsOnly(@Nullable Boolean onlyRefs) {
    this.refsOnly = onlyRefs;
    return this;
  }
  
  /**
   * Because each setter clears the other flag, this normally equals useForOpen. The explicit check
   * still guards against both flags being true.
   */
  public boolean isUseForOpenOnly() {
    return useForOpen && !waitUntilFinished;
  }
  
  /**
   * Enabling open clears waiting. Disabling it leaves waitUntilFinished unchanged, so both flags
   * can end up false.
   */
  public ExternalFileAction setUseForOpen(boolean useForOpen) {
    this.useForOpen = useForOpen;
    if (useForOpen) {
      waitUntilFinished = false;
    }
    
    return this;
  }
  
  public boolean isWaitUntilFinished() {
    return waitUntilFinished;
  }
  
  /**
   * Mirror of setUseForOpen: enabling waiting turns off open-use, and disabling it changes nothing
   * else.
   */
  public ExternalFileAction setWaitUntilFinished(boolean waitUntilFinished) {
    this.waitUntilFinished = waitUntilFinished;
    if (waitUntilFinished) {
      useForOpen = false;
    }
    
    return this;
  }
  
  public boolean isRequiresConfirmation() {
    return requiresConfirmation;
  }
  
  public ExternalFileAction setRequiresConfirmation(boolean requiresConfirmation) {
    this.requiresConfirmation = requiresConfirmation;
    return this;
  }
  
  public @Nullable String getConfirmationMessage() {
    return confirmationMessage;
  }
  
  public ExternalFileAction setConfirmationMessage(@Nullable String message) {
    this.confirmationMessage = message;
    return this;
  }
  
  /**
   * Reads the fileStarter field directly rather than through getFileStarter, so an action that
   * never created a starter does not match. For targetKind DIR, mustBeFile=false gives true and
   * mustBeFile=true gives false. BOTH accepts either.
   */
  public boolean matches(String fileName, boolean mustBeFile) {
    if (filePredicate==null) {
      return false;
    }
    
    String file = FileNameUtil.normalize(fileName);
    
    if (!filePredicate.test(file)) {
      return false;
    }
    
    if (fileStarter==null) {
      return false;
    }
    
    if (targetKind==FileKind.BOTH) {
      return true;
    } else {
      return mustBeFile
        ? targetKind==FileKind.FILE
        : targetKind==FileKind.DIR;
    }
  }
  
  /**
   * Open actions get a leading star, for example name "Open File" becomes "*Open File".
   */
  public String getLabel() {
    StringBuilder result = new StringBuilder();
    
    if (useForOpen) {
      result.append("*");
    }
    result.append(name);
    
    return result.toString();
  }
  
  /**
   * File relation is checked before commit relation. Examples: pattern "*.txt" with FILE gives
   * "*.txt files", and "*" with BOTH gives "All files/directories". A commit action with refsOnly
   * null gives "Refs/Commits". Anything else gives an empty string.
   */
  public String getDescription() {
    if (isFileRelated()) {
      StringBuilder result = new StringBuilder();
      
      if ("*".equals(filePattern)) {
        result.append("All");
      } else {
        result.append(filePattern);
      }
      if (targetKind!=FileKind.BOTH) {
        result.append(' ');
        result.append(targetKind==FileKind.FILE
            ? "files"
            : "directories");
      } else {
        result.append(" files/directories");
      }
      
      return result.toString();
    } else if (isCommitRelated(true, true)) {
      if (refsOnly==null) {
        return "Refs/Commits";
      }
      return refsOnly
          ? "Refs"
          : "Commits";
    }
    
    return "";
  }
  
  /**
   * Requires a file-related template, so a commit-only action allows neither files nor
   * directories, whatever its targetKind.
   */
  public boolean allowsDirectories() {
    return targetKind!=FileKind.FILE && isFileRelated();
  }
  
  public boolean allowsFiles() {
    return targetKind!=FileKind.DIR && isFileRelated();
  }
  
  public boolean isFileRelated() {
    Set parametersUsed = getFileStarter().getVariables();
    
    return parametersUsed.contains(FILE_PATH.getPlaceholder())
      || parametersUsed.contains(FILE_NAME.getPlaceholder())
      || parametersUsed.contains(FILE_URI.getPlaceholder())
      || parametersUsed.contains(ENCODING.getPlaceholder())
      || parametersUsed.contains(SELECTION_FILE.getPlaceholder());
  }
  
  public boolean isRepositoryRelated() {
    Set parametersUsed = getFileStarter().getVariables();
    
    return parametersUsed.contains(REPOSITORY_ROOT_PATH.getPlaceholder())
        || parametersUsed.contains(REMOTE_URL.getPlaceholder());
  }
  
  /**
   * Requires the first commit placeholder. Then (true,true) accepts any commit action,
   * (true,false) only those without the second commit, (false,true) only those with both commits,
   * and (false,false) never.
   */
  public boolean isCommitRelated(boolean allowSingle, boolean allowBoth) {
    Set used = getFileStarter().getVariables();
    
    if (!used.contains(COMMIT.getPlaceholder())) {
      return false;
    }
    
    boolean hasBoth = used.contains(COMMIT2.getPlaceholder());
    
    if (allowSingle) {
      if (allowBoth) {
        return true;
      } else {
        return !hasBoth;
      }
    } else {
      if (allowBoth) {
        return hasBoth;
      } else {
        return false;
      }
    }
  }
  
  /**
   * Windows uses open.exe under the tool directory placeholder, and macOS passes the path to
   * /usr/bin/open. Other systems call gio with an "open" subcommand in front of the path.
   */
  private void initOpenCommand() {
    FileStarter fileStarter_ = getFileStarter();
    if (Platform.isWindows()) {
      fileStarter_.setExecutable(
          ExternalToolRegistry.NORTEREX_DIR_TOOL_KEY.getPlaceholder() + "\\bin\\open.exe");
      fileStarter_.setArguments(FILE_PATH.getPlaceholder());
    } else if (Platform.isMac()) {
      fileStarter_.setExecutable("/usr/bin/open");
      fileStarter_.setArguments(FILE_PATH.getPlaceholder());
    } else {
      fileStarter_.setExecutable("/usr/bin/gio");
      fileStarter_.setArguments("open " + FILE_PATH.getPlaceholder());
    }
  }
}
