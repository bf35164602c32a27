/*
 * Looks up the advertising ID off the main thread and hands it back on the main thread. Every call
 * queues on one shared single-thread executor, so lookups run one at a time in call order. The ID
 * is posted through a main-looper handler to the listener, and a null listener is skipped there.
 */
package com.veldevik.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GAIDUtil {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnGAIDListener {
        void onGAIDFetched(final String gaid);
    }

    public static void getGAID(final Context context, final OnGAIDListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    final String gaid = adInfo.getId();

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGAIDFetched(gaid);
                            }
                        }
                    });
                } catch (Exception e) {
                    // When the lookup throws, the stack trace is printed and the listener is not
                    // called, so the caller gets neither an ID nor an error.
                    e.printStackTrace();
                }
            }
        });
    }
}
