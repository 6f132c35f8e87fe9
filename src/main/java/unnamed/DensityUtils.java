/*
 * Returns the densityDpi of the given Resources' current configuration, unchanged.
 */
package unnamed;

import android.content.res.Resources;

import androidx.annotation.NonNull;

public final class DensityUtils {
    public static int getDensity(@NonNull Resources resources) {
        return resources.getConfiguration().densityDpi;
    }
}
