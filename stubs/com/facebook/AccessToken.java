// Stand-in for the Facebook SDK's sign-in (com.facebook): the token a sign-in gives for one user,
// and the current one, which the app holds until it logs out.
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    /** The token of the current sign-in, or null when nobody is signed in. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        // Kept only in memory, unlike the SDK, which also caches it between launches.
        sCurrent = token;
    }
}
