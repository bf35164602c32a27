// Stand-in for the Google Cloud Messaging client library's registrar, under the name and package the
// game's files give it. GCM's servers are not on these machines: registering makes this install's
// registration id here and hands it to the app's GCM service as GCM would, with a REGISTRATION
// intent; the id is kept once that service has handled it.
package com.veldevik.lib.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Base64;

import java.security.SecureRandom;

public final class GCMRegistrar {
    static final String PREFS = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    /** GCM needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        // Checks the API level only; the real one also throws when the Google Services Framework
        // package is not installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The manifest must declare a service that extends GCMBaseIntentService. */
    public static void checkManifest(Context context) {
        // Looks for the service only; the real check looks for the C2D_MESSAGE permission and the
        // receivers of GCM's intents.
        findIntentService(context);
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        String regId = "APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setComponent(findIntentService(context))
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    private static ComponentName findIntentService(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get info for package " + context.getPackageName());
        }
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                try {
                    if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                        return new ComponentName(context.getPackageName(), service.name);
                    }
                } catch (ClassNotFoundException e) {
                    // A declared service that is not in the app is no GCM service.
                }
            }
        }
        throw new IllegalStateException("No service that extends GCMBaseIntentService in the manifest");
    }
}
