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
import com.facebook.login.LoginManager;
import com.veldevik.game.MLApplication.USER_MODE;
import com.veldevik.game.listener.LoginListener;
import com.veldevik.game.provider.LoginProvider;
import com.veldevik.game.user.User;

/**
 * Portal sign-in: login and password (filled from the extras FIELD_LOGIN and FIELD_PASS), then the
 * game list.
 */
public class LoginActivity extends SherlockActivity implements LoginListener {

	EditText tvLogin;
	EditText tvPass;
	ProgressBar progress;
	String pass = "";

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
				pass = tvPass.getText().toString();
				progress.setVisibility(View.VISIBLE);
				LoginProvider.login(tvLogin.getText().toString(), pass, LoginActivity.this);
			}
		});
	}

	@Override
	public void userLoggedIn(boolean success, User user, String errMsg) {
		progress.setVisibility(View.INVISIBLE);
		if (success && user != null) {
			MLApplication.user = user;
			MLApplication.setPasswordFromLogin(pass);
			MLApplication.userMode = USER_MODE.USER_REGULAR;
			MLApplication.exitFlag = false;
			startActivity(new Intent(this, GameListActivity.class));
			finish();
		} else {
			String message = errMsg != null && errMsg.length() > 0 ? errMsg : "Nieudane logowanie";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/** Ends a Facebook sign-in: out of Facebook, and its user out of MLApplication. */
	public static void callFacebookLogout(Context context) {
		LoginManager.getInstance().logOut();
		if (MLApplication.userMode == USER_MODE.USER_FB) {
			MLApplication.user = null;
			MLApplication.userMode = USER_MODE.USER_REGULAR;
		}
	}
}
