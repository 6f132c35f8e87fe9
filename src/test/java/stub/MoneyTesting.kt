package stub

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.game.common.config.Config
import com.game.common.utils.Utility
import com.game.fortune.DataHolder
import com.game.fortune.R
import com.game.fortune.utils.WebSocketHelper
import com.google.gson.Gson
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppConfig
import unnamed.DomainConfig
import unnamed.LoginResponse
import unnamed.UserInfo

/** A user's click: the app drops a second click on a view within 500 ms */
fun View.tap() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)

fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

/** The message of the dialog showing last (the app's CustomDialog), or null */
fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }
    ?.findViewById<TextView>(R.id.dialog_custom_message)?.text?.toString()

/** Confirms the dialog showing last */
fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_custom_button_positive).tap()
