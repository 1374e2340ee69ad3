package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Tests names against globs ('*' any text, '?' one character) given as one text split at a
 * separator; a name that matches any of them passes.
 */
public final class PatternPredicate implements Predicate<String> {
    private final List<Pattern> patterns = new ArrayList<>();

    public PatternPredicate(@NotNull String globs, char separator) {
        for (String glob : globs.split(Pattern.quote(String.valueOf(separator)))) {
            glob = glob.trim();
            if (glob.isEmpty()) {
                continue;
            }
            StringBuilder regex = new StringBuilder();
            for (char c : glob.toCharArray()) {
                regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            patterns.add(Pattern.compile(regex.toString(), Pattern.DOTALL));
        }
    }

    @Override
    public boolean test(@NotNull String name) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }
}
