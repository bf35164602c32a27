/*
 * Starts Google sign-in, asking for an ID token for the app's web client id and for the email. It
 * then finishes with the account data as extras, or with a cancelled result.
 */
package com.veldevik.games.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * 구글 로그인 화면 : 로그인 페이지의 loginGoogle 에서 열리고, 결과를 "id" (ID 토큰), "em" (이메일),
 * "sub" (구글 계정 id) 로 돌려준다. 거절 / 취소는 RESULT_CANCELED.
 */
public class ActivityVeldevikGoogle extends Activity {

	private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Veldevik.log("google -> " + getIntent().getStringExtra("url"));

		// Only a first creation starts sign-in. After recreation the earlier request is still
		// pending, and its result comes back to onActivityResult.
		if (savedInstanceState == null) {
			GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(getString(R.string.default_web_client_id))
					.requestEmail()
					.build();
			startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored and leave this activity open.
		if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			// The activity result and the sign-in status must both succeed. A user who backs out
			// and a sign-in error both give RESULT_CANCELED with no extras.
			if (resultCode == RESULT_OK && result.isSuccess()) {
				GoogleSignInAccount account = result.getSignInAccount();
				Intent auth = new Intent();
				auth.putExtra("id", account.getIdToken());
				auth.putExtra("em", account.getEmail());
				auth.putExtra("sub", account.getId());
				setResult(RESULT_OK, auth);
			}
			else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
