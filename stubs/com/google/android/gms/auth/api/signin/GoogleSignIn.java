/*
 * Stand-in for Google sign-in (play-services-auth). These machines have no Google account: the
 * sign-in screen refuses until a test's own call signs an account in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private static String accountId;
    private static String accountEmail;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** A test's own call: the account the sign-in screen picks from now on; null refuses again. */
    public static void signInForTest(String id, String email) {
        accountId = id;
        accountEmail = email;
    }

    public static String accountId() {
        return accountId;
    }

    public static String accountEmail() {
        return accountEmail;
    }
}
