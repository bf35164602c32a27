/*
 * Shows yes/no alert dialogs that ask the user to install the service module, one worded for
 * purchases and one for product lookups. Both go through showDialog, which posts to the main
 * looper so that callers may be on any thread. The listeners passed in decide what each button
 * does.
 */
package iap.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

abstract class DialogHelper {
    private static void showDialog(final Context context, final String message, final DialogInterface.OnClickListener yesListener, final DialogInterface.OnClickListener noListener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton("예", yesListener)
                        .setNegativeButton("아니오", noListener)
                        .create();
                // Because the dialog cannot be cancelled, the back key and outside taps cannot
                // dismiss it, so one of the two button listeners always ends it.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public static void showPurchaseInstallDialog(Context context, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        // Only the message text differs between the two public methods.
        String message = "상품 구매를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)";
        showDialog(context, message, yesListener, noListener);
    }

    public static void showInquiryInstallDialog(Context context, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        String message = "상품 조회를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)";
        showDialog(context, message, yesListener, noListener);
    }
}
