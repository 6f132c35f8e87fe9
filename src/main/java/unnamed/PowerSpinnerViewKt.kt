package unnamed

import android.graphics.drawable.Drawable
import com.skydoves.powerspinner.PowerSpinnerView

/**
 * The background of the selected row. PowerSpinner 1.2.5 has no such attribute, so no row is
 * highlighted.
 */
val PowerSpinnerView.spinnerSelectedItemBackground: Drawable?
    get() = null
