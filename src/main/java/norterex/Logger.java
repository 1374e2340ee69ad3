/*
 * Forwards each call to the wrapped slf4j logger at the matching level; log writes at info level,
 * and error with only a Throwable logs the throwable's message together with its stack trace.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The program's logger: a thin layer over slf4j that also logs a bare Throwable.
 */
public final class Logger {
    private final org.slf4j.Logger delegate;

    Logger(@NotNull org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    public void debug(String message) {
        delegate.debug(message);
    }

    public void debug(String message, Throwable thrown) {
        delegate.debug(message, thrown);
    }

    public void info(String message) {
        delegate.info(message);
    }

    public void log(String message) {
        delegate.info(message);
    }

    public void warn(String message) {
        delegate.warn(message);
    }

    public void error(String message) {
        delegate.error(message);
    }

    /**
     * String.valueOf turns a missing message into the text "null", so a Throwable without a
     * message still logs a non-null text.
     */
    public void error(@NotNull Throwable thrown) {
        delegate.error(String.valueOf(thrown.getMessage()), thrown);
    }
}
