/*
 * Keeps one pending callback at a time. login stores it and starts the Facebook dialog from the
 * Cocos2dx activity, and the hosting activity forwards onActivityResult. The registered
 * FacebookCallback then hands the outcome to whichever callback is pending and clears it.
 */
package com.veldevik.lib.utils;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Facebook login for the game activity. init must run before login; each login answers the
 * callback it was given once.
 */
public class VeldevikFacebook {
    private CallbackManager mCallbackManager;
    private VeldevikSDKCallback mCallback;

    public void init() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                VeldevikSDKCallback callback = takeCallback();
                // A result that arrives with nothing pending is dropped.
                if (callback != null) {
                    callback.onSuccess(loginResult.getAccessToken().getToken());
                }
            }

            @Override
            public void onError(FacebookException error) {
                VeldevikSDKCallback callback = takeCallback();
                if (callback != null) {
                    callback.onFail("Facebook login failed: " + error.getMessage());
                }
            }
        });
    }

    /**
     * A login in progress keeps going while the game is paused behind it, so nothing is dropped here.
     */
    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Throws before init, because the manager is still null.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login(VeldevikSDKCallback callback) {
        // A second login before the first one answers replaces the stored callback, so only the
        // newer one hears the result.
        mCallback = callback;
        // Cocos2dxActivity.getContext must be an Activity here, or the cast fails.
        LoginManager.getInstance().logInWithReadPermissions((Activity) Cocos2dxActivity.getContext(),
                Arrays.asList("public_profile"));
    }

    private VeldevikSDKCallback takeCallback() {
        VeldevikSDKCallback callback = mCallback;
        // Clearing the field is what makes each login answered only once.
        mCallback = null;
        return callback;
    }
}
