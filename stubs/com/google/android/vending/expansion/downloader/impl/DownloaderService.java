// Stand-in for the APK-expansion downloader library's service base (com.google.android.vending.
// expansion.downloader.impl). Before any download, the service asks the Play licence server whether
// this copy is licensed; that server is not on these machines and the stand-in's check always
// refuses, so each start ends in STATE_FAILED_UNLICENSED, sent to the client that connected last.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The library's base also declares abstract getPublicKey, getSALT and getAlarmReceiverClassName;
 * this one asks for none, and never downloads.
 */
public abstract class DownloaderService extends Service {
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /** One download service per process, as on a device: the client that connected last. */
    private static Messenger sClientMessenger;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                sClientMessenger = msg.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The licence check: refused.
        notifyState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static void notifyState(int state) {
        // With no client connected the failure reaches nobody; this stub posts no download
        // notification, unlike the library.
        if (sClientMessenger == null) {
            return;
        }
        Message m = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
        m.getData().putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, state);
        try {
            sClientMessenger.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
