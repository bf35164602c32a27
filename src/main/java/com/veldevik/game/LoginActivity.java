/*
 * Drives portal sign-in from two entry points, the login button and the Facebook callback. Both
 * end in LoginProvider and come back through userLoggedIn on the main thread. The field
 * facebookToken tells the two paths apart afterwards: the button clears it and loginWithFacebook
 * sets it, so userLoggedIn picks the user mode and the registration hand-off from it. On success
 * the user, the typed password and the mode go into MLApplication's static fields before the game
 * list opens.
 */
package com.veldevik.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.veldevik.game.MLApplication.USER_MODE;
import com.veldevik.game.listener.LoginListener;
import com.veldevik.game.provider.LoginProvider;
import com.veldevik.game.user.User;

import java.util.Arrays;

/**
 * Portal sign-in: login and password (filled from the extras FIELD_LOGIN and FIELD_PASS), or
 * Facebook, then the game list. A Facebook account that no user has yet goes to the registration
 * in Facebook mode, which comes back with MODE=FB to sign in with the Facebook sign-in still held.
 */
public class LoginActivity extends SherlockActivity implements LoginListener {

	EditText tvLogin;
	EditText tvPass;
	ProgressBar progress;
	/**
	 * Holds the last password sent with the login button, which is copied into MLApplication after
	 * a successful sign-in.
	 */
	String pass = "";
	CallbackManager callbackManager;
	/** The access token of the Facebook sign-in being sent to the portal, else null. */
	String facebookToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_login);

		progress = (ProgressBar) findViewById(R.id.progress);
		tvLogin = (EditText) findViewById(R.id.tv_login);
		tvPass = (EditText) findViewById(R.id.tv_pass);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			tvLogin.setText(extras.getString("FIELD_LOGIN"));
			tvPass.setText(extras.getString("FIELD_PASS"));
		}

		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared so that a reply to this button press is not taken for a Facebook sign-in
				// left over from an earlier attempt.
				facebookToken = null;
				pass = tvPass.getText().toString();
				progress.setVisibility(View.VISIBLE);
				LoginProvider.login(tvLogin.getText().toString(), pass, LoginActivity.this);
			}
		});

		// Must exist before any Facebook login starts, because onActivityResult hands every result
		// to it.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				loginWithFacebook(result.getAccessToken().getToken());
			}

			@Override
			public void onError(FacebookException error) {
				Toast.makeText(LoginActivity.this, "Nieudane logowanie przez Facebook", Toast.LENGTH_LONG).show();
			}
		});
		findViewById(R.id.btn_login_facebook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile"));
			}
		});

		AccessToken token = AccessToken.getCurrentAccessToken();
		// Coming back from the Facebook registration with MODE=FB, a still-current token signs in
		// again without another Facebook dialog. Without a current token nothing starts, and the
		// user signs in by hand.
		if (extras != null && "FB".equals(extras.getString("MODE")) && token != null) {
			loginWithFacebook(token.getToken());
		}
	}

	void loginWithFacebook(String token) {
		facebookToken = token;
		progress.setVisibility(View.VISIBLE);
		LoginProvider.loginWithFacebook(token, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding here is what lets the Facebook SDK deliver onSuccess or onError to the
		// callback registered in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void userLoggedIn(boolean success, User user, String errMsg) {
		progress.setVisibility(View.INVISIBLE);
		if (success && user != null) {
			MLApplication.user = user;
			MLApplication.setPasswordFromLogin(pass);
			MLApplication.userMode = facebookToken != null ? USER_MODE.USER_FB : USER_MODE.USER_REGULAR;
			MLApplication.exitFlag = false;
			startActivity(new Intent(this, GameListActivity.class));
			finish();
		} else if (success && facebookToken != null) {
			startActivity(new Intent(this, RegistrationNewActivity.class).putExtra("MODE", "FB")
					.putExtra("FIELD_TOKEN", facebookToken));
			finish();
		} else {
			// A null or empty server message falls back to the generic failure text.
			String message = errMsg != null && errMsg.length() > 0 ? errMsg : "Nieudane logowanie";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/** Ends a Facebook sign-in: out of Facebook, and its user out of MLApplication. */
	public static void callFacebookLogout(Context context) {
		LoginManager.getInstance().logOut();
		// Only a Facebook-mode user is dropped; a regular portal user stays signed in to the
		// portal.
		if (MLApplication.userMode == USER_MODE.USER_FB) {
			MLApplication.user = null;
			MLApplication.userMode = USER_MODE.USER_REGULAR;
		}
	}
}
