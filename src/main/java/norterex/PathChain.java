package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * A null-safe chain of lookups: once a step gives null, every later step gives null.
 */
final class PathChain<T> {
    @Nullable
    private final T value;

    private PathChain(@Nullable T value) {
        this.value = value;
    }

    static <T> PathChain<T> of(@Nullable T value) {
        return new PathChain<>(value);
    }

    <R> PathChain<R> map(Function<? super T, ? extends R> step) {
        return new PathChain<>(value == null ? null : step.apply(value));
    }

    @Nullable
    T get() {
        return value;
    }
}
