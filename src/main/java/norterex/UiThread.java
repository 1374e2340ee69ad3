package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Hands work to the UI thread of the program's display; once that display is disposed, work for
 * it is dropped.
 */
public final class UiThread {
    /**
     * The latest runnable per key that asyncExecFor has not run yet.
     */
    private static final Map<Object, Runnable> pending = new HashMap<>();
    private static volatile Display display;

    private UiThread() {
    }

    public static void setDisplay(@NotNull Display display) {
        UiThread.display = display;
    }

    public static void asyncExec(@NotNull Runnable runnable) {
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    public static void syncExec(@NotNull Runnable runnable) {
        display.syncExec(runnable);
    }

    /**
     * Like asyncExec, but runnables given for the same key before the UI thread got to the first
     * one are folded: only the latest of them runs.
     */
    public static void asyncExecFor(@NotNull Runnable runnable, @NotNull Object key) {
        synchronized (pending) {
            if (pending.put(key, runnable) != null) {
                return;
            }
        }
        asyncExec(() -> {
            Runnable latest;
            synchronized (pending) {
                latest = pending.remove(key);
            }
            latest.run();
        });
    }

    public static void checkUiThread() {
        Check.isTrue(Display.getCurrent() != null);
    }
}
