/*
 * Stand-in for the AutoSize library (me.jessyan.autosize), which no registry here serves: only the
 * members this app calls. Written from the app's calls.
 */
package me.jessyan.autosize;

import android.content.res.Resources;

/** Applies the adapted density to resources that no page owns (a dialog's, say) */
public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSize.convert(resources);
    }
}
