/*
 * Adapts ToolSource objects to ToolConverter. The label is the source's description, or an empty
 * string when that is null; the reference pairs the source's target with its key; and the path
 * comes from the target. The Object overrides cast and delegate, so an argument of another type
 * throws ClassCastException.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts {@link ToolSource} instances to {@link ToolReference}.
 */
public class ToolTargetAdapter implements ToolConverter {

	@NotNull
	public String getLabel(@NotNull ToolSource target) {
		if (target == null) {
			reportNullArgument(0);
		}
		String description = target.getDescription();
		return description != null ? description : "";
	}

	@NotNull
	public ToolReference getToolReference(@NotNull ToolSource target) {
		if (target == null) {
			reportNullArgument(1);
		}
		return new ToolReferenceImpl(target.getTarget(), target.getKey());
	}

	@Nullable
	public Path getToolPath(@NotNull ToolSource tool) {
		if (tool == null) {
			reportNullArgument(2);
		}
		// The result is whatever the target returns, which may be null.
		return tool.getTarget().getPath();
	}

	@Override
	@Nullable
	public Path getToolPath(@NotNull Object tool) {
		return getToolPath((ToolSource) tool);
	}

	@Override
	@NotNull
	public ToolReference getToolReference(@NotNull Object entry) {
		return getToolReference((ToolSource) entry);
	}

	@Override
	@NotNull
	public String getLabel(@NotNull Object entry) {
		return getLabel((ToolSource) entry);
	}

	private static void reportNullArgument(int index) {
		throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
	}
}
