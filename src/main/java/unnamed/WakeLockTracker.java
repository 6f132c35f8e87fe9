/*
 * Singleton exposing one static WeakHashMap from wake locks to tag strings; an entry drops once
 * its wake lock is otherwise unreachable, and the getter returns the map itself.
 */
package unnamed;

import android.os.PowerManager;

import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public final class WakeLockTracker {
    @NotNull
    public static final WakeLockTracker INSTANCE = new WakeLockTracker();
    @NotNull
    public static final WeakHashMap<PowerManager.WakeLock, String> wakeLockTags = new WeakHashMap<>();

    @NotNull
    public final WeakHashMap<PowerManager.WakeLock, String> getWakeLockTags() {
        return wakeLockTags;
    }
}
