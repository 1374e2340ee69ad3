package norterex;

import java.io.IOException;

/**
 * Reading a repository, its config or attributes, or running a command for it failed.
 */
public class GitException extends IOException {
    public GitException(String message) {
        super(message);
    }

    public GitException(String message, Throwable cause) {
        super(message, cause);
    }
}
