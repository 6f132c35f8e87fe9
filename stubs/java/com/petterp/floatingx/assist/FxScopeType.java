/*
 * Stand-in for the FloatingX floating-window library (com.petterp.floatingx), which no registry here
 * serves: only the members this app calls. Written from the app's calls.
 */
package com.petterp.floatingx.assist;

/** Where a floating window lives */
public enum FxScopeType {
    /** Over every activity of the app */
    APP
}
