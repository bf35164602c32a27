/*
 * Entry point for apps. create checks the manifest's API version metadata and picks debug or
 * production mode. purchase then hands each payment to a single PaymentService and returns an id
 * for it. Results arrive later through the PaymentListener passed to purchase, posted to the main
 * thread. After exit the remote helper is disconnected and further purchases throw.
 */
package iap.billing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import iap.error.IapException;
import iap.payment.PaymentInfo;
import iap.payment.PaymentRegistry;

import java.util.concurrent.atomic.AtomicLong;

public class IapPlugin {
    private final Context context;
    private final boolean debugMode;

    private final PaymentRegistry registry;
    private PaymentService service;
    /**
     * Set only by exit and never cleared, so an instance cannot be used again after exit.
     */
    private boolean exited;

    private IapPlugin(Context context, boolean debugMode) {
        this.context = context;
        this.debugMode = debugMode;

        registry = new PaymentRegistry();
        service = new PaymentService(context, debugMode);
        exited = false;

        Log.d("[IAP]", "===============================================");
        Log.d("[IAP]", "API_VERSION : 4");
        Log.d("[IAP]", "SDK_VERSION : 16.04.00");
        Log.d("[IAP]", "BUILD_TIME : 20180112_113113");
        Log.d("[IAP]", "===============================================");
    }

    /**
     * The id is the current time in milliseconds as a decimal string; for example, 1500 ms gives
     * "1500".
     */
    private static String nextRequestId() {
        return String.valueOf(new AtomicLong(System.currentTimeMillis()).getAndIncrement());
    }

    /**
     * Valid only when the manifest meta-data holds an iap:api_version integer equal to 4. A
     * missing key reads as 0, and a missing meta-data bundle raises a NullPointerException that is
     * caught, so both count as invalid.
     */
    private static boolean isMetadataValid(Context context) {
        try {
            String packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData.getInt("iap:api_version") == Integer.valueOf("4").intValue()) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void showDevToast(Context context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "개발용 서버와 연결되었습니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * env is compared with "development" ignoring case, and any other value selects production; a
     * null env throws. A failed metadata check throws IapException before any service is built.
     */
    public static IapPlugin create(Context context, String env) {
        if (!isMetadataValid(context)) {
            throw new IapException("metadata is invalid. check iap:api_version value.");
        }

        if (env.equalsIgnoreCase("development")) {
            showDevToast(context);
            return new IapPlugin(context, true);
        } else {
            return new IapPlugin(context, false);
        }
    }

    /**
     * Disconnects the remote helper through the service; after this, purchase throws
     * IllegalStateException.
     */
    public void exit() {
        exited = true;
        service.release();
    }

    public String purchase(PaymentListener callback, PaymentInfo info) {
        if (exited) {
            throw new IllegalStateException("can't use IapPlugin after exit");
        }
        // appId and productId are checked only for null here; PaymentParams also rejects them when
        // empty once the request is sent.
        if (info == null || info.getAppId() == null || info.getProductId() == null) {
            throw new IllegalArgumentException();
        }

        final String uniqueId = nextRequestId();
        final Request request = PaymentRequestFactory.create(debugMode, context, uniqueId, info);
        // checkStore false makes a missing store show the purchase install dialog rather than fail
        // outright, and makes a failed authorization retry through the permission flow.
        service.request(request, callback, false);
        return uniqueId;
    }

    public interface PaymentListener {
        void onResponse(ResponseBody responseBody);

        void onError(String key, String errorCode, String errorMsg);
    }

}
