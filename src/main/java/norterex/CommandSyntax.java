/*
 * Splits an argument line into arguments in one pass over its characters, tracking whether a
 * double quote is open; getDefault hands out one instance, and split keeps its state in locals,
 * not fields.
 */
package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * How a tool's argument line splits into arguments: at blanks, except within double quotes.
 */
public final class CommandSyntax {

    private static final CommandSyntax DEFAULT = new CommandSyntax();

    private CommandSyntax() {
    }

    @NotNull
    public static CommandSyntax getDefault() {
        return DEFAULT;
    }

    /**
     * The arguments without their quotes.
     *
     * @throws ParseException if a quote is not closed
     */
    @NotNull
    public List<String> split(@NotNull String line) throws ParseException {
        final List<String> arguments = new ArrayList<>();
        final StringBuilder argument = new StringBuilder();
        boolean inArgument = false;
        // Index of the open quote, or -1 when none is open; it is kept as an index so the error
        // can report where the quote began.
        int quote = -1;
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            if (c == '"') {
                // A quote toggles quoting and marks an argument even if nothing follows, so ""
                // yields an empty argument, and quotes within a word join it, as x"y z" gives xy
                // z.
                quote = quote < 0 ? i : -1;
                inArgument = true;
            } else if (Character.isWhitespace(c) && quote < 0) {
                if (inArgument) {
                    arguments.add(argument.toString());
                    argument.setLength(0);
                    inArgument = false;
                }
            } else {
                argument.append(c);
                inArgument = true;
            }
        }
        if (quote >= 0) {
            // The message counts positions from 1 and the error offset from 0: for a"b the quote
            // at index 1 is reported as position 2.
            throw new ParseException("The quote at position " + (quote + 1) + " is not closed", quote);
        }
        if (inArgument) {
            arguments.add(argument.toString());
        }
        return arguments;
    }
}
