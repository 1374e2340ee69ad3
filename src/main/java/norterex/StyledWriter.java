/*
 * Keeps two parallel lists, so that colors.get(i) styles texts.get(i). toString joins the texts
 * with no separator and ignores the colours.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects a row's text in runs, each with its colour.
 */
public final class StyledWriter {
    final List<String> texts = new ArrayList<>();
    final List<TextColor> colors = new ArrayList<>();

    public void append(@NotNull String text) {
        append(text, TextColor.NORMAL);
    }

    public void append(@NotNull String text, @NotNull TextColor color) {
        texts.add(text);
        colors.add(color);
    }

    @Override
    public String toString() {
        return String.join("", texts);
    }
}
