/*
 * A fun interface, so a lambda taking the activity and the message can stand for it.
 */
package unnamed

import android.app.Activity

/** Shows the app's information pop-ups in place of the default dialog */
fun interface DialogHandler {
    fun show(activity: Activity, message: CharSequence)
}
