/*
 * Builds the Details cell text for one external tool row by joining, with commas, its shortcut and
 * a phrase for each option it has turned on.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Table column that shows a tool's keyboard shortcut and options.
 */
final class ExternalToolDetailsColumn extends TextColumn {

    final ExternalToolsPage owner;

    ExternalToolDetailsColumn(@NotNull ExternalToolsPage owner, @NotNull String title) {
        super(title);
        this.owner = owner;
    }

    @Override
    public String getText(@NotNull Object object) {
        // Rows arrive as plain objects; each is cast to ExternalFileAction, so a row of another
        // type fails here.
        final ExternalFileAction tool = (ExternalFileAction)object;
        final List<String> details = new ArrayList<>();
        if (tool.getKeystroke() != null) {
            details.add(tool.getKeystroke().toString());
        }
        if (tool.isUseForOpenOnly()) {
            details.add("used by Open");
        }
        if (tool.isWaitUntilFinished()) {
            details.add("waits until finished");
        }
        if (tool.isRequiresConfirmation()) {
            details.add("asks for confirmation");
        }
        // Order is fixed: shortcut, Open, wait, confirmation; a tool with none set shows an empty
        // cell, and one with a shortcut and confirmation shows the shortcut followed by ", asks
        // for confirmation".
        return String.join(", ", details);
    }
}
