package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The installation variables a tool command may use (git, gitDir, norteRexDir) with their values
 * on this machine; a variable whose value was not found is absent.
 */
public final class ToolVariableSource {
    public static final ToolVariableSource DEFAULT = new ToolVariableSource(findInstallations());

    @NotNull
    private final Map<String, String> variables;

    public ToolVariableSource(@NotNull Map<String, String> variables) {
        this.variables = Collections.unmodifiableMap(new LinkedHashMap<>(variables));
    }

    /**
     * Variable name to value.
     */
    @NotNull
    public Map<String, String> getVariables() {
        return variables;
    }

    @NotNull
    public List<ToolKey> getVariableKeys() {
        List<ToolKey> result = new ArrayList<>();
        for (ToolKey key : new ToolKey[] {ExternalToolRegistry.GIT_TOOL_KEY, ExternalToolRegistry.GIT_DIR_TOOL_KEY, ExternalToolRegistry.NORTEREX_DIR_TOOL_KEY}) {
            if (variables.containsKey(key.getName())) {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * git is the first one on the PATH and gitDir the directory above its bin (or cmd) directory;
     * norteRexDir is the directory that holds the program's classes or jar.
     */
    private static Map<String, String> findInstallations() {
        Map<String, String> result = new LinkedHashMap<>();
        Path git = FileStarter.findOnPath(Platform.isWindows() ? "git.exe" : "git");
        if (git != null) {
            result.put("git", git.toString());
            Path gitDir = git.getParent().getParent();
            if (gitDir != null) {
                result.put("gitDir", gitDir.toString());
            }
        }
        Path norteRexDir = findProgramDir();
        if (norteRexDir != null) {
            result.put("norteRexDir", norteRexDir.toString());
        }
        return result;
    }

    @Nullable
    private static Path findProgramDir() {
        try {
            return Paths.get(ToolVariableSource.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        } catch (Exception e) {
            return null;
        }
    }
}
