/*
 * Arguments are Objects, so receivers cast them to the type that the caller documents.
 */
package com.veldevik.lib.utils;

/**
 * Result of a sign-in call: onSuccess gets the result (a Facebook login's access token, a String),
 * onFail a message.
 */
public interface VeldevikSDKCallback {
    void onSuccess(Object obj);

    void onFail(Object obj);
}
