// Stand-in for the Facebook SDK's sign-in (com.facebook): the outcome of a sign-in.
package com.facebook;

/**
 * The SDK's interface also has onCancel.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(FacebookException error);
}
