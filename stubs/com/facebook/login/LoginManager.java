// Stand-in for the Facebook SDK's sign-in (com.facebook.login). Facebook's app and site are not on
// these machines, so no player can sign in: a sign-in is refused (onError) unless a test's own call
// to signInNextLogin has signed a user in, and then that one sign-in succeeds with a fresh access
// token. The answer comes on the main thread to the callback registered last. Facebook's record of
// the tokens it issued answers the servers that are handed one (userIdOfToken).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private static String sNextUserId;
    /** Facebook's record: each access token it issued, to the id of its user. */
    private static final Map<String, String> sIssued = new ConcurrentHashMap<>();

    private CallbackManager mCallbackManager;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** Test-only: the next sign-in succeeds for this user. */
    public static synchronized void signInNextLogin(String userId) {
        sNextUserId = userId;
    }

    /** Facebook's answer to a server handed this token: the id of the user it was issued to, or null. */
    public static String userIdOfToken(String token) {
        return token == null ? null : sIssued.get(token);
    }

    private static synchronized String takeNextUserId() {
        String userId = sNextUserId;
        sNextUserId = null;
        return userId;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
        mCallbackManager = callbackManager;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback =
                mCallbackManager == null ? null : mCallbackManager.getLoginCallback();
        final String userId = takeNextUserId();
        // The SDK returns its answer through the app's onActivityResult and CallbackManager; this
        // stub posts it straight to the callback, so that route is never used.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (userId == null) {
                callback.onError(new FacebookException("Facebook sign-in refused: no Facebook account"));
                return;
            }
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            String token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            AccessToken accessToken = new AccessToken(token, userId);
            sIssued.put(token, userId);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    /** Ends the current sign-in: its access token is forgotten. */
    public void logOut() {
        // The SDK also clears the current profile here; this stub clears only the token.
        AccessToken.setCurrentAccessToken(null);
    }
}
