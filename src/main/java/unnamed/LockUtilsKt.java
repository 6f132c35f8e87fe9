/*
 * Runs a caller-supplied action while holding the monitor of a given lock object, and returns the
 * action's result.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.InternalCoroutinesApi;

import org.jetbrains.annotations.NotNull;

public final class LockUtilsKt {

    // Intentionally does nothing.
    @InternalCoroutinesApi
    public static void noOp() {}

    @InternalCoroutinesApi
    public static final <T> T withLock(@NotNull Object lock, @NotNull Function0<? extends T> action) {
        // The monitor is released when the block exits, including when the action throws.
        synchronized (lock) {
            return action.invoke();
        }
    }
}
