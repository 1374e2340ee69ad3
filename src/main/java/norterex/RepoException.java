package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A repository operation failed; it may carry a solution text that tells the user what to do.
 */
public class RepoException extends Exception {
    @Nullable
    private final String solution;

    public RepoException(String message) {
        this(message, (String) null);
    }

    public RepoException(Throwable cause) {
        super(cause);
        this.solution = null;
    }

    public RepoException(String message, Throwable cause) {
        super(message, cause);
        this.solution = null;
    }

    public RepoException(String message, @Nullable String solution) {
        super(message);
        this.solution = solution;
    }

    @Nullable
    public String getSolution() {
        return solution;
    }
}
