/*
 * Stores, in one static field shared by the whole process, whatever context attach receives, each
 * call overwriting the one before.
 */
package attach;

import android.content.Context;

/**
 * Keeps the last context that an activity handed it when it attached (its attachBaseContext).
 * Nothing reads it.
 */
public class ContextAttacher {

	private static Context attached = null;

	public static void attach(Context context) {
		attached = context;
	}
}
