/*
 * Small view helpers: tap clicks as a player would, view and text read views by id, and the dialog
 * helpers read or confirm the last dialog shown.
 */
package stub

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.game.fortune.R
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A user's click: the app drops a second click on a view within 500 ms */
fun View.tap() {
    // 600 ms is past the 500 ms window, so an earlier click cannot make this one be dropped.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    performClick()
    // Runs what the click posted before the caller checks anything.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * T comes from the caller's expected type; a missing id gives null, which fails where it is used.
 */
fun <T : View> Activity.view(id: Int): T = findViewById(id)

fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

/** The message of the dialog showing last (the app's CustomDialog), or null */
fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }
    ?.findViewById<TextView>(R.id.dialog_custom_message)?.text?.toString()

/** Confirms the dialog showing last */
fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_custom_button_positive).tap()
