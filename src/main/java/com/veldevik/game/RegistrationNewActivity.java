/*
 * Collects a login, email and password to create an account, either as a regular registration or
 * on top of a Facebook sign-in. onCreate prefills fields from the launching intent's extras and
 * sets the mode. The mode decides which fields are shown and which RegistrationProvider call the
 * register button makes. The result comes back through userRegistered, which on success returns to
 * LoginActivity with the login, password and mode; the back button also returns there after a
 * Facebook logout.
 */
package com.veldevik.game;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.veldevik.game.listener.RegistrationListener;
import com.veldevik.game.provider.RegistrationProvider;
import com.veldevik.game.user.User;

public class RegistrationNewActivity extends SherlockFragmentActivity implements RegistrationListener {
	
	EditText tvLogin;
	EditText tvPass;
	EditText tvEmail;
	TextView tvForgot;
	CheckBox agree;
	Button btnRegister;
	String token;
	ProgressBar progress;

	/**
	 * Starts as "FB", so without any extras the register button takes the Facebook path. When
	 * extras exist, onCreate sets it to either "FB" or "REGULAR".
	 */
	String mode = "FB";
	
	/**
	 * Filled only on the regular path just before the request is sent, so after a Facebook
	 * registration they are still empty strings when passed to LoginActivity.
	 */
	String registeredLogin = "";
	String registeredPass = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_register_new);
		
		agree = (CheckBox) findViewById(R.id.cb_accept_regulations);
		
        progress = (ProgressBar) findViewById(R.id.progress);
        progress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK,Color.RED));
        
		tvLogin = (EditText) findViewById(R.id.tv_login);
		tvLogin.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		tvPass = (EditText) findViewById(R.id.tv_pass);
		tvEmail = (EditText) findViewById(R.id.tv_email);
		tvEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		EditText tvBdate = (EditText) findViewById(R.id.tv_bdate);
		// The birthday field is hidden and never read on this screen.
		tvBdate.setVisibility(View.GONE);
		
		
		tvForgot = (TextView) findViewById(R.id.tv_forgot);
		tvForgot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				        Uri.parse("http://studio.example"));
				startActivity(browserIntent);				
			}
		});
		
		// przypisz dane
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String email = extras.getString("FIELD_EMAIL");
            String bday = extras.getString("FIELD_BDAY");
            // This local token shadows the field and is copied into it only when non-empty, so a
            // missing token leaves the field null.
            String token = extras.getString("FIELD_TOKEN");
            String user = extras.getString("FIELD_LOGIN");
            // A missing MODE extra yields null, which falls into the regular branch below.
            this.mode = extras.getString("MODE");
            
            if (email != null && email.length() > 0) tvEmail.setText(email);
            if (bday != null && bday.length() > 0) {}
            if (user != null && user.length() > 0) tvLogin.setText(user);
            if (token != null && token.length() > 0) this.token = token;
            

        	if (mode != null && mode.equals("FB")) {
        		// jest rejestrowanie przez facebook
        		// wiec zablokuj email i hasło
        		if (email != null && email.length() >= 1) {
	        		tvEmail.setEnabled(false);
	        		tvEmail.setVisibility(View.GONE);
        		} else {
        			tvEmail.setEnabled(true);
        			tvEmail.setVisibility(View.VISIBLE);
        		}
        		tvPass.setEnabled(false);
        		tvPass.setVisibility(View.GONE);
        		mode = "FB";
        	} else {
        		tvEmail.setEnabled(true);
        		tvPass.setEnabled(true);
        		mode = "REGULAR";
        	}
            
        }
		
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Nothing is sent until the regulations checkbox is ticked; until then the button
				// only shows a toast asking for it.
				if (!agree.isChecked()) {
					String message = "Musisz zaakceptować regulamin";
					
					Toast t = Toast.makeText(RegistrationNewActivity.this, message, Toast.LENGTH_LONG);
					t.show();
					
				} else {
					if (mode.equals("FB")) {
						RegistrationProvider.registerWithFacebook(tvLogin.getText().toString(), tvEmail.getText().toString(), token, RegistrationNewActivity.this);
					} else {
						registeredLogin = tvLogin.getText().toString();
						registeredPass = tvPass.getText().toString();
						
						RegistrationProvider.register(registeredLogin, registeredPass, tvEmail.getText().toString(), "", RegistrationNewActivity.this);
					}
					
					// The progress bar is shown once the request has been issued, and
					// userRegistered hides it.
					progress.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		// Back closes the Facebook session and opens LoginActivity explicitly, instead of
		// returning to whichever screen lies beneath.
		LoginActivity.callFacebookLogout(RegistrationNewActivity.this);
		/* back to login screen */
		Intent intent = new Intent(RegistrationNewActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * A non-empty errMsg replaces the default failure text, and a success replaces both with a
	 * message that includes the user's string form. On success, LoginActivity is started with the
	 * remembered credentials and a MODE of "REGULAR_REGISTRATION" or "FB", and the regular path
	 * closes any Facebook session first. The toast and the progress reset run in every case, on
	 * success after finish has been called.
	 */
	@Override
	public void userRegistered(boolean success, User user, String errMsg) {
		
		String message = "Nieudana rejestracja";
		
		if (errMsg != null && errMsg.length() > 0) {
			message = errMsg;
		}
		
		if (success && user != null) {
			message = "Zarejestrowano użytkownika: "+user;
			
			/* back to login screen with the registered credentials */
			Intent intent = new Intent(RegistrationNewActivity.this, LoginActivity.class);
			intent.putExtra("FIELD_LOGIN", registeredLogin);
			intent.putExtra("FIELD_PASS", registeredPass);
			
			if (!mode.equals("FB")) {
				LoginActivity.callFacebookLogout(RegistrationNewActivity.this);
				intent.putExtra("MODE", "REGULAR_REGISTRATION");
			} else {
				intent.putExtra("MODE", "FB");
			}
			
			startActivity(intent);
			finish();
		} 
		
		Toast t = Toast.makeText(RegistrationNewActivity.this, message, Toast.LENGTH_LONG);
		t.show();
		progress.setVisibility(View.INVISIBLE);
				
	}

	@Override
	public void gmcIdSavedToBackend(boolean success) {
		
	}

}
