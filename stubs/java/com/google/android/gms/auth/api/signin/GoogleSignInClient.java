/*
 * Stand-in for the Google sign-in client (play-services-auth, com.google.android.gms.auth.api.signin):
 * a sign-in service is not rebuilt here, and this plain stand-in lets the app's sign-in code run.
 * Only the members the app calls, written from its calls. See GoogleSignIn for the account it
 * hands back.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Starts a sign-in with its options */
public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The screen that asks the player for an account; its result holds the account */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, options.requestEmail)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /** Forgets the last account, so the next sign-in asks again */
    public Task<Void> signOut() {
        // This stub returns a finished task and clears nothing, unlike the library, which signs
        // the account out.
        return Tasks.forResult(null);
    }
}
