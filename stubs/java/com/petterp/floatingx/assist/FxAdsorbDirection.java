/*
 * Stand-in for the FloatingX floating-window library (com.petterp.floatingx), which no registry here
 * serves: only the members this app calls. Written from the app's calls.
 */
package com.petterp.floatingx.assist;

/** The screen edges a floating window snaps to after a drag */
public enum FxAdsorbDirection {
    LEFT_OR_RIGHT,
    TOP_OR_BOTTOM
}
