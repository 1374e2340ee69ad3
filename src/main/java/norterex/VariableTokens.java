package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The ${name} tokens by which tool commands, arguments and messages use variables.
 */
public final class VariableTokens {

    private VariableTokens() {
    }

    /**
     * The tokens of the text in their order, e.g. [${filePath}, ${commit}].
     *
     * @throws ParseException if a "${" is not closed
     */
    @NotNull
    public static List<String> parse(@NotNull String text) throws ParseException {
        final List<String> tokens = new ArrayList<>();
        for (int start = text.indexOf("${"); start >= 0; start = text.indexOf("${", start)) {
            final int end = text.indexOf('}', start);
            if (end < 0) {
                throw new ParseException("'${' without '}' at position " + (start + 1), start);
            }
            tokens.add(text.substring(start, end + 1));
            start = end + 1;
        }
        return tokens;
    }

    @NotNull
    public static String toToken(@NotNull String key) {
        return "${" + key + "}";
    }
}
