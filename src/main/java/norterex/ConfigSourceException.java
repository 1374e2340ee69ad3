/*
 * Builds configuration errors through static factories. Some factories format a source name, an
 * optional line and a message into one text, and one carries a separate reason for display. The
 * constructors are private, so every instance comes from a factory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigSourceException extends ConfigException {
  public static ConfigSourceException create(
    @NotNull String sourceOfError,
    @Nullable Integer lineNumber,
    @NotNull String message
  ) {
    return new ConfigSourceException(formatMessage(sourceOfError, lineNumber, message));
  }

  public static ConfigSourceException createFromException(
    @NotNull String sourceOfError,
    @Nullable Integer lineNumber,
    @NotNull Throwable ex
  ) {
     return new ConfigSourceException(formatMessage(sourceOfError, lineNumber, ex.getMessage()), ex);
  }

  public static ConfigSourceException createWithReason(@NotNull String message, @NotNull String reason) {
    return new ConfigSourceException(message, reason);
  }

  public static ConfigSourceException wrap(@NotNull Throwable e) {
    return new ConfigSourceException(e.getMessage(), e);
  }

  private ConfigSourceException(String message, Throwable ex) {
    super(message, ex);
  }

  private ConfigSourceException(String message) {
    super(message);
  }

  private ConfigSourceException(String message, String solution) {
    super(message, solution);
  }

  private static @NotNull String formatMessage(
    @NotNull String sourceOfError,
    @Nullable Integer lineNumber,
    @Nullable String message
  ) {
    final String lineText = lineNumber == null ?
      "" :
      ", line " + lineNumber;

    final String messageText = message == null ?
      "" :
      ": " + message;

    return "Error in " + sourceOfError + lineText + messageText;
  }
}
