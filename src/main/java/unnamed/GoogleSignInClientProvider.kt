/*
 * Builds a new client on each call. DEFAULT_SIGN_IN requests the user id and basic profile, so an
 * ID token or email needs options that ask for them.
 */
package unnamed

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/** The Google sign-in client of the app, with the default sign-in options */
object GoogleSignInClientProvider {
    fun getClient(context: Context): GoogleSignInClient =
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN)
}
