/*
 * Pairs a parsed config file state with the fingerprint it was read under, so a chain refresh can
 * reuse the state while the file is unchanged.
 */
package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

class CachedState {
  @NotNull public final NativeConfigFileState state;
  @NotNull public final BigInteger fingerprint;

  public CachedState(@NotNull NativeConfigFileState state, @NotNull BigInteger fingerprint) {
    this.state = state;
    this.fingerprint = fingerprint;
  }
}
