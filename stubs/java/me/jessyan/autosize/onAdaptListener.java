/*
 * Stand-in for the AutoSize library (me.jessyan.autosize), which no registry here serves: only the
 * members this app calls. Written from the app's calls.
 */
package me.jessyan.autosize;

import android.app.Activity;

/** Hears each density conversion that AutoSize makes for a page */
public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
