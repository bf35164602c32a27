// Stand-in for the Facebook SDK's sign-in (com.facebook), which needs Facebook's app or site: where
// the app's sign-in callback is registered and activity results would be routed.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> mLoginCallback;

    private CallbackManager() {
    }

    /**
     * The stand-in's sign-in answers without a Facebook screen, so no activity result is Facebook's
     * and this is always false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The sign-in callback registered here, for the stand-in's LoginManager. */
    public FacebookCallback<LoginResult> getLoginCallback() {
        return mLoginCallback;
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
