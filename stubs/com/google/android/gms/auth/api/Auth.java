/*
 * Stand-in for Google sign-in's Auth entry (play-services-auth): reads the sign-in screen's answer.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {

    public static final class SignInApi {
        /** The account the sign-in screen handed back, or a failed result when it refused. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id") == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                    data.getStringExtra("idToken")));
        }
    }

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }
}
