package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A variable a tool command may use: shown by its label, written in the command as ${name}.
 */
public class ToolKey {
    @NotNull
    private final String name;
    @NotNull
    private final String label;

    public ToolKey(@NotNull String name, @NotNull String label) {
        this.name = name;
        this.label = label;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    @NotNull
    public String getPlaceholder() {
        return "${" + name + "}";
    }
}
