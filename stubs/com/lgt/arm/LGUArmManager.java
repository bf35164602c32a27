// Stand-in for the U+ store's ARM licence check (com.lgt.arm). The U+ store and its licence server
// are not on these machines, and this check always refuses: it answers on the main thread with
// netState 1 (the server answered) and a resCode other than 1 (not licensed), with resMsg saying why.
package com.lgt.arm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LGUArmManager {
    public int netState;
    public int resCode;
    public String resMsg;

    private LGUArmListener mListener;

    public LGUArmManager(Activity activity) {
    }

    public void setArmListener(LGUArmListener listener) {
        mListener = listener;
    }

    public void ARM_Plugin_ExecuteARM(String appId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            netState = 1;
            resCode = 0;
            resMsg = "No U+ store licence for this app on this device.";
            if (mListener != null) {
                mListener.onArmResult();
            }
        });
    }
}
