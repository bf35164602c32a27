/*
 * Hosts the cocos2d-x game in a landscape Android activity and bridges it to platform services:
 * expansion-file download, sign-in and account linking, billing, promos, push messaging, Remote
 * Config, an in-game notice WebView, permissions and links. onCreate stores the activity in static
 * fields, builds the GL view, gives native code the OBB paths, and starts the SDK session,
 * Firebase, billing, the downloader stub and Remote Config. The public static helpers post UI work
 * onto mHandler. Results go back to native code by queueing the native callbacks onto the GL
 * thread with queueEvent. Download state and progress arrive through IDownloaderClient and take
 * the same route back. The notice views, push flag, advertising ID and campaign config are shared
 * static state, so every static helper assumes onCreate has already run.
 */
package com.veldevik.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.veldevik.games.sdk.ActivityVeldevikCaptcha;
import com.veldevik.games.sdk.Veldevik;
import com.veldevik.games.sdk.VeldevikCallback;
import com.veldevik.games.sdk.VeldevikCallbackFree;
import com.veldevik.lib.manager.Manager_Market;
import com.veldevik.lib.manager.Manager_Util;
import com.veldevik.lib.manager.ResourceDownloaderService;
import com.veldevik.lib.purchase.InApp_Google;
import com.veldevik.lib.utils.VeldevikFacebook;
import com.veldevik.lib.utils.VeldevikSDKCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

import attach.ContextAttacher;

/**
 * Implements IDownloaderClient so the expansion-file downloader service can report its connection,
 * state and progress here. Nearly all state is static, so each onCreate overwrites mActivity and
 * mContext and the most recently created instance is the one the static helpers use.
 */
public class ActDragonVillage extends Cocos2dxActivity implements IDownloaderClient {
    /**
     * 8192 bytes, the chunk size convertInputStreamToString reads per call.
     */
    public final static int DEFAULT_BUFFER_SIZE = 1024 * 8;
    /**
     * Remote Config key read by displayWelcomeMessage and watched by the realtime update listener.
     * Its value must parse as a JSON object holding an int "aos_key" and a boolean "activate", or
     * displayWelcomeMessage sends nothing.
     */
    private static final String REMOTE_CONFIG_MESSAGE_KEY = "cpi_campaign_info";
    private final static String TAG = "ActDragonVillage";
    /**
     * Created with no looper argument, so it binds to the looper of the thread that first
     * initializes this class. Every mHandler.post below runs on that thread, one runnable at a
     * time.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Created in onCreate, connected in onStart, and disconnected in onStop and onBackPressed.
     * onServiceConnected hands its messenger to the service so that updates come back to this
     * activity.
     */
    private static IStub mDownloaderClientStub;
    /**
     * Set only in onServiceConnected, from the messenger the downloader service supplies.
     */
    private static IDownloaderService mRemoteService;
    /**
     * Created eagerly in onCreate, and again by requestPurchase if it is still null.
     * onActivityResult also tests it for null.
     */
    private static InApp_Google mInAppGoogle = null;
    /**
     * Set in onCreate. Every static helper dereferences mActivity or mContext without a check, so
     * a call made before onCreate throws NullPointerException.
     */
    private static Activity mActivity;
    private static Context mContext;
    /**
     * Reflects FLAG_DEBUGGABLE of the installed package and is recomputed on each onCreate.
     */
    public static boolean DEBUG = false;
    /** Cheat engines named by the server (HackCheck.checkServer); VeldevikReceiver matches installs against it. */
    public static ArrayList<String> mBugPackageList = new ArrayList<String>();
    public static String mBugPackageName;
    public static boolean mIsBug = false;
    /**
     * Latch that lets expansionFilesComplete reach native code once per process, even if state 5
     * is reported again. Because it is static, it survives activity recreation.
     */
    private static boolean mDownloadComplete = false;
    /**
     * Created in onCreate. onPause, onActivityResult and the login helpers use it without a null
     * check.
     */
    private VeldevikFacebook mHBFacebook;
    /**
     * Holds the advertising ID once it arrives. While it is empty, displayWelcomeMessage only reads
     * the campaign config.
     */
    private static String mAdid = "";
    /**
     * Raw JSON last read from Remote Config, or "" before the first read. The advertising-ID
     * callback in onCreate uses its non-emptiness to decide whether to call displayWelcomeMessage
     * again.
     */
    private static String mRemoteConfig = "";
    public static Activity GetActivity() { return mActivity; }
    public static Context GetContext() { return mContext; }


    /**
     * Describes one expansion file by main-or-patch flag, version code and exact byte size.
     * Helpers builds the file name from the flag and version, and the size is used to check that a
     * file is complete.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Files the current build needs. onCreate passes index 0 to native code as the main path and
     * index 1, if present, as the patch path. expansionFilesDelivered checks every entry for
     * existence and exact size.
     */
    private static final XAPKFile[] xAPKS = {
        new XAPKFile(
            true, // true: main, false: patch 
            911, // ver
            1006409131L // total bytes of the file
        ),
        
        new XAPKFile(
            false, 912, 24906834L
        )
    };

    /**
     * Files from older builds. expansionFilesDelivered deletes the saved file of each entry on
     * every call. Only the flag and version are read to form each name; the sizes here are never
     * compared.
     */
    private static final XAPKFile[] xAPKS_DEL = {
          new XAPKFile
          (
            false, 911, 5421L
           )
         ,new XAPKFile
          (
            false, 909, 4829540L
           )
         ,new XAPKFile
          (
            true, 907, 997623189L
           )
         ,new XAPKFile
          (
            false, 908, 764767L
           )
         ,new XAPKFile
          (
            false, 907, 297766L
           )
         ,new XAPKFile
          (
            false, 906, 26536275L
           )
         ,new XAPKFile
          (
            true, 898, 951046790L
           )
         ,new XAPKFile
          (
            false, 905, 23799706L
           )
         ,new XAPKFile
          (
            false, 899, 21923796L
           )
         ,new XAPKFile
          (
            false, 898, 1616184L
           )
         ,new XAPKFile
          (
            true, 893, 883895421L
           )
         ,new XAPKFile
          (
            false, 896, 5282553L
           )
         ,new XAPKFile
          (
            false, 895, 5156010L
           )
         ,new XAPKFile
          (
            false, 894, 310502L
           )
         ,new XAPKFile
          (
            false, 893, 3245L
           )
         ,new XAPKFile
          (
            true, 892, 879805515L
           )
         ,new XAPKFile
          (
            false, 892, 4090996L
           )
         ,new XAPKFile
          (
            true, 884, 831885166L
           )
         ,new XAPKFile
          (
            false, 891, 38496008L
           )
         ,new XAPKFile
          (
            false, 890, 33397476L
           )
         ,new XAPKFile
          (
            false, 886, 21713872L
           )
         ,new XAPKFile
          (
            false, 884, 3245L
           )
         ,new XAPKFile
          (
            true, 876, 794090911L
           )
         ,new XAPKFile
          (
            false, 883, 36047135L
           )
         ,new XAPKFile
          (
            false, 881, 37381787L
           )
         ,new XAPKFile
          (
            false, 880, 37442360L
           )
         ,new XAPKFile
          (
            false, 879, 22733417L
           )
         ,new XAPKFile
          (
            false, 878, 22727698L
           )
         ,new XAPKFile
          (
            false, 877, 1769936L
           )
         ,new XAPKFile
          (
            false, 876, 1769936L
           )
         ,new XAPKFile
          (
            false, 874, 28067201L
           )
         ,new XAPKFile
          (
            true, 865, 745209313L
           )
         ,new XAPKFile
          (
            false, 871, 17517150L
           )
         ,new XAPKFile
          (
            false, 870, 17517073L
           )
         ,new XAPKFile
          (
            false, 868, 12005584L
           )
         ,new XAPKFile
          (
            false, 867, 6002673L
           )
         ,new XAPKFile
          (
            false, 865, 6002520L
           )
         ,new XAPKFile
          (
            true, 847, 700172644L
           )
         ,new XAPKFile
          (
            false, 863, 46439553L
           )
         ,new XAPKFile
          (
            false, 861, 46440096L
           )
         ,new XAPKFile
          (
            false, 859, 35175280L
           )
         ,new XAPKFile
          (
            false, 858, 29612562L
           )
         ,new XAPKFile
          (
            false, 855, 29612019L
           )
         ,new XAPKFile
          (
            false, 853, 26043133L
           )
         ,new XAPKFile
          (
            false, 852, 26043133L
           )
         ,new XAPKFile
          (
            false, 851, 11306824L
           )
         ,new XAPKFile
          (
            false, 850, 7825266L
           )
         ,new XAPKFile
          (
            false, 847, 3372143L
           )
         ,new XAPKFile
          (
            true, 821, 669018051L
           )
         ,new XAPKFile
          (
            false, 844, 50713017L
           )
         ,new XAPKFile
          (
            false, 842, 50037859L
           )
         ,new XAPKFile
          (
            false, 841, 47380134L
           )
         ,new XAPKFile
          (
            false, 833, 36219375L
           )
         ,new XAPKFile
          (
            false, 832, 29843720L
           )
         ,new XAPKFile
          (
            false, 827, 15507894L
           )
         ,new XAPKFile
          (
            false, 823, 11189810L
           )
         ,new XAPKFile
          (
            false, 822, 10704428L
           )
         ,new XAPKFile
          (
            false, 819, 38493674L
           )
         ,new XAPKFile
          (
            true, 813, 637136220L
           )
         ,new XAPKFile
          (
            false, 817, 35292019L
           )
         ,new XAPKFile
          (
            false, 816, 35292019L
           )
         ,new XAPKFile
          (
            false, 815, 35229171L
           )
         ,new XAPKFile
          (
            false, 813, 11544252L
           )
         ,new XAPKFile
          (
            true, 802, 624677496L
           )
         ,new XAPKFile
          (
            false, 806, 16852125L
           )
         ,new XAPKFile
          (
            false, 805, 2742425L
           )
         ,new XAPKFile
          (
            false, 804, 1221835L
           )
         ,new XAPKFile
          (
            false, 803, 1160048L
           )
         ,new XAPKFile
          (
            false, 802, 621337L
           )
         ,new XAPKFile
          (
            false, 800, 51558169L
           )
         ,new XAPKFile
          (
            false, 799, 48814588L
           )
         ,new XAPKFile
          (
            false, 797, 41749155L
           )
         ,new XAPKFile
          (
            false, 795, 41474435L
           )
         ,new XAPKFile
          (
            false, 793, 41229952L
           )
         ,new XAPKFile
          (
            false, 789, 31060499L
           )
         ,new XAPKFile
          (
            false, 788, 30401513L
           )
         ,new XAPKFile
          (
            false, 787, 24557426L
           )
         ,new XAPKFile
          (
            false, 786, 17771843L
           )
         ,new XAPKFile
          (
            false, 785, 17771843L
           )
         ,new XAPKFile
          (
            false, 784, 7637383L
           )
         ,new XAPKFile
          (
            false, 783, 1158340L
           )
         ,new XAPKFile
          (
            false, 782, 1158333L
           )
         ,new XAPKFile
          (
            false, 780, 160810L
           )
         ,new XAPKFile
          (
            false, 776, 51503476L
           )
         ,new XAPKFile
          (
            false, 775, 51503476L
           )
         ,new XAPKFile
          (
            false, 774, 51503476L
           )
         ,new XAPKFile
          (
            false, 773, 49166764L
           )
         ,new XAPKFile
          (
            false, 772, 49166764L
           )
         ,new XAPKFile
          (
            false, 771, 43667625L
           )
         ,new XAPKFile
          (
            false, 770, 26910494L
           )
         ,new XAPKFile
          (
            false, 769, 28129930L
           )
         ,new XAPKFile
          (
            false, 768, 26884894L
           )
         ,new XAPKFile
          (
            false, 764, 22159065L
           )
         ,new XAPKFile
          (
            true, 758, 535551938L
           )
         ,new XAPKFile
          (
            false, 763, 20993782L
           )
         ,new XAPKFile
          (
            false, 761, 6355183L
           )
         ,new XAPKFile
          (
            false, 760, 1714169L
           )
         ,new XAPKFile
          (
            false, 759, 662302L
           )
         ,new XAPKFile
          (
            true, 727, 500689775L
           )
         ,new XAPKFile
          (
            false, 757, 48291615L
           )
         ,new XAPKFile
          (
            false, 756, 48288996L
           )
         ,new XAPKFile
          (
            false, 755, 48116162L
           )
         ,new XAPKFile
          (
            false, 754, 47787260L
           )
         ,new XAPKFile
          (
            false, 752, 47569054L
           )
         ,new XAPKFile
          (
            false, 750, 45514549L
           )
         ,new XAPKFile
          (
            false, 749, 38670946L
           )
         ,new XAPKFile
          (
            false, 748, 38524613L
           )
         ,new XAPKFile
          (
            false, 746, 31256672L
           )
         ,new XAPKFile
          (
            false, 744, 24207421L
           )
         ,new XAPKFile
          (
            false, 741, 24201910L
           )
         ,new XAPKFile
          (
            false, 740, 21822379L
           )
         ,new XAPKFile
          (
            false, 739, 21806233L
           )
         ,new XAPKFile
          (
            false, 738, 20815787L
           )
         ,new XAPKFile
          (
            false, 735, 20654772L
           )
         ,new XAPKFile
          (
            false, 726, 48685400L
           )
         ,new XAPKFile
          (
            true, 702, 457485405L
           )
         ,new XAPKFile
          (
            false, 725, 46473575L
           )
         ,new XAPKFile
          (
            false, 724, 38165386L
           )
         ,new XAPKFile
          (
            false, 720, 36952524L
           )
         ,new XAPKFile
          (
            false, 718, 36928644L
           )
         ,new XAPKFile
          (
            false, 716, 30601954L
           )
         ,new XAPKFile
          (
            false, 712, 14209931L
           )
         ,new XAPKFile
          (
            false, 711, 13920602L
           )
         ,new XAPKFile
          (
            false, 707, 443454L
           )
         ,new XAPKFile
          (
            false, 705, 126980L
           )
         ,new XAPKFile
          (
            false, 700, 35081068L
           )
         ,new XAPKFile
          (
            true, 689, 408344608L
           )
         ,new XAPKFile
          (
            false, 697, 31967712L
           )
         ,new XAPKFile
          (
            false, 694, 9946021L
           )
         ,new XAPKFile
          (
            false, 692, 208061L
           )
         ,new XAPKFile
          (
            false, 687, 43482160L
           )
         ,new XAPKFile
          (
            true, 678, 355240058L
           )
         ,new XAPKFile
          (
            false, 684, 34725100L
           )
         ,new XAPKFile
          (
            false, 681, 34622948L
           )
         ,new XAPKFile
          (
            false, 680, 25726430L
           )
         ,new XAPKFile
          (
            false, 679, 1490563L
           )
         ,new XAPKFile
          (
            false, 677, 48371423L
           )
         ,new XAPKFile
          (
            false, 676, 48425153L
           )
         ,new XAPKFile
          (
            false, 675, 48383666L
           )
         ,new XAPKFile
          (
            false, 674, 29267687L
           )
    };

    /**
     * Linear scan over the installed packages, including those GET_UNINSTALLED_PACKAGES adds, for
     * an exact name match. Returns the int 1 on a match and 0 otherwise, so a null or unknown name
     * gives 0.
     */
    public static int checkPackage(String packageName) {
        List<PackageInfo> packs = mContext.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (p.packageName.equals(packageName))
                return 1;
        }

        return 0;
    }

    /**
     * Returns "" when the package lookup fails, and whatever versionName the manifest declares
     * otherwise.
     */
    public static String getVersionName() {
        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Builds "<external storage>/Android/obb/<package>/" with a trailing slash. onCreate builds
     * the same directory with getPackageName when it forms the XAPK paths.
     */
    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory()
                + "/Android/obb/" + mContext.getApplicationInfo().packageName + "/";
    }

    /**
     * Returns the int versionCode of this package, or 0 when the lookup fails.
     */
    public static int getVersionCode() {
        PackageInfo pInfo = null;
        int version = 0;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * True only for MEDIA_MOUNTED, so read-only media, a removed card or an unmounted card all
     * give false.
     */
    public static boolean checkSDCard() {

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 읽기/쓰기 가능
            return true;
        } else {
            // 읽기/쓰기 불가
            return false;
        }
    }

    /**
     * Mode 1 checks that fileName exists with exactly fileSize bytes, and Helpers is told not to
     * delete on a mismatch. Any other mode deletes the saved file. The delete path returns false
     * only if an exception is thrown; a delete() that returns false still yields true.
     */
    public static boolean expansionFilesResourceCheck(String fileName, int fileSize, int mode) {
        if (mode == 1) //체크
        {
            if (Helpers.doesFileExist(mContext, fileName, fileSize, false)) {
                return true;
            } else {
                return false;
            }
        } else {
            //삭제
            try {
                String filePath = Helpers.generateSaveFileName(mContext, fileName);
                File file = new File(filePath);
                file.delete();
            } catch (Exception e) {
                return false;
            }

        }
        return true;
    }

    /**
     * Despite the name, returns true when any file in xAPKS is missing or has a different size,
     * and false when all are present. For example, a correct main file and an absent patch give
     * true. As a side effect, each call deletes every file listed in xAPKS_DEL.
     */
    public static boolean expansionFilesDelivered() {
        boolean missing = false;

        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(mContext,
                    xf.mIsMain, xf.mFileVersion);

            // A match leaves missing unchanged, so one absent file is enough to make the result
            // true.
            if (Helpers.doesFileExist(mContext, fileName, xf.mFileSize, false)) {
            } else {
                missing = true;
            }
        }

        for (XAPKFile xf : xAPKS_DEL) {
            String fileName = Helpers.getExpansionAPKFileName(mContext,
                    xf.mIsMain, xf.mFileVersion);

            // Failures are swallowed per file so that one bad path does not stop the remaining
            // deletions.
            try {
                File file = new File(Helpers.generateSaveFileName(mContext, fileName));
                file.delete();
            } catch (Exception e) {
            }
        }

        return missing;
    }

    /**
     * Runs on mHandler. Builds an intent that reopens this activity, wraps it in a PendingIntent
     * for the downloader's notification, and asks the marshaller to start
     * ResourceDownloaderService if a download is needed. A NameNotFoundException is only printed,
     * and native code receives no failure callback from here.
     */
    public static void expansionFileDownload() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent launchAppIntent = mActivity.getIntent();
                    Intent notifierIntent = new Intent(mActivity, mActivity.getClass());
                    notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Copies the launch intent's action and categories so that tapping the
                    // notification resumes the same entry point. getCategories can be null, which
                    // is why the null check follows.
                    notifierIntent.setAction(launchAppIntent.getAction());

                    if (launchAppIntent.getCategories() != null) {
                        for (String category : launchAppIntent.getCategories()) {
                            notifierIntent.addCategory(category);
                        }
                    }

                    // Request code 0 with FLAG_UPDATE_CURRENT means a repeat call updates the
                    // existing PendingIntent instead of creating a second one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mActivity,
                            0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    DownloaderClientMarshaller.startDownloadServiceIfRequired(
                            mActivity, pendingIntent, ResourceDownloaderService.class);
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns a newline-terminated list of paths relative to path for every asset whose name ends
     * with extension. For example, path "data" and extension ".json" over data/a.json and
     * data/sub/b.json give "a.json\nsub/b.json\n". Returns "" when nothing matches or the folder
     * can't be listed.
     */
    public static String listAssetFiles(String path, String extension) {
        StringBuilder builder = new StringBuilder();
        collectAssetFiles(Cocos2dxActivity.getContext().getAssets(), path, "", extension, builder);
        return builder.toString();
    }

    /**
     * path is relative to rootPath and starts as "". Recursion extends it one folder at a time, so
     * every appended entry stays relative to rootPath.
     */
    private static void collectAssetFiles(AssetManager assetManager, String rootPath, String path, String extension, StringBuilder builder) {
        String currentPath = path.isEmpty() ? rootPath : rootPath + "/" + path;
        String[] children;
        try {
            // An IOException or a null listing ends this branch quietly, and the results already
            // gathered are kept.
            children = assetManager.list(currentPath);
        } catch (IOException ignored) {
            return;
        }

        if (children == null) {
            return;
        }

        for (String child : children) {
            String childPath = path.isEmpty() ? child : path + "/" + child;
            // A matching name is appended and never descended into. A name without a dot is
            // treated as a folder and recursed into, and any other name is skipped. An empty
            // extension matches every child, so no recursion happens at all.
            if (child.endsWith(extension)) {
                builder.append(childPath).append('\n');
            } else if (child.indexOf('.') < 0) {
                collectAssetFiles(assetManager, rootPath, childPath, extension, builder);
            }
        }
    }

    /**
     * Reads in 8 KB chunks until read returns -1, then decodes all the bytes as UTF-8. The stream
     * is not closed here, so the caller owns it.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return result.toString(StandardCharsets.UTF_8.name());
    }

    // interop

    public static native void InAppPurchasePostDelivered(int product_index, int result);

    /**
     * Receives the user info string from loginWithVeldevik, always on the GL thread.
     */
    public static native void LoginVeldevikDone(String user_info);

    /**
     * Receives either the raw link result or a {"rs":-2} or {"rs":-3} JSON string, through
     * deliverAccountLinkResult.
     */
    public static native void LinkVeldevikDone(String result);

    public static native void InAppPurchaseUpdateGem(int gem);

    public static native void cocosFinishPopup();

    /**
     * Called directly by setDebugMode on the caller's thread, not through queueEvent.
     */
    public static native int GetServerFlag();
    /**
     * Called with 1 whenever the notice WebView is closed or can't be created.
     */
    public static native void BannerNoticCloseValue(int idx);

    /**
     * This callback and the two below are invoked only from queueEvent runnables in the downloader
     * callbacks, so they run on the GL thread.
     */
    public static native void expansionFilesFailed();

    public static native void expansionFilesPercent(int percent);
    
    public static native void expansionFilesComplete();

    /**
     * dispatchKeyEvent sends 100 when the space key is first pressed outside a text field.
     */
    public static native void nativeOnDebugKeyPressed(int keyCode);

    public static native void bugAppCheck(int type, int isBug, String packageName);


    /**
     * Builds a proxy for the downloader service, then registers this client's messenger with it so
     * that state and progress reach the two callbacks below. This depends on mDownloaderClientStub
     * having been created in onCreate.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);

        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // The code treats 5 as finished and reports it at most once through the latch. It treats
        // 15 to 19 as failure and reports them every time. All other states are ignored.
        switch (newState) {
            case 5:
                if (!mDownloadComplete) {
                    mDownloadComplete = true;
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            expansionFilesComplete();
                        }
                    });

                }

                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                    	expansionFilesFailed();
                    }
                });
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Multiplies before dividing, so whole percents come out exact. For example, 503204565 of
        // 1006409131 bytes gives 50300000000... / 1006409131, which is 50.
        final int percent = (int) ((progress.mOverallProgress * 100) / progress.mOverallTotal);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                expansionFilesPercent(percent);
            }
        });
    }

    /**
     * super runs first and, by default, finishes the activity. The downloader stub is then
     * disconnected, as onStop also does.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
        }
    }

    public static String getMarketName() {
        return Manager_Market.MARKET_TYPE;
    }

    static { System.loadLibrary("cocos2dcpp"); }

    /**
     * Returns the Facebook wrapper created in onCreate; the login helpers reach it through
     * GetActivity.
     */
    public VeldevikFacebook GetHBFacebook() {
        return mHBFacebook;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);

        // Runs after super so the base context is already attached when ContextAttacher receives
        // this activity.
        ContextAttacher.attach(this);
    }


    /**
     * The order matters. The statics and the asset manager are set before anything can use them.
     * The GL view is built before the XAPK paths are handed to native code. Services are started
     * after the views exist. The downloader stub is created here so that onStart, which follows
     * onCreate, can connect it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 가로 모드 고정
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Must precede every static helper and the advertising-ID callback below, since all of
        // them read these fields.
        mActivity = this;
        mContext = this;

        Cocos2dxHelper.nativeSetAssetManager(getAssets());

        // Whichever finishes second, the ID fetch or the Remote Config fetch, triggers the
        // campaign request. If the config was read first, this callback calls
        // displayWelcomeMessage again. If the ID arrived first, the fetch completion finds mAdid
        // already set.
        GAIDUtil.getGAID(this, new GAIDUtil.OnGAIDListener() {
            @Override
            public void onGAIDFetched(String gaid) {
                Log.d("## GAID", "Advertising ID: " + gaid);
                mAdid = gaid;
                if (!mRemoteConfig.isEmpty()) {
                    displayWelcomeMessage();
                }
            }
        });


        // Layouts and IDs are looked up by name through Manager_Util.getIdentifier instead of
        // generated R constants.
        setContentView(Manager_Util.getIdentifier(mContext, "act_dragonvillage", "layout"));


        FrameLayout frameLayout = (FrameLayout) findViewById(Manager_Util.getIdentifier(mContext, "views", "id"));
        Cocos2dxEditText edittext = new Cocos2dxEditText(this);
        edittext.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The edit text is added before the GL view, so the GL view is drawn on top. The edit text
        // is then linked to the renderer for keyboard input.
        frameLayout.addView(edittext);
        Cocos2dxGLSurfaceView glSurfaceView = onCreateView();
        // mGLSurfaceView is the inherited field that onKeyDown forwards to.
        mGLSurfaceView = glSurfaceView;
        frameLayout.addView(glSurfaceView);

        glSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        glSurfaceView.setCocos2dxEditText(edittext);


        // EXPANSION setXapkPath.
        String mainPath = Environment.getExternalStorageDirectory()
                + "/Android/obb/" + mContext.getPackageName() + "/"
                + Helpers.getExpansionAPKFileName(mContext,
                xAPKS[0].mIsMain, xAPKS[0].mFileVersion);

        // The main path is the obb folder plus the Helpers file name of xAPKS[0]. The patch path
        // is set only when the array has a second entry.
        Cocos2dxHelper.nativeSetMainXApkPath(mainPath);

        if (xAPKS.length > 1) {

            String patchPath = Environment.getExternalStorageDirectory()
                    + "/Android/obb/" + mContext.getPackageName() + "/"
                    + Helpers.getExpansionAPKFileName(mContext,
                    xAPKS[1].mIsMain, xAPKS[1].mFileVersion);

            Cocos2dxHelper.nativeSetPatchXApkPath(patchPath);
        }

        // VELDEVIK 초기화
        Locale deviceLocale = getResources().getConfiguration().locale;
        // Starts the SDK session with the "D1" code, the Google market and the device locale. The
        // login, promo, notice and sign-out helpers later fetch this session with
        // getCurrentSession.
        Veldevik.initializeSession(this, "D1", Veldevik.Market.GOOGLE, deviceLocale, null);

        mHBFacebook = new VeldevikFacebook();
        mHBFacebook.init();



        // Create the notification channel.
        FirebaseMessagingService.createNotificationChannel(this);
        // Prompts only on Android 13 and above; see requestNotificationPermission.
        requestNotificationPermission();

        // mPushMsg starts true and changes only through setPushSetting. When it is true, each
        // start subscribes to the "dvnews" topic and stores the FCM token under the "PUSH" key
        // through Cocos2dxHelper.setStringForKey.
        if (mPushMsg)
        {
            FirebaseMessaging.getInstance().subscribeToTopic("dvnews");
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(mActivity, new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed token fetch stores nothing and leaves any previous "PUSH" value in
                // place.
                if (!task.isComplete() || !task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                Cocos2dxHelper.setStringForKey("PUSH", token);

            }
        });
    }

    else
    {
        // With push off, every start also unsubscribes from the topic again.
        setPushSetting(0);
    }
        // Firebase App Check
        FirebaseApp.initializeApp(this);
        // Installs Play Integrity as the App Check provider right after initializing the default
        // FirebaseApp.
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());

        mInAppGoogle = new InApp_Google(mContext);

        // The stub is created with this activity as its client; connecting is left to onStart.
        mDownloaderClientStub = DownloaderClientMarshaller
                .CreateStub(ActDragonVillage.this, ResourceDownloaderService.class);
        // Detect if the app running is a debug version.
        DEBUG = isDebuggable(ActDragonVillage.this);

        // Firebase RC
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();

        // With a 3600-second minimum interval, fetches made within an hour of the last successful
        // one are served from the local cache.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        rc.setConfigSettingsAsync(settings);
        // Success and failure both call displayWelcomeMessage, so the activated or default value
        // is still read when the network fetch fails.
        rc.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "## Config params updated: " + updated);
                        } else {
                            Log.d(TAG, "## Fetch failed");
                        }
                        displayWelcomeMessage();
                    }
                });
        // Realtime updates trigger a fresh activate and request only when the campaign key is
        // among the changed keys. The activate result is not checked before displayWelcomeMessage
        // runs.
        rc.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                Log.d(TAG, "## Updated keys: " + configUpdate.getUpdatedKeys());

                if (configUpdate.getUpdatedKeys().contains(REMOTE_CONFIG_MESSAGE_KEY)) {
                    rc.activate().addOnCompleteListener(task -> {
                        displayWelcomeMessage();
                    });
                }
            }


            @Override
            public void onError(FirebaseRemoteConfigException error) {
                Log.w(TAG, "## Config update error with code: " + error.getCode(), error);
            }
        });
        QRScanner.init(this);
        LanguageBridge.init(this);
        ScreenMode.init(this);
        ScreenMode.setFullScreenMode(false);
    }

    /**
     * Can run several times: after the fetch, after the ID arrives and after each realtime update,
     * and every run with activate true starts a new request. For example,
     * {"aos_key":12,"activate":true} with an ID present sends ai=12 and av=<ID>. A missing key or
     * invalid JSON throws JSONException, which is caught, and nothing is sent.
     */
    final void displayWelcomeMessage() {
        // The campaign config is read first, so an advertising ID that arrives later finds it and
        // makes the call again.
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        mRemoteConfig = rc.getString(REMOTE_CONFIG_MESSAGE_KEY);
        if (mAdid.isEmpty()) return;

        try {
            JSONObject jsonObject = new JSONObject(mRemoteConfig);
            final int aosKey = jsonObject.getInt("aos_key");
            final boolean available = jsonObject.getBoolean("activate");
            Log.d(TAG, "######## " + jsonObject);

            if (available) {
                // OkHttp's execute() blocks, and Android throws NetworkOnMainThreadException for
                // network calls on the main thread, so the request runs on a new thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String url = null;
                        try {
                            // Both values are URL-encoded as query parameters. UTF-8 is always
                            // available, so the catch branch is not expected to run.
                            url = String.format("https://api.i-screen.kr/api/ads_complete_run?ai=%s&av=%s",
                                    URLEncoder.encode(Integer.toString(aosKey), "UTF-8"),
                                    URLEncoder.encode(mAdid, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            Log.d(TAG, "####### error: " + e);
                            throw new RuntimeException(e);
                        }
                        Log.d(TAG, "####### : " + url);
                        OkHttpClient client = new OkHttpClient();

                        Request request = new Request.Builder()
                                .url(url)
                                .get()
                                .build();
                        try {
                            Response response = client.newCall(request).execute();
                            // Only a successful body is read. The response is closed on both the
                            // success and the non-success path, and an IOException from execute
                            // leaves nothing to close.
                            if (response.isSuccessful()) {
                                String responseBody = response.body().string();

                                Log.d(TAG, "######## Response: " + responseBody);
                            }
                            response.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "####### error: " + e);
                        }
                    }
                });
                thread.start();
            }
        } catch (JSONException e) {

        }

    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of this package's ApplicationInfo, and returns false if the
     * lookup fails.
     */
    private boolean isDebuggable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * While the notice WebView is open, the back key is consumed on both down and up, so the
     * activity never sees it. Only the up event acts: it goes back in the page history, or closes
     * the notice when there is no history.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK && sGameNoticeWebView != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (sGameNoticeWebView.canGoBack()) {
                    sGameNoticeWebView.goBack();
                } else {
                    closeGameNoticeWebView();
                }
            }
            return true;
        }

        // Only the first press of space, with no repeat and no EditText focused, queues the native
        // call. The event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_SPACE
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0
                && !(getCurrentFocus() instanceof EditText)) {
            Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
            if (glView != null) {
                glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        ActDragonVillage.nativeOnDebugKeyPressed(100);
                    }
                });
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Moves focus to the GL view and returns that view's own handling of the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mGLSurfaceView.requestFocus();
        return mGLSurfaceView.onKeyDown(keyCode, event);
    }

    /**
     * Compared in onActivityResult to decide whether results go to super and the Facebook wrapper.
     */
    private static final int FACEBOOK_REQUEST_CODE = 0xFACE;

    /**
     * Emulators get FallbackConfigChooser. Devices ask for RGB 5-6-5, no alpha, a 16-bit depth
     * buffer and an 8-bit stencil buffer.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        if (isAndroidEmulator())
            glSurfaceView.setEGLConfigChooser(new FallbackConfigChooser());
        else
            glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    /**
     * Pauses the SDK session and the Facebook wrapper together with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Veldevik.onPause();
        mHBFacebook.onPause();

    }

    /**
     * Reapplies ScreenMode on every resume, and also on every window focus gain below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Veldevik.onResume();
        ScreenMode.reapplyScreenMode();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ScreenMode.reapplyScreenMode();
        }
    }

    /**
     * Paired with onStop, so the downloader client is bound only between start and stop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The downloader client stays bound only while the game is started; onStart connects it
        // again.
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(this);
        }
    }

    /**
     * Results are passed to super and to mHBFacebook only for FACEBOOK_REQUEST_CODE, or when
     * mInAppGoogle is null. Every other result is dropped here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FACEBOOK_REQUEST_CODE || mInAppGoogle == null) {
            super.onActivityResult(requestCode, resultCode, data);
            mHBFacebook.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Used by showPermission and matched in onRequestPermissionsResult. The notification request
     * uses 1001, which matches no case, so its result is ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean allow = true;

        // allow stays true only if every permission was granted.
        for (int index=0; index < grantResults.length; index++)
            allow = allow && (grantResults[index] == PackageManager.PERMISSION_GRANTED);
        // An empty grantResults, as when the request is interrupted, takes the else branch and
        // shows the dialog, just as a denial does.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if(grantResults.length > 0 && allow) {
                    Log.e(requestCode+"", ">>> 동의함.");
                }else{
                    Log.e(requestCode+"", ">>> 동의를 해주셔야 합니다.");
                    ((ActDragonVillage) ActDragonVillage.GetActivity()).showMsgDialog("일부 권한이 거부되었습니다. 사용을 원하시면 설정에서 해당 권한을 직접 허용하셔야 합니다.");
                }
                break;
        }
    }

    /**
     * The dialog can't be cancelled, and its only button finishes the activity. Every denial path
     * therefore ends the game screen.
     */
    public void showMsgDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("알림").setMessage(msg).setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();    // 알림창 객체 생성
        dialog.show();    // 알림창 띄우기
    }

    @Override
    public void onDestroy() {
        // Removes and destroys the notice WebView before the activity is torn down. Unlike
        // closeGameNoticeWebView, it sends native code no close callback.
        removeGameNoticeWebViewInternal();
        super.onDestroy();
    }

    /**
     * Runs on mHandler. Native code receives BannerNoticCloseValue(1) only if a view was actually
     * removed, so repeated close requests produce a single notification.
     */
    public static void closeGameNoticeWebView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!removeGameNoticeWebViewInternal()) {
                    return;
                }

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        BannerNoticCloseValue(1);
                    }
                });
            }
        });
    }

    /**
     * Starts the captcha activity straight away on the caller's thread, without posting to
     * mHandler.
     */
    public static void showCaptcha() {
        Intent intent = new Intent(mActivity, ActivityVeldevikCaptcha.class);
        mActivity.startActivity(intent);
    }

    /**
     * Only forwards to native code on the GL thread; no Android UI is shown here.
     */
    public static void showClosePopup() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                cocosFinishPopup();
            }
        });
    }


    /**
     * The ratios are fractions of the "views" frame. On a 1920x1080 frame, left 0.1, top 0.1,
     * width 0.8 and height 0.8 give a 1536x864 container at (192,108). A frame not yet laid out
     * reports 0x0, which yields an empty container. Any notice already open is removed first, so
     * at most one is shown.
     */
    public static void showGameNoticeWebView(final String url, final float leftRatio,
                                             final float topRatio, final float widthRatio, final float heightRatio) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeGameNoticeWebViewInternal();

                FrameLayout rootView = (FrameLayout) mActivity.findViewById(
                        Manager_Util.getIdentifier(mContext, "views", "id"));
                // At this point the previous notice is already gone, and native code is not told
                // about the early return.
                if (rootView == null) {
                    Log.w(TAG, "showGameNoticeWebView: root FrameLayout(views) not found");
                    return;
                }

                int rootWidth = rootView.getWidth();
                int rootHeight = rootView.getHeight();

                FrameLayout container = new FrameLayout(mContext);
                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                        (int) (rootWidth * widthRatio), (int) (rootHeight * heightRatio));
                containerParams.leftMargin = (int) (rootWidth * leftRatio);
                containerParams.topMargin = (int) (rootHeight * topRatio);
                rootView.addView(container, containerParams);

                WebView webView;
                // If WebView construction throws, the empty container is removed and native code
                // receives the same close value as a user close.
                try {
                    webView = new WebView(mContext);
                } catch (RuntimeException e) {
                    Log.w(TAG, "showGameNoticeWebView: WebView create failed", e);
                    rootView.removeView(container);
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            BannerNoticCloseValue(1);
                        }
                    });
                    return;
                }

                WebSettings webSettings = webView.getSettings();
                // JavaScript is on, and the wide viewport plus overview mode let the page fit its
                // own width to the container.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                // initialScale(0)이면 usewide+overview 기준으로 컨텐츠를 맞춰 화면에 꽉 채움
                webView.setInitialScale(0);

                container.addView(webView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                // banner_x 버튼을 WebView 우측 상단에 28dp 크기, 6dp 여백으로 오버레이.
                float density = mContext.getResources().getDisplayMetrics().density;
                // dp are converted to pixels with rounding. At density 3.0 the button is 28*3+0.5
                // = 84.5, stored as 84 px, and the margin is 6*3+0.5 = 18.5, stored as 18 px.
                int closeSize = (int) (28 * density + 0.5f);
                int closePad = (int) (6 * density + 0.5f);
                ImageView closeBtn = new ImageView(mContext);
                closeBtn.setImageResource(
                        Manager_Util.getIdentifier(mContext, "banner_x", "drawable"));
                closeBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Closing goes through closeGameNoticeWebView, so a tap both removes the views and
                // notifies native code.
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeGameNoticeWebView();
                    }
                });
                FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                        closeSize, closeSize);
                closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
                closeParams.topMargin = closePad;
                closeParams.rightMargin = closePad;
                container.addView(closeBtn, closeParams);

                webView.loadUrl(url);

                // The statics are assigned only after every step above has succeeded, so a failed
                // attempt leaves both null.
                sGameNoticeWebView = webView;
                sGameNoticeContainer = container;
            }
        });
    }

    /**
       Removes the game notice WebView and its container.
       return true if either was present
     */
    private static boolean removeGameNoticeWebViewInternal() {
        // Captured before the fields are cleared; the caller uses it to decide whether to notify
        // native code.
        boolean hadView = sGameNoticeWebView != null || sGameNoticeContainer != null;

        if (sGameNoticeWebView != null) {
            ViewGroup parent = (ViewGroup) sGameNoticeWebView.getParent();
            if (parent != null) {
                parent.removeView(sGameNoticeWebView);
            }
            // Destroyed only after being detached from its parent, then cleared so that a second
            // call finds nothing.
            sGameNoticeWebView.destroy();
            sGameNoticeWebView = null;
        }
        if (sGameNoticeContainer != null) {
            ViewGroup parent = (ViewGroup) sGameNoticeContainer.getParent();
            if (parent != null) {
                parent.removeView(sGameNoticeContainer);
            }
            sGameNoticeContainer = null;
        }

        return hadView;
    }

    /**
     * Read and written only in mHandler runnables and main-thread callbacks: keys, onDestroy.
     */
    private static WebView sGameNoticeWebView = null;
    private static FrameLayout sGameNoticeContainer = null;


    /**
     * A server flag of 0 turns both test and debug mode on; any other value turns both off.
     */
    public static void setDebugMode() {
        int flag = GetServerFlag();
        Veldevik.setAppTest(flag == 0);
        Veldevik.setAppDebug(flag == 0);
    }


    /**
     * A result without "client_id" is treated as user info and sent to LoginVeldevikDone on the GL
     * thread. A result containing it starts a Facebook login whose token goes to
     * loginWithFacebook. Failure, cancel and guest success send native code nothing.
     */
    public static void loginWithVeldevik(){
        VeldevikCallback callback = new VeldevikCallback() {
            @Override
            public void onSuccess(String result) {
                if (result.indexOf("client_id") == -1){
                    final String user_info = result;
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            LoginVeldevikDone(user_info);
                        }
                    });


                } else {
                    VeldevikSDKCallback callback = new VeldevikSDKCallback() {
                        @Override
                        public void onFail(Object obj) {
                            String objStr = (String) obj;
                            System.out.println(objStr);
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            loginWithFacebook((String)obj);
                        }
                    };
                    ((ActDragonVillage)ActDragonVillage.GetActivity()).GetHBFacebook().login(callback);
                }
            }

            @Override
            public void onFailure(String errorMessage) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccessGuest() {

            }
        };

        // setSigninGuest(false) is applied before openSignin, and both run on mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Veldevik.getCurrentSession().setSigninGuest(false);
                Veldevik.getCurrentSession().openSignin(callback);
            }
        });
    }

    /**
     * Hands the Facebook access token to openSignin2 on mHandler; no result is delivered to native
     * code here.
     */
    public static void loginWithFacebook(final String accessToken) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Veldevik.getCurrentSession().setSigninGuest(false);
                Veldevik.getCurrentSession().openSignin2(accessToken);
            }
        });
    }

    public static void showAds() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Veldevik.getCurrentSession().openPromoFull();
            }
        });
    }

    /**
     * The user number is passed to openPromoFree as its decimal string, along with true.
     */
    public static void requestPromooFree(final int user_number) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Veldevik.getCurrentSession().openPromoFree(String.valueOf(user_number), true, new VeldevikCallbackFree() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onReward(String tag, int reward) {
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                });
            }
        });
    }

    public static void setUserId(int userId)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Signs out of the SDK session on mHandler.
     */
    public static void logoutVeldevik() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Veldevik.getCurrentSession().setSignout();
            }
        });
    }



    /**
     * Runs on the caller's thread. It creates the billing helper if onCreate hasn't, and any
     * exception thrown by requestPurchase is swallowed, so native code gets no result from this
     * path when one is thrown.
     */
    public static void requestPurchase(
            final int product_index, int platform, final String dragon_code, final int goods_code, final int pay_code,
            final int select_index, final int gem, final int country, final String product_id,
            final boolean hb_promote, final boolean admob, final String user_id)
{

    if (mInAppGoogle == null)
    {
        mInAppGoogle = new InApp_Google(mContext);
    }
    try
    {
        mInAppGoogle.requestPurchase(product_index, platform, dragon_code, goods_code, pay_code, select_index, gem, country, product_id, hb_promote, admob, user_id);
    }catch (Exception e){

    }
}

    /**
     * Does nothing if onCreate hasn't set mActivity. If the review info request fails, it is only
     * logged, and the outcome of launchReviewFlow is not observed.
     */
    public static void requestReviewInApp()
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) return;
                ReviewManager manager = ReviewManagerFactory.create(mActivity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(@NonNull Task<ReviewInfo> task) {
                        if (task.isSuccessful()) {
                            // We got the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            manager.launchReviewFlow(mActivity, reviewInfo);
                        } else {
                            // There was some problem, continue regardless of the result.
                            Log.i("review", "requestReviewFlow failed", task.getException());
                        }
                    }
                });
            }
        });
    }

    /**
     * Hashes each signing certificate with "SHA", which JCA resolves to SHA-1, and Base64-encodes
     * it with DEFAULT flags. A 20-byte digest gives 28 characters plus a trailing newline. The
     * loop keeps the last certificate's value, and any failure returns "".
     */
    public static String checkAppSignature(){
        PackageInfo info = null;
        String sign = "";
        try {
            info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (Exception e) {
        }
        return sign;
    }

    /**
     * Puts code on the clipboard as plain text labelled "dragonCode", on mHandler.
     */
    public static void copyClipboard(final String code) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("dragonCode", code);
                clipboard.setPrimaryClip(clip);

            }
        });
    }

    /**
     * Runs on the caller's thread. It requests whichever of READ_PHONE_STATE and GET_ACCOUNTS are
     * currently denied, under PERMISSION_REQUEST_CODE, and the answer arrives in
     * onRequestPermissionsResult. If both are already granted, nothing is requested.
     */
    public static void showPermission()
    {
        List<String> permissionList = new ArrayList<String>();

        // check if permission is granted.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
            permissionList.add(Manifest.permission.READ_PHONE_STATE);

        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED)
            permissionList.add(Manifest.permission.GET_ACCOUNTS);


        if (!permissionList.isEmpty()) {
            // Access denied.
            int count = permissionList.size();
            String[] permissions = new String[count];
            for (int index = 0; index < permissionList.size(); index++) {
                permissions[index] = permissionList.get(index);
            }

            // Ask permssions.
            if (count > 0)
                ActivityCompat.requestPermissions(mActivity, permissions, PERMISSION_REQUEST_CODE);
        }

        permissionList.clear();
    }

    /**
     * Every sign-in outcome except a Facebook success ends in LinkVeldevikDone. A result without
     * "client_id" is passed through as is, failure and guest give {"rs":-2}, and cancel or
     * Facebook failure give {"rs":-3}. A Facebook success calls loginWithFacebook instead of
     * sending a link result.
     */
    public static void linkAccountWithVeldevik(final int idx){
        VeldevikCallback callback = new VeldevikCallback() {
            @Override
            public void onSuccess(String result) {

                if (result.indexOf("client_id") == -1){
                    deliverAccountLinkResult(result);
                } else {
                    // Unlike loginWithVeldevik, the Facebook login is posted to mHandler before it
                    // runs.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            VeldevikSDKCallback callback = new VeldevikSDKCallback() {
                                @Override
                                public void onFail(Object obj) {
                                    deliverAccountLinkResult("{\"rs\":-3}");
                                }

                                @Override
                                public void onSuccess(Object obj) {
                                    loginWithFacebook((String)obj);
                                }
                            };
                            ((ActDragonVillage)ActDragonVillage.GetActivity()).GetHBFacebook().login(callback);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String s) {
                deliverAccountLinkResult("{\"rs\":-2}");
            }

            @Override
            public void onCancel() {
                deliverAccountLinkResult("{\"rs\":-3}");
            }

            @Override
            public void onSuccessGuest() {
                deliverAccountLinkResult("{\"rs\":-2}");
            }
        };

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Veldevik.getCurrentSession().setSigninGuest(false);
                Veldevik.getCurrentSession().openAccountLink(idx, callback);
            }
        });
    }


    /**
     * Queued onto the GL thread so LinkVeldevikDone runs where the native runtime expects it.
     */
    private static void deliverAccountLinkResult(final String result) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                LinkVeldevikDone(result);
            }
        });
    }
    /**
     * Closes both small promo views in the same runnable on mHandler.
     */
    public static void closeEventBanner()
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Veldevik.getCurrentSession().closePromoSmall();
                Veldevik.getCurrentSession().closePromoSmallGame();
            }
        });
    }
    /**
     * Opens both small promo views on mHandler.
     */
    public static void showEventBanner(final String c)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Veldevik.getCurrentSession().openPromoSmall();
                Veldevik.getCurrentSession().openPromoSmallGame();
            }
        });
    }

    /**
     * Goes through requestWeb to openUrl, so the same blank check and https fallback apply.
     */
    public static void requestNewVersion(final String url) {
        ActDragonVillage.requestWeb(url);
    }
    
    /**
     * Calls openNotic on mHandler with null and haveCloseBtn.
     */
    public static void showFullscreenWebviewNotic(final int idx, final String type, final boolean haveCloseBtn,  final String url) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Veldevik.getCurrentSession().openNotic(null, haveCloseBtn);
            }
        });
    }

    /**
     * 0 turns push off and unsubscribes from "dvnews"; any other value turns it on and subscribes.
     * The flag is what onCreate checks on the next start.
     */
    public static void setPushSetting(int isPush) {
        if (isPush == 0)
        {
            mPushMsg = false;
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dvnews");
        }
        else
        {
            mPushMsg = true;
            FirebaseMessaging.getInstance().subscribeToTopic("dvnews");
        }
    }
    /**
     * Initialized to true when the class loads, so push is on until setPushSetting(0) is called.
     */
    public static boolean mPushMsg = true;
    /**
     * Opens the system app-details settings page for this package, where denied permissions can be
     * granted.
     */
    public static void ShowGameSetting()
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + mContext.getPackageName()));
        mActivity.startActivity(intent);
    }
    public static void requestWeb(String url)
    {
        openUrl(url);
    }

    /**
     * Uri 열기만 시도한다. 실패는 사용자에게 짧게 안내하고 종료한다.
     */
    private static void openUrl(String url) {
        // Null, empty and blank strings are logged and ignored, with no toast.
        if (url == null || url.trim().isEmpty()) {
            Log.w(TAG, "openUrl: empty url");
            return;
        }
        Uri parsed = Uri.parse(url.trim());
        final Uri target = parsed.getScheme() == null ? Uri.parse("https://" + url.trim()) : parsed;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, target);
                    // Launched from the activity context, so no NEW_TASK flag is added. When no
                    // app can handle the link, a short toast shows the "no_app_to_open_link"
                    // string resource.
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "openUrl: no activity for " + target, e);
                    Manager_Util.toastShort(mContext,
                            mContext.getString(Manager_Util.getIdentifier(mContext,
                                    "no_app_to_open_link", "string")));
                }
            }
        });
    }

    /**
     * Asks only on Android 13 and above, and only while POST_NOTIFICATIONS is not yet granted.
     * Request code 1001 is not handled in onRequestPermissionsResult.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat
                .checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.POST_NOTIFICATIONS}, 1001);
        }
    }
}
