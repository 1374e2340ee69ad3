/*
 * Resolves variable names for tool commands as a Function. A value from the placement's variable
 * map wins, and a name of one of the known targets resolves to itself. Anything else yields null.
 * The variable map and target collection are fetched once at construction.
 */
package norterex;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ToolPathResolver implements Function {

	private final Map variables;
	private final Collection allTargets;
	final ToolVariableSource placement;

	ToolPathResolver(ToolVariableSource placement) {

		this.placement = placement;
		variables = this.placement.getVariables();
		allTargets = ExternalFileAction.getAllTargets();
	}

	@Nullable
	public String resolveTool(@NotNull String key) {
		if (key == null) {
			reportNullArgument(0);
		}

		String directValue = (String) variables.get(key);
		if (directValue != null) {
			return directValue;
		}
		for (ToolKey target : (Collection<ToolKey>) allTargets) {
			if (target.getName().equals(key)) {
				// A target name resolves to the key unchanged, not to a value.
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
