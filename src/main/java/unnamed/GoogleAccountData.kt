/*
 * Copies three account fields once, at construction; any of them may be null if sign-in did not
 * supply it.
 */
package unnamed

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/** The Google account fields that the sign-in and bind requests send */
class GoogleAccountData(account: GoogleSignInAccount) {
    val id: String? = account.id
    val idToken: String? = account.idToken
    val email: String? = account.email
}
