/*
 * Stores an activity given to init() and uses it to launch QRScannerActivity with
 * FLAG_ACTIVITY_NEW_TASK. When startScanner() runs before init(), it only logs an error and
 * nothing is launched.
 */
package com.veldevik.lib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class QRScanner {
    private static Activity activity;

    public static void init(Activity act) {
        activity = act;
    }

    public static void startScanner() {
        if (activity != null) {
            Log.d("QRScanner", "Starting scanner, activity: " + activity);
            Intent intent = new Intent(activity, QRScannerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Log.e("QRScanner", "Activity is null!");
        }
    }
}
