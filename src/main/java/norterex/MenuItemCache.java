package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Collects menu items, buttons and labels and, on commit, gives each one without a mnemonic the
 * first letter or digit of its text that no other collected widget uses yet.
 */
public final class MenuItemCache {

    private static final MenuItemCache INSTANCE = new MenuItemCache();

    private final List<Widget> widgets = new ArrayList<>();

    private MenuItemCache() {
    }

    @NotNull
    public static MenuItemCache create() {
        return new MenuItemCache();
    }

    /**
     * The cache shared by the menus.
     */
    @NotNull
    public static MenuItemCache getInstance() {
        return INSTANCE;
    }

    public void add(@NotNull Widget widget) {
        widgets.add(widget);
    }

    public void apply() {
        commit();
    }

    /**
     * Assigns the mnemonics and empties the cache. Mnemonics already set are kept.
     */
    public void commit() {
        final Set<Character> used = new HashSet<>();
        for (Widget widget : widgets) {
            final String text = getText(widget);
            final int index = mnemonicIndex(text);
            if (index >= 0) {
                used.add(Character.toLowerCase(text.charAt(index)));
            }
        }
        for (Widget widget : widgets) {
            final String text = getText(widget);
            if (widget.isDisposed() || mnemonicIndex(text) >= 0) {
                continue;
            }
            for (int i = 0; i < text.length(); i++) {
                final char c = text.charAt(i);
                if (c == '&') {
                    i++;
                } else if (Character.isLetterOrDigit(c) && used.add(Character.toLowerCase(c))) {
                    setText(widget, text.substring(0, i) + '&' + text.substring(i));
                    break;
                }
            }
        }
        widgets.clear();
    }

    /**
     * The index of the character after a single '&amp;', or -1; "&amp;&amp;" shows an '&amp;'.
     */
    private static int mnemonicIndex(String text) {
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '&') {
                if (text.charAt(i + 1) != '&') {
                    return i + 1;
                }
                i++;
            }
        }
        return -1;
    }

    private static String getText(Widget widget) {
        if (widget.isDisposed()) {
            return "";
        }
        return widget instanceof Item ? ((Item)widget).getText()
            : widget instanceof Button ? ((Button)widget).getText() : ((Label)widget).getText();
    }

    private static void setText(Widget widget, String text) {
        if (widget instanceof Item) {
            ((Item)widget).setText(text);
        } else if (widget instanceof Button) {
            ((Button)widget).setText(text);
        } else {
            ((Label)widget).setText(text);
        }
    }
}
