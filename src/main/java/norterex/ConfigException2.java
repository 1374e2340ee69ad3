package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigException2 extends ConfigException {
  public static ConfigException2 create(
    @NotNull String sourceOfError,
    @Nullable Integer lineNumber,
    @NotNull String message
  ) {
    return new ConfigException2(formatMessage(sourceOfError, lineNumber, message));
  }

  public static ConfigException2 createFromException(
    @NotNull String sourceOfError,
    @Nullable Integer lineNumber,
    @NotNull Throwable ex
  ) {
     return new ConfigException2(formatMessage(sourceOfError, lineNumber, ex.getMessage()), ex);
  }

  /**
   * The reason is passed to the superclass as the solution text.
   */
  public static ConfigException2 createWithReason(@NotNull String message, @NotNull String reason) {
    return new ConfigException2(message, reason);
  }

  public static ConfigException2 wrap(@NotNull Throwable e) {
    // The message is whatever e reports, which may be null.
    return new ConfigException2(e.getMessage(), e);
  }

  private ConfigException2(String message, Throwable ex) {
    super(message, ex);
  }

  private ConfigException2(String message) {
    super(message);
  }

  private ConfigException2(String message, String solution) {
    super(message, solution);
  }

  /**
   * For example, source "/x/config", line 3 and message "bad" gives "Error in /x/config, line 3:
   * bad". A null line or null message leaves its part out.
   */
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

    return "Error in " + sourceOfError.toString() + lineText + messageText;
  }
}
