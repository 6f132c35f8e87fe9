/*
 * Stand-in for the Google sign-in client (play-services-auth, com.google.android.gms.auth.api.signin):
 * a sign-in service is not rebuilt here, and this plain stand-in lets the app's sign-in code run.
 * Only the members the app calls, written from its calls. See GoogleSignIn for the account it
 * hands back.
 */
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for: the e-mail address, an ID token for a server */
public final class GoogleSignInOptions {
    /**
     * Built with no requests in this stub, unlike the library, whose default asks for the account
     * ID and profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean requestEmail;
        private String serverClientId;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, serverClientId);
        }
    }
}
