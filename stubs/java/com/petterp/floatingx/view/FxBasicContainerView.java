/*
 * Stand-in for the FloatingX floating-window library (com.petterp.floatingx), which no registry here
 * serves: only the members this app calls. Written from the app's calls.
 */
package com.petterp.floatingx.view;

import android.content.Context;
import android.widget.FrameLayout;

import unnamed.FloatingHelper;

/** The view that holds a floating window's content */
public abstract class FxBasicContainerView extends FrameLayout {
    protected FxBasicContainerView(Context context) {
        super(context);
    }

    /** The settings of the window this view shows */
    public abstract FloatingHelper getHelper();
}
