package attach;

import android.content.Context;

/**
 * Keeps the context that an activity has just attached (its attachBaseContext), so code without a
 * context of its own can reach the screen in front.
 */
public class ContextAttacher {

	private static Context attached = null;

	public static void attach(Context context) {
		attached = context;
	}
}
