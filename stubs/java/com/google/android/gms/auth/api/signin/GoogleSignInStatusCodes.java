/*
 * Stand-in for the Google sign-in client (play-services-auth, com.google.android.gms.auth.api.signin):
 * a sign-in service is not rebuilt here, and this plain stand-in lets the app's sign-in code run.
 * Only the members the app calls, written from its calls.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

/** The sign-in's own status codes, beside the common ones */
public final class GoogleSignInStatusCodes extends CommonStatusCodes {
    /** The player left the sign-in screen without picking an account */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
