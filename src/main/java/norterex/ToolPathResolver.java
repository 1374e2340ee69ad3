package norterex;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves variable names for command resolution.
 */
class ToolPathResolver implements Function {

	private final Map toolMap;
	private final Collection visibleEntries;
	final ToolVariableSource placement;

	ToolPathResolver(ToolVariableSource placement) {

		this.placement = placement;
		toolMap = this.placement.getVariables();
		visibleEntries = ExternalFileAction.getAllTargets();
	}

	@Nullable
	public String resolveTool(@NotNull String key) {
		if (key == null) {
			reportNullArgument(0);
		}

		String directValue = (String) toolMap.get(key);
		if (directValue != null) {
			return directValue;
		}
		for (ToolKey target : (Collection<ToolKey>) visibleEntries) {
			if (target.getName().equals(key)) {
				return key;
			}
		}
		return null;
	}

	@Override
	@Nullable
	public Object apply(@NotNull Object key) {
		return resolveTool((String) key);
	}

	private static void reportNullArgument(int i) {
		throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
	}
}
