/*
 * Handles legacy GCM callbacks from GCMBaseIntentService. On registration it stores the id under
 * "PUSH" in the "PrefSpace" shared preferences. For each incoming message, the "title" extra is
 * shown as an ActDialog when getActivityTop finds this app's process in front, or otherwise as a
 * notification that opens ActDragonVillage. Errors and unregistration are only logged.
 */
package com.veldevik.lib.manager;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.veldevik.lib.ActDialog;
import com.veldevik.lib.ActDragonVillage;

import java.lang.reflect.Field;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService{
	
	public GCMIntentService() {
		super(Manager_Market.PROJECT_ID);
	}

	@Override
	protected void onError(Context context, String errormessage){
		Manager_Util.DevLog("onError - "+errormessage); 
	}

	@Override
	protected void onMessage(Context context, Intent intent){
		handleMessage(context, intent);
	}

	@Override
	protected void onRegistered(Context context, String registrationId){
		Manager_Util.DevLog("GCM - "+registrationId);
		SharedPreferences settings = context.getSharedPreferences("PrefSpace", Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefedit = settings.edit();
	    prefedit.putString("PUSH", registrationId);
	    // commit() writes synchronously and returns only after the value is stored, so a later
	    // read of PUSH sees this id.
	    prefedit.commit();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId){
		Manager_Util.DevLog("onUnregistered - "+registrationId);
	}

	private void handleMessage(final Context context,Intent intent){
		Manager_Util.DevLog("C2DM - handleMessage" + intent.getStringExtra("title"));
		// title is null if the message carries no "title" extra, and null then flows into the
		// dialog or the notification text.
		String title 	= intent.getStringExtra("title");
		
		KeyguardManager kgm = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// isLocked is passed on as HOLD in both the dialog and the notification intent.
		boolean isLocked = kgm.inKeyguardRestrictedInputMode();
		
		boolean useActivity = getActivityTop(context);

		if (useActivity) {
			Intent dialogIntent = new Intent(GCMIntentService.this, ActDialog.class);
			dialogIntent.addCategory(Intent.CATEGORY_HOME);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The dialog and notification intents use the same MESSAGE, ACTIVITY and HOLD keys.
			// ACTIVITY is always true here and always false in the notification branch.
			dialogIntent.putExtra("MESSAGE", title);
			dialogIntent.putExtra("ACTIVITY", useActivity);
			dialogIntent.putExtra("HOLD", isLocked);
			context.startActivity(dialogIntent);

		}
		else{
			try {
				@SuppressWarnings("deprecation")
				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), Manager_Util.getIdentifier(context, "icon", "drawable"));
				Intent notIntent = new Intent(context, ActDragonVillage.class);
				notIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notIntent.putExtra("MESSAGE", title);
				notIntent.putExtra("ACTIVITY", useActivity);
				notIntent.putExtra("HOLD", isLocked);
				
				// With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is kept and its
				// extras are replaced, so tapping delivers the latest title.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	            .setSmallIcon(Manager_Util.getIdentifier(context, "icon_small", "drawable"));
				
				builder.setLargeIcon(largeIcon).setTicker(context.getResources().getString(Manager_Util.getIdentifier(context, "app_name", "string")))
					.setContentTitle(context.getResources().getString(Manager_Util.getIdentifier(context, "app_name", "string")));
				
				builder
				.setContentText(title)
				.setAutoCancel(true);

				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

				style.setBigContentTitle(context.getResources().getString(Manager_Util.getIdentifier(context, "app_name", "string")));
				style.bigText(title);
				builder.setStyle(style);
				
				builder.setContentIntent(contentIntent);

				builder.setPriority(NotificationCompat.PRIORITY_MAX);
				
				// A fixed id means each new message replaces the earlier notification. It differs
				// from the FCM service's id 0, so the two kinds do not replace each other.
				int notificationId = 1992;

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(notificationId, builder.build());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same foreground test as useActivity in the FCM service but matches only this
	 * context's own package name. Any exception yields false.
	 */
	private boolean getActivityTop(Context context) {
		try {
			ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
				Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
				for (ActivityManager.RunningAppProcessInfo app : appList) {
					if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						Integer state = processStateField.getInt(app);
						if (state != null && state == 2) {
							if (app.processName.equals(context.getPackageName())) {
								return true;
							}
						}
					}
				}
			} else {
				// Before API 21 this compares the front task's top activity package. An empty task
				// list throws, and the catch returns false.
				if (am.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
