/*
 * Stand-in for the Google sign-in client (play-services-auth, com.google.android.gms.auth.api.signin):
 * a sign-in service is not rebuilt here, and this plain stand-in lets the app's sign-in code run.
 * Only the members the app calls, written from its calls. See GoogleSignIn for the account it
 * hands back.
 */
package com.google.android.gms.auth.api.signin;

/** A signed-in Google account */
public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;

    GoogleSignInAccount(String id, String idToken, String email) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
