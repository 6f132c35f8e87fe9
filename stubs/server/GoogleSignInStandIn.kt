/*
 * A plain stand-in of the Google sign-in service, for the tests and the start runner: it answers
 * the sign-in screen that the app opens (the served play-services-auth library's sign-in intent)
 * with an account, as the service hands one back. It is not Google's service.
 */
package stub

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import org.robolectric.Shadows.shadowOf

object GoogleSignInStandIn {

    /** Hands the account [id] ([email]) to the sign-in that [activity] started; false when it started none */
    fun answer(activity: Activity, id: String, email: String): Boolean {
        val started = shadowOf(activity).peekNextStartedActivity()
        if (started?.component?.className != SignInHubActivity::class.java.name) return false
        shadowOf(activity).nextStartedActivity
        val account = GoogleSignInAccount.zaa(id, "id-token-$id", email, null, null, null, null,
            System.currentTimeMillis() / 1000 + 3600, id, setOf(Scope("email")))
        val data = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data)
        return true
    }
}
