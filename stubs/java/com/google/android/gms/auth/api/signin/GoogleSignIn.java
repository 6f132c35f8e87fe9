/*
 * Stand-in for the Google sign-in client (play-services-auth, com.google.android.gms.auth.api.signin):
 * a sign-in service is not rebuilt here, and this plain stand-in lets the app's sign-in code run.
 * Only the members the app calls, written from its calls. See GoogleSignIn for the account it
 * hands back.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in entry points. The service's part, which the host plays: {@link #answer} turns a sign-in
 * intent into the result the sign-in screen gives back when the player picks the device's
 * account (an ID token only when one was asked for, the e-mail only when it was asked for).
 */
public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    /** The Google account on this device */
    public static String deviceAccountId = "104729";
    public static String deviceAccountEmail = "player@example.com";

    private GoogleSignIn() {
    }

    /**
     * The context is ignored in this stub, unlike the library, where the client is built on it.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Intent answer(Intent signInIntent) {
        String clientId = signInIntent.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        return new Intent()
                .putExtra("id", deviceAccountId)
                .putExtra("idToken", clientId == null ? null : "id-token-" + deviceAccountId + "-for-" + clientId)
                .putExtra("email", signInIntent.getBooleanExtra(EXTRA_EMAIL, false) ? deviceAccountEmail : null);
    }

    /** The account a sign-in screen gave back; fails as cancelled by the player when it gave none */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"), data.getStringExtra("email")));
    }
}
