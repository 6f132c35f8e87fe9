/*
 * Stand-in for the FloatingX floating-window library (com.petterp.floatingx), which no registry here
 * serves: only the members this app calls. Written from the app's calls.
 */
package com.petterp.floatingx.imp.system;

import unnamed.FxContextProvider;
import unnamed.FxControlHelper;

/** Shows a floating window over the app, for the helper's settings and the control's context */
public class FxSystemPlatformProvider {
    public final FxControlHelper helper;
    public final FxContextProvider control;

    /**
     * Only keeps both arguments; FloatingX's provider also shows the window.
     */
    public FxSystemPlatformProvider(FxControlHelper helper, FxContextProvider control) {
        this.helper = helper;
        this.control = control;
    }
}
