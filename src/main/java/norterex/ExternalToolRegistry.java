/*
 * Keeps the list of external tool actions in the "tools" node of a settings store and merges
 * platform-specific default tools into it. refreshTools passes the defaults from defaultTools
 * through collectTools and addUniqueTool, which insert each missing default into the live list
 * next to its predecessor default. It then drops obsolete entries and writes the list back with
 * persist. updateTools replaces the list and records identifiers the user removed under
 * "manuallyDeletedIds". refreshTools passes that set as exclusions, so removed defaults stay
 * removed. Both mutations run inside store.runInTransaction, and the static loadTools and
 * saveTools read and write the same "tools" section in a standalone file.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings store for external tools ({@link ExternalFileAction} / {@link ToolKey}) and their defaults.
 */
public final class ExternalToolRegistry extends SettingsStore {

	private static final Logger LOG = LoggerFactory.getLogger("sc.tools");

	public static final ToolKey GIT_TOOL_KEY;
	public static final ToolKey GIT_DIR_TOOL_KEY;
	public static final ToolKey NORTEREX_DIR_TOOL_KEY;

	private static final String GIT_BASH_PATH;
	private static final String GIT_BASH_CD_ARG;

	static {
		GIT_TOOL_KEY = new ToolKey("git", "Git Executable");
		GIT_DIR_TOOL_KEY = new ToolKey("gitDir", "Git Installation");
		NORTEREX_DIR_TOOL_KEY = new ToolKey("norteRexDir", "NorteRex Installation");

		// Built once in placeholder form with a backslash separator; only the Windows git shell
		// default in defaultTools uses it.
		GIT_BASH_PATH = GIT_DIR_TOOL_KEY.getPlaceholder() + "\\git-bash.exe";

		// Passes the selected path placeholder to the git shell through its --cd= option.
		GIT_BASH_CD_ARG = "--cd=" + ExternalFileAction.FILE_PATH.getPlaceholder();
	}

	/**
	 * Node the list is read from in the constructor and written back to by persist.
	 */
	private final ConfigNode toolsStore;
	/**
	 * Live list of ExternalFileAction entries; refreshTools, collectTools and updateTools change
	 * it in place, and nothing is stored until persist runs.
	 */
	private final List tools;
	/**
	 * Variable source used to resolve tool commands when refreshTools compares defaults with
	 * stored tools; setPlacement may replace it, and getPlacement throws if it was set to null.
	 */
	private ToolVariableSource placement = ToolVariableSource.DEFAULT;

	/**
	 * Each null check throws through reportNullArgument before the argument is used; the settings
	 * file is tools.yml inside settingsDir.
	 */
	public static ExternalToolRegistry create(@NotNull Path settingsDir, ConfigOptions configOptions, @NotNull Set listeners) {
		if (settingsDir == null) {
			reportNullArgument(0);
		}
		if (listeners == null) {
			reportNullArgument(1);
		}
		return new ExternalToolRegistry(settingsDir.resolve("tools.yml"), configOptions, listeners);
	}

	@NotNull
	public static List loadTools(@NotNull Path path) throws IOException {
		if (path == null) {
			reportNullArgument(2);
		}
		// A file without a top-level "tools" child is rejected with IOException instead of
		// yielding an empty list.
		ConfigNode toolsNode = ConfigFormats.load(path).child("tools");
		if (toolsNode == null) {
			throw new IOException("Unsupported file format.");
		}
		List tools = toolsNode.getList(ExternalFileAction.PARSER);
		if (tools == null) {
			reportNullArgument(3);
		}
		return tools;
	}

	public static void saveTools(@NotNull List tools, @NotNull Path path) {
		if (tools == null) {
			reportNullArgument(4);
		}
		if (path == null) {
			reportNullArgument(5);
		}
		// Writes the list under a "tools" section, the shape loadTools expects to read back.
		ConfigWriter writer = ConfigWriter.create();
		writer.section("tools").setList(tools, ExternalFileAction::writeTo);
		ConfigFormats.save(writer, path);
	}

	/**
	 * Builds a new list on each call: the open-file action first, then the entries for the current
	 * platform, and on Windows the git shell entry last. The order matters because collectTools
	 * inserts each default right after the default that precedes it here.
	 */
	public static List defaultTools(@NotNull Repository repository) {
		if (repository == null) {
			reportNullArgument(6);
		}

		List result = new ArrayList<>();
		result.add(ExternalFileAction.createOpenFileAction());

		String filePathArg = ExternalFileAction.FILE_PATH.getPlaceholder();
		String fileUriArg = ExternalFileAction.FILE_URI.getPlaceholder();
		String norteRexDirArg = NORTEREX_DIR_TOOL_KEY.getPlaceholder();

		if (Platform.isWindows()) {
			// The Windows entries are added without checking that their executables exist.
			result.add(ExternalFileAction.create("openInExplorer", "Open in Explorer", "explorer.exe", "/e, " + filePathArg).setUseForOpen(true).setFilePattern("*").setTargetKind(FileKind.DIR));
			result.add(ExternalFileAction.create("openInCmd", "Open in Terminal", "cmd.exe", "/c start pushd " + filePathArg).setUseForOpen(true).setFilePattern("*").setTargetKind(FileKind.DIR));
			result.add(ExternalFileAction.create("revealInExplorer", "Reveal in Explorer", "explorer.exe", "/select, " + filePathArg).setUseForOpen(true).setFilePattern("*").setTargetKind(FileKind.BOTH));
			result.add(ExternalFileAction.create("editInNotepad", "Edit", "notepad.exe", filePathArg).setUseForOpen(true).setFilePattern("*").setTargetKind(FileKind.FILE));
		} else if (Platform.isMac()) {
			result.add(ExternalFileAction.create("revealInFinder", "Reveal in Finder", "/usr/bin/open", "--reveal " + filePathArg).setWaitUntilFinished(true).setFilePattern("*").setTargetKind(FileKind.BOTH));
			// Stays null unless the terminal script exists as a regular file under the repository
			// root; only then does the script entry replace the generic Terminal entry.
			String openTerminalShPath = null;
			Path rootPath = repository.getRootPath();
			if (rootPath != null) {
				// Example: root /Apps/X.app gives /Apps/X.app/Contents/Resources/open-terminal.sh,
				// which relativize turns into Contents/Resources/open-terminal.sh after the
				// placeholder.
				Path path = rootPath.resolve("Contents/Resources/open-terminal.sh");
				if (Files.isRegularFile(path)) {
					// Stored relative to the NorteRex directory placeholder, so the command holds
					// no absolute install path.
					openTerminalShPath = norteRexDirArg + "/" + rootPath.relativize(path);
				}
			}
			if (openTerminalShPath != null) {
				result.add(ExternalFileAction.create("openInTerminalSh", "Open in Terminal", openTerminalShPath, filePathArg).setUseForOpen(true).setFilePattern("*").setTargetKind(FileKind.DIR));
			} else {
				result.add(ExternalFileAction.create("openInTerminal", "Open in Terminal", "/usr/bin/open", "-b com.apple.Terminal " + filePathArg).setUseForOpen(true).setFilePattern("*").setTargetKind(FileKind.DIR));
			}
			result.add(ExternalFileAction.create("editInTextEditor", "Edit", "/usr/bin/open", "-t " + filePathArg).setUseForOpen(true).setFilePattern("*").setTargetKind(FileKind.FILE));
		} else if (Platform.isLinux()) {
			// addExistingTool returns true once its executable is found, so the negated && chain
			// stops at the first file manager present. At most one reveal entry comes from this
			// list, and the D-Bus fallback is tried only when none of them is found.
			if (!addExistingTool("/usr/bin/dolphin", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("revealInDolphin", "Reveal in Dolphin", exe, "--select -- " + fileUriArg), FileKind.BOTH, result)
					&& !addExistingTool("/usr/bin/nemo", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("revealInNemo", "Reveal in Nemo", exe, fileUriArg), FileKind.BOTH, result)
					&& !addExistingTool("/usr/bin/dde-file-manager", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("revealInDde", "Reveal in Deepin File Manager", exe, "--show-item " + fileUriArg), FileKind.BOTH, result)
					&& !addExistingTool("/usr/bin/nautilus", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("revealInNautilus", "Reveal in Files (Nautilus)", exe, fileUriArg), FileKind.BOTH, result)
					&& !addExistingTool("/usr/bin/pcmanfm-qt", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("revealInPcmanfmQt", "Reveal in PCManFM-Qt", exe, fileUriArg), FileKind.BOTH, result)
					&& !addExistingTool("/usr/bin/pcmanfm", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("revealInPcmanfm", "Reveal in PCManFM", exe, fileUriArg), FileKind.BOTH, result)) {
				// Like the others, this fallback is added only if its executable exists, so Linux
				// may end up with no reveal entry at all.
				addExistingTool("/usr/bin/dbus-send", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("revealInDbusSend", "Reveal in File Manager", exe, "--type=method_call --dest=org.freedesktop.FileManager1 /org/freedesktop/FileManager1 org.freedesktop.FileManager1.ShowItems array:string:\"${fileUri}\" string:\"\""), FileKind.BOTH, result);
			}
			// The same first-found rule applies to terminals: at most one entry comes from this
			// list, and the generic launcher is tried only when none of them exists.
			if (!addExistingTool("/usr/bin/gnome-terminal", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("openGnomeTerminal", "Open Terminal", exe, "--working-directory " + filePathArg), FileKind.DIR, result)
					&& !addExistingTool("/usr/bin/mate-terminal", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("openMateTerminal", "Open Terminal", exe, "--working-directory " + filePathArg), FileKind.DIR, result)
					&& !addExistingTool("/usr/bin/xfce4-terminal", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("openXfceTerminal", "Open Terminal", exe, "--working-directory " + filePathArg), FileKind.DIR, result)
					&& !addExistingTool("/usr/bin/deepin-terminal", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("openDeepingTerminal", "Open Terminal", exe, "--working-directory " + filePathArg), FileKind.DIR, result)
					&& !addExistingTool("/usr/bin/io.elementary.terminal", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("openElementaryTerminal", "Open Terminal", exe, "--working-directory " + filePathArg), FileKind.DIR, result)
					&& !addExistingTool("/usr/bin/konsole", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("openKonsole", "Open Konsole", exe, "--workdir " + filePathArg), FileKind.DIR, result)) {
				addExistingTool("/usr/bin/exo-open", (Function<String, ExternalFileAction>) exe -> ExternalFileAction.create("openExoOpen", "Open Terminal", exe, "--launch TerminalEmulator --working-directory " + filePathArg), FileKind.DIR, result);
			}
		}

		if (Platform.isWindows()) {
			// Unlike the other defaults, this entry explicitly sets setWaitUntilFinished(false).
			result.add(ExternalFileAction.create("openGitShell", "Open in Git-Shell", GIT_BASH_PATH, GIT_BASH_CD_ARG).setWaitUntilFinished(false).setUseForOpen(true).setFilePattern("*").setTargetKind(FileKind.DIR));
		}

		return result;
	}

	/**
	 * Note that collectTools inserts the new tools into existingTools itself; the returned list
	 * holds only the tools that were inserted. No identifiers are excluded here.
	 */
	@NotNull
	public static List filterTools(@NotNull List tools, @NotNull List existingTools, ToolVariableSource placement) {
		if (tools == null) {
			reportNullArgument(7);
		}
		if (existingTools == null) {
			reportNullArgument(8);
		}
		// An empty exclusion set means no default is skipped because of its identifier.
		return collectTools(tools, existingTools, placement, Collections.emptySet());
	}

	private ExternalToolRegistry(Path path, ConfigOptions configOptions, Set listeners) {
		super(path, configOptions, listeners);
		toolsStore = store.getNode("tools");
		// Tools are parsed from the node once here; later changes go to this list and reach the
		// node only through persist.
		tools = toolsStore.getList(ExternalFileAction.PARSER);
		store.checkVersion("defaultsVersion");
	}

	public void setPlacement(ToolVariableSource toolVariables) {
		placement = toolVariables;
	}

	public List getTools() {
		// Unmodifiable view over the live list: callers see later refreshes and updates but cannot
		// change the list.
		return Collections.unmodifiableList(tools);
	}

	/**
	 * Replaces the tool list and keeps the set of user-deleted ids current, so refreshTools does
	 * not add those defaults back.
	 */
	public void updateTools(List updatedTools) {
		store.runInTransaction(
				() -> {
					Set deletedIds = (Set) SettingsValues.get("manuallyDeletedIds", new LinkedHashSet(), store);
					// determine deleted ids:
					Set removedIds = new LinkedHashSet<>();
					// removedIds starts as every id in the current list. Each id still present in
					// updatedTools is dropped from it and also cleared from the deleted set.
					// Example: current [a, b, c], updated [a, c, d], stored deleted {d, x}:
					// removedIds ends as {b}, and the deleted set becomes {x} and then {x, b}.
					// Entries without an identifier take no part.
					for (ExternalFileAction tool : (List<ExternalFileAction>) this.tools) {
						String id = tool.getIdentifier();
						if (id != null) {
							removedIds.add(id);
						}
					}
					for (ExternalFileAction updatedTool : (List<ExternalFileAction>) updatedTools) {
						String id = updatedTool.getIdentifier();
						if (id != null) {
							removedIds.remove(id);
							deletedIds.remove(id);
						}
					}
					deletedIds.addAll(removedIds);
					SetSorter.sort(tools, updatedTools);
					// persist writes the live list, so it has to follow the SetSorter call with
					// updatedTools; the deleted set is stored in the same transaction.
					persist();
					SettingsValues.put("manuallyDeletedIds", deletedIds, store);
					return null;
				}
		);
	}

	public void setTools(ItemList updatedTools) {
		updateTools(updatedTools);
	}

	@NotNull
	public ToolVariableSource getVariableSource() {
		return getPlacement();
	}

	@NotNull
	public ToolVariableSource getPlacement() {
		ToolVariableSource result = placement;
		// setPlacement accepts null; reading it back then throws IllegalStateException through
		// code 9.
		if (result == null) {
			reportNullArgument(9);
		}
		return result;
	}

	@Nullable
	public ExternalFileAction findTool(String commandId, boolean keyOnly) {
		// Normalizes once, then returns the first tool in list order that has isUseForOpenOnly set
		// and matches. Tools without that flag are never returned, and null means no match.
		String normalizedId = StringUtils.normalize(commandId);
		for (ExternalFileAction tool : (List<ExternalFileAction>) tools) {
			if (!tool.isUseForOpenOnly()) {
				continue;
			}
			if (tool.matches(normalizedId, keyOnly)) {
				return tool;
			}
		}
		return null;
	}

	public void refreshTools(@NotNull Repository repository) {
		if (repository == null) {
			reportNullArgument(10);
		}

		store.runInTransaction(
				() -> {
					// Ids the user removed through updateTools; collectTools skips defaults that
					// carry these ids.
					Set deletedIds = (Set) SettingsValues.get("manuallyDeletedIds", new HashSet(), store);
					boolean changed = false;
					// fill missing default values:
					List newEntries = collectTools(defaultTools(repository), tools, placement, deletedIds);
					if (!newEntries.isEmpty()) {
						// When the script-based terminal entry was just added, older copies
						// pointing to a script no longer on disk are removed; the new entry itself
						// is skipped by identity.
						if (Platform.isMac()) {
							ExternalFileAction terminalShEntry = null;
							for (ExternalFileAction entry : (List<ExternalFileAction>) newEntries) {
								if ("openInTerminalSh".equals(entry.getIdentifier())) {
									terminalShEntry = entry;
									break;
								}
							}

							if (terminalShEntry != null) {
								// remove broken duplicates on macOS...
								for (Iterator it = tools.iterator(); it.hasNext(); ) {
									ExternalFileAction otherEntry = (ExternalFileAction) it.next();
									if (otherEntry == terminalShEntry) {
										continue;
									}

									ToolCommand toolCommand = otherEntry.getFileStarter();
									String executableName = VariableExpander.expand(toolCommand.getExecutable());
									Path executablePath = PathParser.parse(executableName);
									// Every check must hold: the same id and name, an expanded
									// executable ending in the bundled script path, arguments
									// exactly "${filePath}", and an absolute path that does not
									// exist. A null parse result fails the check.
									if ("openInTerminalSh".equals(otherEntry.getIdentifier())
											&& otherEntry.getName().equals("Open in Terminal")
											&& executableName.endsWith(".app/Contents/Resources/open-terminal.sh")
											&& toolCommand.getArguments().equals("${filePath}")
											&& executablePath != null && executablePath.isAbsolute() && !Files.exists(executablePath)) {
										LOG.info("removing duplicate tool " + otherEntry);
										it.remove();
									}
								}
							}
						}
						// Any added default counts as a change, even if no duplicate was removed.
						changed = true;
					}

					// remove obsolete tools
					for (Iterator it = tools.iterator(); it.hasNext(); ) {
						ExternalFileAction tool = (ExternalFileAction) it.next();
						// isObsolete covers both identifier-less legacy entries and a fixed list
						// of retired identifiers.
						if (isObsolete(tool)) {
							LOG.info("removing obsolete tool " + tool);
							it.remove();
							changed = true;
						}
					}

					// Writing is skipped when nothing was added or removed.
					if (changed) {
						persist();
					}
					return null;
				}
		);
	}

	private void persist() {
		// Writes the whole live list back to the "tools" node; both callers run it inside a store
		// transaction.
		toolsStore.setList(tools, ExternalFileAction::writeTo);
	}

	/**
	 * True for an entry without an identifier whose name, confirmation message, expanded
	 * executable and arguments exactly match a legacy merge tool for the current platform. Also
	 * true for an entry whose identifier is in the fixed list below. A null identifier that fails
	 * the first test also fails the second.
	 */
	private static boolean isObsolete(ExternalFileAction tool) {
		String identifier = tool.getIdentifier();
		if (identifier == null) {
			if ("Fast-Forward Merge".equals(tool.getName())) {
				if ("Do you want to fast forward '${commit}' to its tracking branch?".equals(tool.getConfirmationMessage())) {
					String executable = VariableExpander.expand(tool.getFileStarter().getExecutable());
					String arguments = VariableExpander.expand(tool.getFileStarter().getArguments());
					if (Platform.isWindows() && "${gitDir}\\bin\\bash.exe".equals(executable) && "\"${norteRexDir}\\lib\\ff-merge.sh\" ${commit}".equals(arguments)) {
						return true;
					}
					if (Platform.isLinux() && "${norteRexDir}/lib/ff-merge.sh".equals(executable) && "${commit}".equals(arguments)) {
						return true;
					}
					if (Platform.isMac() && "${norteRexDir}/Contents/Resources/ff-merge.sh".equals(executable) && "${commit}".equals(arguments)) {
						return true;
					}
				}
			}
		}
		return Objects.equals(identifier, "fastForwardMerge")
				|| Objects.equals(identifier, "fastForwardMergeWin")
				|| Objects.equals(identifier, "gitVersion")
				|| Objects.equals(identifier, "gitLfsVersion")
				|| Objects.equals(identifier, "formatPatch")
				|| Objects.equals(identifier, "formatPatchWin")
				|| Objects.equals(identifier, "formatPatch1")
				|| Objects.equals(identifier, "formatPatch1Win");
	}

	@NotNull
	private static List collectTools(@NotNull List defaults, @NotNull List existing, ToolVariableSource placement, Set<String> excludeIds) {
		if (defaults == null) {
			reportNullArgument(11);
		}
		if (existing == null) {
			reportNullArgument(12);
		}
		// The candidate and every existing entry are resolved with this one resolver, so all
		// comparisons use the same variables.
		ToolPathResolver resolver = new ToolPathResolver(placement);
		List added = new ArrayList<>(defaults.size());
		String prevId = null;
		for (ExternalFileAction tool : (List<ExternalFileAction>) defaults) {
			if (!excludeIds.contains(tool.getIdentifier())) {
				if (addUniqueTool(tool, resolver, prevId, existing)) {
					added.add(tool);
				}
			}
			prevId = tool.getIdentifier();
		}
		if (added == null) {
			reportNullArgument(13);
		}
		return added;
	}

	/**
	 * Resolves the candidate's command; if that fails, the candidate is logged and not added. It
	 * is rejected when an existing entry resolves to the same command array or has the same
	 * identifier, and existing entries that fail to resolve are ignored. Otherwise it is inserted
	 * and true is returned.
	 */
	private static boolean addUniqueTool(ExternalFileAction candidate, Function resolver, @Nullable String insertAfterId, @NotNull List existing) {
		if (existing == null) {
			reportNullArgument(14);
		}
		String[] candidateCommand = null;
		try {
			candidateCommand = candidate.getFileStarter().resolve(resolver);
		} catch (IOException e) {
			LOG.warn("Failed to add tool " + candidate);
			return false;
		}

		String candidateId = candidate.getIdentifier();
		for (ExternalFileAction existingEntry : (List<ExternalFileAction>) existing) {
			String[] existingCommand = null;
			try {
				existingCommand = existingEntry.getFileStarter().resolve(resolver);
			} catch (IOException e) {
				continue;
			}
			if (Arrays.equals(candidateCommand, existingCommand)) {
				// A matching entry without an identifier adopts the candidate's, so later
				// identifier checks and deletion tracking see it.
				if (candidateId != null && existingEntry.getIdentifier() == null) {
					existingEntry.setIdentifier(candidateId);
				}
				return false;
			} else if (candidateId != null && candidateId.equals(existingEntry.getIdentifier())) {
				return false;
			}
		}

		// With no insertAfterId the candidate is appended. When the identifier is found, it goes
		// right after that entry. Example: existing [a, c], insertAfterId "a" gives index 1, so
		// the result is [a, candidate, c]. When it is not found, the candidate is appended too.
		int index = -1;
		boolean found = false;
		if (insertAfterId != null) {
			for (ExternalFileAction entry : (List<ExternalFileAction>) existing) {
				index++;
				if (insertAfterId.equals(entry.getIdentifier())) {
					// index already counts the matching entry; this second increment points just
					// past it.
					index++;
					found = true;
					break;
				}
			}
		}
		if (!found) {
			index = existing.size();
		}
		existing.add(index, candidate);
		return true;
	}

	/**
	 * Returns false without calling creator when filePath is not a regular file. Otherwise it
	 * builds the action with filePath as executable, marks it for open, lets it match every file,
	 * and appends it.
	 */
	private static boolean addExistingTool(String filePath, Function creator, FileKind targetKind, List tools) {
		if (!Files.isRegularFile(Paths.get(filePath))) {
			return false;
		}
		ExternalFileAction action = (ExternalFileAction) creator.apply(filePath);
		action.setUseForOpen(true).setFilePattern("*").setTargetKind(targetKind);
		tools.add(action);
		return true;
	}

	/**
	 * Codes 3, 9 and 13 report a null return value as IllegalStateException. All other codes give
	 * the zero-based parameter position in the message. For example, code 1 yields "2" for
	 * listeners in create, and code 14 yields "3" for existing in addUniqueTool.
	 */
	private static void reportNullArgument(int i) {
		String msg = "Argument %s for @NotNull parameter must not be null";
		switch (i) {
			case 3:
			case 9:
			case 13:
				msg = "@NotNull method must not return null";
				break;
		}
		// The return-value message has no %s, so those codes get an empty argument array.
		Object[] args = new Object[(i == 3 || i == 9 || i == 13) ? 0 : 1];
		switch (i) {
			case 13:
			case 3:
			case 9:
				throw new IllegalStateException(String.format(msg, args));
			default:
				switch (i) {
					case 1:
						args[0] = "2";
						break;
					case 5:
					case 8:
					case 12:
						args[0] = "1";
						break;
					case 14:
						args[0] = "3";
						break;
					default:
						args[0] = "0";
						break;
				}
				throw new IllegalArgumentException(String.format(msg, args));
		}
	}
}
