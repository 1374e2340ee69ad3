package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Small text helpers: environment variables in a text, and the checks of an e-mail address.
 */
public final class VariableExpander {
    private static final Pattern ENVIRONMENT_VARIABLE = Pattern.compile("%(\\w+)%|\\$(\\w+)");

    private VariableExpander() {
    }

    /**
     * Replaces each %NAME% or $NAME of a set environment variable by its value; the rest, tool
     * placeholders such as ${gitDir} included, stays as it is.
     */
    public static String expand(@Nullable String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = ENVIRONMENT_VARIABLE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = System.getenv(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * One '@' with text on both sides, and no blanks, '<' or '>'.
     */
    public static boolean isValidEmail(@Nullable String text) {
        return text != null && text.matches("[^@\\s<>]+@[^@\\s<>]+");
    }

    public static boolean contains(@Nullable String text, char c) {
        return text != null && text.indexOf(c) >= 0;
    }
}
