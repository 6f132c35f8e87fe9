/*
 * Stand-in for the FloatingX floating-window library (com.petterp.floatingx), which no registry here
 * serves: only the members this app calls. Written from the app's calls.
 */
package com.petterp.floatingx.assist;

import android.view.Gravity;

/** Where a floating window starts on the screen */
public enum FxGravity {
    /**
     * FloatingX has more places than this one.
     */
    RIGHT_OR_TOP(Gravity.TOP | Gravity.END);

    /** The android.view.Gravity flags of this place */
    public final int value;

    FxGravity(int value) {
        this.value = value;
    }
}
