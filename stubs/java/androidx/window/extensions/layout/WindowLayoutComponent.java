/*
 * Stand-in for the device's window extensions (androidx.window.extensions), which a device supplies
 * and no registry here serves: only the members this app calls.
 */
package androidx.window.extensions.layout;

import android.app.Activity;

import java.util.function.Consumer;

/** Reports the window layout (folds, hinges) of activities */
public interface WindowLayoutComponent {
    void addWindowLayoutInfoListener(Activity activity, Consumer<WindowLayoutInfo> consumer);

    void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer);
}
