// Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib). It keeps what the game hands the
// native engine (asset manager, expansion file paths), and keeps the engine's user defaults in the
// app's preferences file.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

public class Cocos2dxHelper {
    /** The preferences file that holds the engine's user defaults. */
    public static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static AssetManager sAssetManager;
    private static String sMainXApkPath;
    private static String sPatchXApkPath;

    public static void nativeSetAssetManager(AssetManager assetManager) {
        sAssetManager = assetManager;
    }

    public static void nativeSetMainXApkPath(String path) {
        sMainXApkPath = path;
    }

    public static void nativeSetPatchXApkPath(String path) {
        sPatchXApkPath = path;
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // What the engine was given, read by tests and the start.

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static AssetManager getAssetManager() {
        return sAssetManager;
    }

    public static String getMainXApkPath() {
        return sMainXApkPath;
    }

    public static String getPatchXApkPath() {
        return sPatchXApkPath;
    }

    private static SharedPreferences prefs() {
        return Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
