/*
 * Shows and edits the signed-in user's profile, read from the shared MLApplication.user. onCreate
 * binds the views and wires three collapsible sections (email, password, birthday) that open or
 * close by resizing their bottom panels. It fills those sections from the user and loads a
 * Facebook picture when a Facebook id exists. The update button sends the edited values through
 * ProfileProvider.update and shows a progress bar. The result arrives in profileUpdated, which
 * stores the new user and password, shows a toast and closes the screen, while the newsletter
 * checkbox saves its state in default SharedPreferences at each change.
 */
package com.veldevik.game;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veldevik.game.MLApplication.USER_MODE;
import com.veldevik.game.listener.ProfileListener;
import com.veldevik.game.provider.ProfileProvider;
import com.veldevik.game.user.User;
import com.veldevik.game.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ProfileActivity extends SherlockActivity implements ProfileListener {
	RelativeLayout rlEmailBottom;
	RelativeLayout rlEmailTop;
	RelativeLayout rlEmailVisibility;
	
	RelativeLayout rlPasswordBottom;
	RelativeLayout rlPasswordTop;
	RelativeLayout rlPasswordVisibility;
	
	RelativeLayout rlBdateBottom;
	RelativeLayout rlBdateTop;
	RelativeLayout rlBdateVisibility;
	
	RelativeLayout rlProfileImageWrapper;
	
	TextView tvEmailTop;
	TextView tvPasswordBottom;
	TextView tvBdateTop;
	
	TextView tvLogin;
	EditText tvEmailBottom;
	EditText tvBdateBottom;
	
	ImageView ivEmailTop;
	ImageView ivPasswordTop;
	ImageView ivBdateTop;
	
	ImageView ivProfile;
	ImageView ivProfileCircle;
	Button btnUpdate;
	Button btnLogoutAndExit;
	CheckBox cbAgree;
	TextView tvTitle;
	ProgressBar progress;
	
	/**
	 * Password chosen by the last update click, kept as a field because profileUpdated reads it
	 * when the result arrives later and records it as the login password.
	 */
	String passFromField = "";
	
	ScrollView sv_elements_wrapper; 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setCustomView(R.layout.ab_title);
		View view = getSupportActionBar().getCustomView();
		
		sv_elements_wrapper = (ScrollView) findViewById(R.id.sv_elements_wrapper);
		sv_elements_wrapper.setHorizontalFadingEdgeEnabled(false);
		
		
		/*** Ustawienie klikania w strzalke ***/		
		ImageView title = (ImageView) view.findViewById(R.id.lizard_title);
		// Tapping the custom title image closes the screen, so it acts as the back arrow.
		title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242424")));
				
        
		progress = (ProgressBar) findViewById(R.id.progress);
        // LightingColorFilter multiplies every channel by black (zero) and then adds red, so the
        // spinner is drawn in solid red whatever its original colours.
        progress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK,Color.RED));
        
        tvTitle = (TextView) findViewById(R.id.tv_title);
		Tools.setLightFont(tvTitle);
        
        ivProfile = (ImageView) findViewById(R.id.iv_profile);
        ivProfileCircle = (ImageView) findViewById(R.id.iv_profile_circle);
        
        rlProfileImageWrapper = (RelativeLayout) findViewById(R.id.rl_profile_image_wrapper);
		
        // FILL PROFILE DATA
        tvLogin = (TextView) findViewById(R.id.tv_profile_login);
        tvLogin.setText("");
        
        // EMAIL ELEMENTS DEC
        rlEmailBottom = (RelativeLayout) findViewById(R.id.rl_email_bottom);
        rlEmailVisibility = (RelativeLayout) findViewById(R.id.rl_email_visibility);
        tvEmailTop = (TextView) findViewById(R.id.tv_email_top);
        tvEmailBottom = (EditText) findViewById(R.id.tv_email_bottom);
        ivEmailTop = (ImageView) findViewById(R.id.iv_email_top);
        rlEmailTop = (RelativeLayout) findViewById(R.id.rl_email_top);
		// The bottom panel's current layout height decides the state: any height under 25 counts
		// as closed, including MATCH_PARENT (-1) and WRAP_CONTENT (-2). A closed panel expands to
		// the open dimension, shows its content and gets a down arrow, while any other height
		// shrinks to the closed dimension and hides the content.
		rlEmailTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int closeSize;
				int openSize;
				
				ViewGroup.LayoutParams params = rlEmailBottom.getLayoutParams();
				int h = params.height; 
				if (MLApplication.enableLogs)
					System.out.println("Bottom email height: "+h);
				
				if (h < 25) {
					
					openSize = (int) getResources().getDimension(R.dimen.profile_element_height_open);
					if (MLApplication.enableLogs)
						System.out.println("openSize: "+openSize);
                    
					// The params must be passed back through setLayoutParams, because changing the
					// height field alone does not trigger a new layout.
					params.height = openSize;
					rlEmailBottom.setLayoutParams(params);
					rlEmailVisibility.setVisibility(View.VISIBLE);
					
					ivEmailTop.setImageResource(R.drawable.arrow_down);
				} else {
					closeSize = (int) getResources().getDimension(R.dimen.profile_element_height_closed);
					if (MLApplication.enableLogs)
						System.out.println("closeSize: "+closeSize);
					
					params.height = closeSize;
					rlEmailBottom.setLayoutParams(params);
					// INVISIBLE keeps the content's space in the layout, so it is the panel's own
					// reduced height that collapses the section.
					rlEmailVisibility.setVisibility(View.INVISIBLE);
					
					ivEmailTop.setImageResource(R.drawable.arrow_right);
				}
			}
		});

		// PASSWORD ELEMENTS DEC
        rlPasswordBottom = (RelativeLayout) findViewById(R.id.rl_password_bottom);
        rlPasswordVisibility = (RelativeLayout) findViewById(R.id.rl_password_visibility);
        tvPasswordBottom = (TextView) findViewById(R.id.tv_password_bottom);
        ivPasswordTop = (ImageView) findViewById(R.id.iv_password_top);
        rlPasswordTop = (RelativeLayout) findViewById(R.id.rl_password_top);
		// Same height-based toggle as the email section, applied to the password panel and its
		// arrow.
		rlPasswordTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int closeSize;
				int openSize;
				
				ViewGroup.LayoutParams params = rlPasswordBottom.getLayoutParams();
				int h = params.height; 
				if (MLApplication.enableLogs)
					System.out.println("Bottom password height: "+h);
				
				if (h < 25) {
					
					openSize = (int) getResources().getDimension(R.dimen.profile_element_height_open);
					if (MLApplication.enableLogs)
						System.out.println("openSize: "+openSize);
                    
					params.height = openSize;
					rlPasswordBottom.setLayoutParams(params);
					rlPasswordVisibility.setVisibility(View.VISIBLE);
					
					ivPasswordTop.setImageResource(R.drawable.arrow_down);
				} else {
					closeSize = (int) getResources().getDimension(R.dimen.profile_element_height_closed);
					if (MLApplication.enableLogs)
						System.out.println("closeSize: "+closeSize);
					
					params.height = closeSize;
					rlPasswordBottom.setLayoutParams(params);
					rlPasswordVisibility.setVisibility(View.INVISIBLE);
					
					ivPasswordTop.setImageResource(R.drawable.arrow_right);
				}
				
			}
		});
        
        // BDATE ELEMENTS DEC
        rlBdateBottom = (RelativeLayout) findViewById(R.id.rl_bdate_bottom);
        rlBdateVisibility = (RelativeLayout) findViewById(R.id.rl_bdate_visibility);
        tvBdateTop = (TextView) findViewById(R.id.tv_bdate_top);
        tvBdateBottom = (EditText) findViewById(R.id.tv_bdate_bottom);
        ivBdateTop = (ImageView) findViewById(R.id.iv_bdate_top);
        rlBdateTop = (RelativeLayout) findViewById(R.id.rl_bdate_top);
		// Same height-based toggle as the email section, applied to the birthday panel and its
		// arrow.
		rlBdateTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int closeSize;
				int openSize;
				
				ViewGroup.LayoutParams params = rlBdateBottom.getLayoutParams();
				int h = params.height; 
				if (MLApplication.enableLogs)
					System.out.println("Bottom bdate height: "+h);
				
				if (h < 25) {
					
					openSize = (int) getResources().getDimension(R.dimen.profile_element_height_open);
					if (MLApplication.enableLogs)
						System.out.println("openSize: "+openSize);
                    
					params.height = openSize;
					rlBdateBottom.setLayoutParams(params);
					rlBdateVisibility.setVisibility(View.VISIBLE);
					
					ivBdateTop.setImageResource(R.drawable.arrow_down);
				} else {
					closeSize = (int) getResources().getDimension(R.dimen.profile_element_height_closed);
					if (MLApplication.enableLogs)
						System.out.println("closeSize: "+closeSize);
					
					params.height = closeSize;
					rlBdateBottom.setLayoutParams(params);
					rlBdateVisibility.setVisibility(View.INVISIBLE);
					
					ivBdateTop.setImageResource(R.drawable.arrow_right);
				}
				
			}
		});
		
		// When no user is set, all profile filling is skipped and the login label stays empty, as
		// cleared above.
		if (MLApplication.user != null) {
			User u = MLApplication.user;
			tvLogin.setText(u.getNickname());
			tvEmailTop.setText(u.getEmail());
			tvEmailBottom.setText(u.getEmail());
			
			// Only the part before the first "T" is shown, so "1990-05-12T00:00:00" becomes
			// "1990-05-12". A null birthday throws here; the exception is only printed, and both
			// birthday fields stay empty.
			try {
				tvBdateTop.setText(u.getBirthday().split("T")[0]);
				tvBdateBottom.setText(u.getBirthday().split("T")[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// add profile picture
			String fbid = u.getFacebookId();
			
			if (fbid != null) {
				
				// Builds the public Facebook Graph picture address for this id, asking for the
				// normal size.
				String fbPictureUrl = "http://graph.facebook.com/"+fbid+"/picture?type=normal";
				ImageLoader.getInstance().displayImage(fbPictureUrl, ivProfile, null, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The picture wrapper is made visible only once a bitmap has actually
						// arrived, so a failed or cancelled load leaves it as the layout defines
						// it.
						if (loadedImage != null) {
							rlProfileImageWrapper.setVisibility(View.VISIBLE);
						}	
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				
			} else {
				// Without a Facebook id there is no picture source, so the image view is removed
				// from the layout.
				ivProfile.setVisibility(View.GONE);
			}
		}
		
        cbAgree = (CheckBox) findViewById(R.id.cb_accept_newsletter);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean agreed = prefs.getBoolean("AGREE_NEWSLETTER", false);
		
		// The saved state is applied before the listener is attached, so restoring it does not
		// trigger a write back.
		cbAgree.setChecked(agreed);
		cbAgree.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ProfileActivity.this);
				Editor editor = prefs.edit();
				editor.putBoolean("AGREE_NEWSLETTER", cbAgree.isChecked());
				// commit writes synchronously on the UI thread before the listener returns.
				editor.commit();
				
			}
		});
		
		Tools.setLightFont(cbAgree);
		
		// install CLICK HANDLER
		btnUpdate = (Button) findViewById(R.id.btn_update_profile);
		btnUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The password kept from login is sent as the old password alongside the new one.
				String oldPass = MLApplication.getPasswordFromLogin(); // stary
				
				// For Facebook users both passwords are blanked, so each is sent as the
				// Tools.stringToSha1 value of an empty string.
				if (MLApplication.userMode.equals(USER_MODE.USER_FB)) {
					passFromField = "";
					oldPass = "";
				} else {
					passFromField = tvPasswordBottom.getText().toString();
					// empty field keeps the current password
					if (passFromField == null || passFromField.length() < 1) {
						passFromField = MLApplication.getPasswordFromLogin();
					}
				}
				
				// The progress bar stays visible until profileUpdated hides it.
				progress.setVisibility(View.VISIBLE);
				// Both passwords go through Tools.stringToSha1, while email and birthday are sent
				// as typed. The nickname cannot be edited on this screen, so the current one is
				// sent again.
				ProfileProvider.update(MLApplication.user.getId(), MLApplication.user.getNickname(), Tools.stringToSha1(passFromField), Tools.stringToSha1(oldPass), tvEmailBottom.getText().toString(), tvBdateBottom.getText().toString(), ProfileActivity.this);
			}
		});
		
		/** logout and exit **/
		btnLogoutAndExit = (Button) findViewById(R.id.btn_logut_and_exit);
		btnLogoutAndExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared exit flag is raised before the Facebook session is closed and this
				// screen finishes.
				MLApplication.exitFlag = true;
				LoginActivity.callFacebookLogout(ProfileActivity.this);
				
				finish();
			}
		});
		
		/*
		 * if birthday already set don't allow to change it
		 */
		if (MLApplication.user != null && MLApplication.user.isBirthdayChanged()) {
			tvBdateBottom.setEnabled(false);
		} else {
			tvBdateBottom.setEnabled(true);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A disabled header does not deliver clicks to its listener, so Facebook users cannot open
		// the password section.
		if (MLApplication.userMode.equals(USER_MODE.USER_FB)) {
			rlPasswordTop.setEnabled(false);
		}
		
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.game_list, menu);
		
		// The first item of the game_list menu shows the nickname. Names under 13 characters
		// appear whole, and longer ones are cut to 12 characters plus "...", so a 15-character
		// name shows only its first 12 characters and the ellipsis.
		MenuItem mi = menu.getItem(0);
		if (MLApplication.user != null) {
			String userName = MLApplication.user.getNickname();
			
			if (userName.length() < 13) {
				mi.setTitle(userName);
				mi.setTitleCondensed(userName);
			
			} else {
				mi.setTitle(userName.subSequence(0, 12)+"...");
				mi.setTitleCondensed(userName.subSequence(0, 12)+"...");
			}
		}
		
		return true;
	};

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Only the home item closes the screen. Every selection is reported as handled by
		// returning true.
		case android.R.id.home:
			finish();
			break;

		
		default:
			break;
		}
		
		return true;
	};
	/**
	 * ProfileProvider calls this with the outcome of update. On success with a non-null user, it
	 * records passFromField as the login password, refreshes the collapsed email and birthday
	 * labels and replaces the shared MLApplication.user. If the password field was filled, it also
	 * stores that password's hash under USER_PASS. In every case a toast reports the outcome and
	 * the screen finishes, so the refreshed labels are visible only briefly.
	 */
	@Override
	public void profileUpdated(boolean success, User user) {
		
		String message = "Zaktualizowano profil";
		progress.setVisibility(View.INVISIBLE);
		
		if (success && user != null) {
			MLApplication.setPasswordFromLogin(passFromField);
			// set new or old password
			tvEmailTop.setText(user.getEmail());
			try {
				tvBdateTop.setText(user.getBirthday().split("T")[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			MLApplication.user = user;
			
			/* UPDATE PASSWORD IN PREFERENCES (its hash, as the portal gets it, never the plain text) */
			String bottomPass = tvPasswordBottom.getText().toString();
			// An empty field means the password was not changed, so the stored value under
			// USER_PASS is left as it was.
			if (bottomPass != null && bottomPass.length() > 0) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				Editor editor = prefs.edit();
				editor.putString("USER_PASS", Tools.stringToSha1(bottomPass));
				editor.commit();
			}
			
		} else {
			message = "Nieudana aktualizacja profilu";
		}
		
		Toast t = Toast.makeText(this, message, Toast.LENGTH_LONG);
		t.show();
		
		finish();
		
	}
}
