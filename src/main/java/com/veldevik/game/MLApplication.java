/*
 * Runs once per process before any activity. onCreate records the application context and sets up
 * the global ImageLoader with default settings. The static fields then act as process-wide state
 * that the login screen writes and other screens read.
 */
package com.veldevik.game;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldevik.game.user.User;

/**
 * The app's Application: sets up the image loader of the profile and friend screens and holds the
 * signed-in portal user for the older screens.
 */
public class MLApplication extends Application {

	public enum USER_MODE { USER_REGULAR, USER_FB }

	public static User user;
	public static boolean exitFlag = false;
	public static boolean enableLogs = false;
	public static USER_MODE userMode = USER_MODE.USER_REGULAR;

	/**
	 * Kept as plain text in memory only; LoginActivity sets it after a successful sign-in, and it
	 * is null until then.
	 */
	private static String passwordFromLogin;
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** The app context, for the portal providers' network calls. */
	public static Context getContext() {
		return context;
	}

	/** The plain password the user signed in with. */
	public static String getPasswordFromLogin() {
		return passwordFromLogin;
	}

	public static void setPasswordFromLogin(String password) {
		passwordFromLogin = password;
	}
}
