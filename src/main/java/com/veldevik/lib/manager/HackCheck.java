/*
 * Detects cheat tools and root on the device. checkClient and checkClientPackageName compare
 * installed package names against the cheat_package_list string array: one stops at the first
 * match, the other collects every match. checkRoot and checkServer run on daemon threads. When
 * they find something, they post the system_hack toast to the UI thread and end the activity. Both
 * cast mContext to Activity, so they need an Activity context.
 */
package com.veldevik.lib.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.veldevik.lib.ActDragonVillage;
import com.veldevik.lib.object.Data_Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HackCheck {
	private Context mContext;
	
	public HackCheck(Context context){
		mContext = context;
	}
	
	public boolean checkClient(){
		// GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data.
		List<PackageInfo> appInfoList = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		String[] cheatList = mContext.getResources().getStringArray(Manager_Util.getIdentifier(mContext, "cheat_package_list", "array"));
		int size = appInfoList.size();
		// The nested loops compare every installed package against every listed name. The first
		// match returns true; an empty list or no match returns false.
		for(int i = 0; i < size; i++){
			PackageInfo info = appInfoList.get(i);
			
			for(int j = 0; j < cheatList.length; j++){
				if(info.packageName.equals(cheatList[j])){
					return true;
				}
			}
		}

		return false;
	}
	
	
	public ArrayList<String> checkClientPackageName(){
		List<PackageInfo> appInfoList = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		String[] cheatList = mContext.getResources().getStringArray(Manager_Util.getIdentifier(mContext, "cheat_package_list", "array"));
		ArrayList<String> tmpBugPackageList = new ArrayList<String>();
		int size = appInfoList.size();
		for(int i = 0; i < size; i++){
			PackageInfo info = appInfoList.get(i);
			
			// Each installed match adds the listed name, so a name that appears twice in the array
			// is added twice.
			for(int j = 0; j < cheatList.length; j++){
				if(info.packageName.equals(cheatList[j])){
					tmpBugPackageList.add(cheatList[j]);
				}
			}
		}

		return tmpBugPackageList;
	}
	
	public void checkRoot(){
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				boolean rooted = false;
				
				
		        try {
					// Any exception from rootApp is printed and treated as not rooted.
					rooted = rootApp();
				} catch (Exception e) {
					e.printStackTrace();
				}
		        
		        if(rooted){
					((Activity) mContext).runOnUiThread(new Runnable(){

						@Override
						public void run() {
			        		Manager_Util.toastShort(mContext, mContext.getResources().getString(Manager_Util.getIdentifier(mContext, "system_hack", "string")));

						}
						
					});
					
					try {
						// The 1.5 second sleep lets the queued toast show before the task is moved
						// to the back and the process is killed.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
					
					((Activity) mContext).moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
					((Activity) mContext).finish();
				}
			}
		});
		
		thread.setDaemon(true);
		thread.start();
	}
	
	public void checkServer(){
		
		// The installed-package list is read once, before the thread starts, and captured as final
		// for the runnable.
		final List<PackageInfo> appInfoList = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
					ArrayList<Data_Request> arrRequest = new ArrayList<Data_Request>();
					// Sends an empty parameter list with POST; the blocking call runs on this
					// background thread.
					String response = Manager_Net.getInstance().Connect_Server(mContext, "https://api.game-server.example/engine/list.php", arrRequest, "POST");
					Manager_Util.DevLog(response);
					
					try {
						JSONObject json = new JSONObject(response);
						
						// Names in engineList go into the shared mBugPackageList, which
						// VeldevikReceiver matches against. A match finishes the activity, but the
						// loops keep running. A response that fails to parse is ignored.
						if(!json.isNull("engineList")){
							int size = appInfoList.size();
							for(int i = 0; i < size; i++){
								PackageInfo info = appInfoList.get(i);
								
								// engineList is fetched again on every pass. Each entry is passed
								// to mBugPackageList.add once per installed package, so with 50
								// packages and 3 entries there are 150 add calls.
								for(int j = 0; j < json.getJSONArray("engineList").length(); j++){
									String tmpEngine = json.getJSONArray("engineList").getString(j);
									ActDragonVillage.mBugPackageList.add(tmpEngine);
									
									if(info.packageName.equals(tmpEngine)){
										((Activity) mContext).runOnUiThread(new Runnable(){

											@Override
											public void run() {
												Manager_Util.toastLong(mContext, mContext.getResources().getString(Manager_Util.getIdentifier(mContext, "system_hack", "string")));

											}
											
										});
	
										
										((Activity) mContext).finish();
									}
								}
							}
						}
					} catch (JSONException e) {
					}
				}
		});
		
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * Returns true on the first hit among three checks: an installed package from blockList, the
	 * XposedBridge.jar file, or an "su" file in any checkPlace directory. Otherwise it returns
	 * false.
	 */
	public boolean rootApp() {

		PackageManager pm = mContext.getPackageManager();
		String[] blockList = { "de.robv.android.xposed.installer",
				"biz.bokhorst.xprivacy",
				"wr.superroot",
				"com.saurik.substrate",
				"com.devadvance.rootcloak",
				"com.devadvance.rootcloakplus"};
		
		List<ApplicationInfo> appList = pm.getInstalledApplications(0); 
		for (int i=0;i<appList.size();i++){
			ApplicationInfo info = appList.get(i);
			
			// The bound 6 matches blockList's six entries, so adding an entry needs this bound
			// raised too.
			for(int j=0;j<6;j++){
				if(info.packageName.equals(blockList[j])){
			        return true;
				}
				
			}
		}

        File file = new File("/data/data/de.robv.android.xposed.installer/bin/XposedBridge.jar");
        if (file.exists()) {
            return true;
        }

		String[] checkPlace = {
				"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
				"/data/local/bin/", "/system/sd/xbin/",
				"/system/bin/failsafe/", "/data/local/" };

		for (String place : checkPlace) {
			// "su" is appended to each directory, so every path checked ends in /su, for example
			// /system/xbin/su.
			File f = new File(place + "su");
			if (!"su".equals(f.getName())) {
				return true;
			} else if (f.exists()) {
				return true;
			}

		}
		return false;
	}
}
