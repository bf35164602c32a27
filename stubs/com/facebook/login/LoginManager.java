// Stand-in for the Facebook SDK's sign-in (com.facebook.login). Facebook's app and site are not on
// these machines, so no player can sign in: a sign-in is refused (onError) unless a test's own call
// to signInNextLogin has signed a user in, and then that one sign-in succeeds with a fresh access
// token. The answer comes on the main thread to the callback registered last.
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

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private static String sNextUserId;

    private CallbackManager mCallbackManager;
    private AccessToken mCurrentToken;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** Test-only: the next sign-in succeeds for this user. */
    public static synchronized void signInNextLogin(String userId) {
        sNextUserId = userId;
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
            mCurrentToken = new AccessToken(token, userId);
            callback.onSuccess(new LoginResult(mCurrentToken));
        });
    }

    /** Ends the current sign-in: its access token is forgotten. */
    public void logOut() {
        mCurrentToken = null;
    }
}
