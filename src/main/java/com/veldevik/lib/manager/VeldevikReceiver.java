/*
 * Reacts to package install, removal and replacement broadcasts. It checks the affected package
 * name against ActDragonVillage.mBugPackageList and records a match in mBugPackageName and mIsBug.
 * It then reports an action code and the 0-or-1 match flag to ActDragonVillage.bugAppCheck.
 */
package com.veldevik.lib.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veldevik.lib.ActDragonVillage;

public class VeldevikReceiver extends BroadcastReceiver {

	private final static String TAG = "VeldevikReceiver";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri uri = intent.getData();
		// Package broadcasts carry a URI of the form package:<name>, so the scheme-specific part
		// is the package name.
		String packageName = uri.getSchemeSpecificPart();
		int checkBug = 0;
		for(int i = 0 ; i < ActDragonVillage.mBugPackageList.size(); i++){
			if(ActDragonVillage.mBugPackageList.get(i).equals(packageName)){
				checkBug = 1;
				// mBugPackageName is set only on a match and otherwise keeps its earlier value,
				// while mIsBug is rewritten on every broadcast.
				ActDragonVillage.mBugPackageName = packageName;
				break;
			}
		}
		
		ActDragonVillage.mIsBug = checkBug == 1;
		// Action codes: 0 added, 1 removed, 2 replaced, 3 fully removed. Any other action updates
		// only the flags.
		if (action.equals("android.intent.action.PACKAGE_FULLY_REMOVED")) {

			ActDragonVillage.bugAppCheck(3, checkBug, packageName);
		} else if (action.equals("android.intent.action.PACKAGE_ADDED")) {

			ActDragonVillage.bugAppCheck(0, checkBug, packageName);
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {

			ActDragonVillage.bugAppCheck(1, checkBug, packageName);
		} else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {

			ActDragonVillage.bugAppCheck(2, checkBug, packageName);
		}
		
	}
}
