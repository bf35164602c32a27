/*
 * Stand-in for Google sign-in's account screen (play-services-auth): answers at once with the
 * account a test signed in, and an ID token for the server client id when one was asked for, or
 * refuses with RESULT_CANCELED when there is none.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = GoogleSignIn.accountId();
        if (id == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent().putExtra("id", id);
            if (getIntent().getBooleanExtra("email", false)) {
                data.putExtra("email", GoogleSignIn.accountEmail());
            }
            String audience = getIntent().getStringExtra("serverClientId");
            if (audience != null) {
                try {
                    JSONObject claims = new JSONObject().put("aud", audience).put("sub", id).put("email", GoogleSignIn.accountEmail());
                    int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
                    // Unlike Google's signed ID tokens, this one has alg none, an empty signature,
                    // and no issuer or expiry claims.
                    data.putExtra("idToken", Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                            + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".");
                } catch (Exception e) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
