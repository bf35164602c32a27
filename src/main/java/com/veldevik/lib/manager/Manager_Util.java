/*
 * Provides static helpers for looking up resources by name, showing toasts and debug logging.
 */
package com.veldevik.lib.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Manager_Util {

	/**
	 * The app's resource id for a name and type ("layout", "id", "string", ...), or 0 when there
	 * is none.
	 */
	public static int getIdentifier(Context context, String name, String type) {
		// Looks only in the app's own package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void toastShort(Context context, String msg) {
		// Toast needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Logs only while Manager_Static.ISLOG is on.
	 */
	public static void DevLog(String msg) {
		// Logs at debug level under the tag Manager_Util; nothing is logged while the flag is off.
		if (Manager_Static.ISLOG)
			Log.d("Manager_Util", msg);
	}
}
