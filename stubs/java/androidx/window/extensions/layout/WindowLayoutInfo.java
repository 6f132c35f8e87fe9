/*
 * Stand-in for the device's window extensions (androidx.window.extensions), which a device supplies
 * and no registry here serves: only the members this app calls.
 */
package androidx.window.extensions.layout;

/** The layout (folds, hinges) of one window, as the device reports it */
public class WindowLayoutInfo {
}
