/*
 * Stand-in for the FloatingX floating-window library (com.petterp.floatingx), which no registry here
 * serves: only the members this app calls. Written from the app's calls.
 */
package com.petterp.floatingx.assist;

/** How a floating window answers touches */
public enum FxDisplayMode {
    /** Dragged and clicked */
    Normal,
    /** Clicked only, never dragged */
    ClickOnly
}
