/*
 * Converts between an SWT accelerator int and its settings text, where modifier names come before
 * the key and are joined by '+'. Keys are either a single character or F1 to F15.
 */
package norterex;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A keyboard shortcut as an SWT accelerator (modifier keys plus one key), kept in the settings
 * as text such as "Ctrl+Shift+T" or "Alt+F5".
 */
public final class Shortcut {
    /**
     * These two arrays run in parallel by index, and their order sets the order of the names in
     * toString.
     */
    private static final int[] MODIFIERS = {SWT.CTRL, SWT.ALT, SWT.SHIFT, SWT.COMMAND};
    private static final String[] MODIFIER_NAMES = {"Ctrl", "Alt", "Shift", "Cmd"};

    private final int accelerator;

    public Shortcut(int accelerator) {
        this.accelerator = accelerator;
    }

    public int getAccelerator() {
        return accelerator;
    }

    /**
     * Null for a text that is no shortcut.
     */
    @Nullable
    public static Shortcut parse(@Nullable String text) {
        if (text == null) {
            return null;
        }
        // The last part is the key and the earlier parts are modifiers. "Ctrl+Shift+T" gives
        // CTRL|SHIFT|'T', while an unknown modifier name gives null.
        String[] parts = text.split("\\+");
        int result = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            int index = Arrays.asList(MODIFIER_NAMES).indexOf(parts[i]);
            if (index < 0) {
                return null;
            }
            result |= MODIFIERS[index];
        }
        String key = parts[parts.length - 1];
        if (key.matches("F([1-9]|1[0-5])")) {
            // Here + binds tighter than |, so "F5" gives result | (SWT.F1 + 4), which is SWT.F5.
            return new Shortcut(result | SWT.F1 + Integer.parseInt(key.substring(1)) - 1);
        }
        // A single character is kept as it is, with its case unchanged. An empty or longer key,
        // such as "" or "Home", gives null.
        return key.length() == 1 ? new Shortcut(result | key.charAt(0)) : null;
    }

    @Nullable
    static Shortcut read(@NotNull String key, @NotNull ConfigValue configValue) {
        return parse(configValue.getString(key, null));
    }

    static void write(@NotNull String key, @Nullable Shortcut shortcut, @NotNull ConfigValue configValue) {
        ConfigIO.writeString(key, shortcut != null ? shortcut.toString() : null, configValue);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < MODIFIERS.length; i++) {
            if ((accelerator & MODIFIERS[i]) != 0) {
                result.append(MODIFIER_NAMES[i]).append('+');
            }
        }
        // KEY_MASK drops the modifier bits. For example, ALT|F5 becomes "Alt+F5".
        int key = accelerator & SWT.KEY_MASK;
        return key >= SWT.F1 && key <= SWT.F15 ? result.append('F').append(key - SWT.F1 + 1).toString() : result.append((char) key).toString();
    }
}
