package com.veldevik.lib.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Starts the expansion file download service, if required, when the alarm
 * broadcast is received.
 */
public class ResourceAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// The service starts only if expansion files still need downloading. A
			// NameNotFoundException is logged, and the alarm is otherwise ignored.
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                    intent, ResourceDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
		}
	}
}
