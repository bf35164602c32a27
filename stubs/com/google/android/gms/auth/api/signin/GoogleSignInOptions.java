/*
 * Stand-in for Google sign-in's GoogleSignInOptions (play-services-auth): what the sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(boolean email, String serverClientId) {
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
            this.serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        /**
         * A different second id replaces the first here; the real builder throws for two different
         * ids.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, serverClientId);
        }
    }
}
