/*
 * Binds to the store's IPC service to request the in-app permission and reports the outcome to a
 * ConnectionCallback. connect starts a 10-second timeout and binds. When the binding arrives, the
 * timeout is cancelled, a result listener is registered with the remote service and the permission
 * activity is launched. After that, the remote result, the timeout, a lost binding or a
 * registration error each notify the callback. disconnect unbinds and clears every field, so the
 * instance cannot be reused afterwards.
 */
package iap.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import iap.aidl.RemoteCallback;
import iap.aidl.RemoteService;

class OneStoreConnector {
    private Context context;
    private ConnectionCallback callback;
    private TimeoutHandler timeoutHandler;
    private ServiceConnection connection;
    private RemoteService remoteService;
    private RemoteCallback resultListener;

    public OneStoreConnector(Context context, ConnectionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.timeoutHandler = new TimeoutHandler(this.context);
        this.connection = new ServiceConnectionImpl();
        this.resultListener = new ResultListener();
    }

    /**
     * callback is null after clear, so events that arrive after disconnect are dropped.
     */
    private void notifySuccess() {
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    private void notifyFailure() {
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }

    private void clear() {
        this.context = null;
        this.callback = null;
        this.timeoutHandler = null;
        this.connection = null;
        this.remoteService = null;
        this.resultListener = null;
    }

    /**
     * The listener is registered before the activity is launched so that it is in place to receive
     * the answer. A RemoteException reports failure and skips the launch.
     */
    private void registerAndRequest() {
        try {
            this.remoteService.registerCallback(this.resultListener);
            startPermissionActivity();
        } catch (RemoteException e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    private void startPermissionActivity() {
        final Intent intent = new Intent();
        intent.setPackage("com.skt.skaf.OA00018282");
        intent.setAction("com.onestore.service.ACTION_PERMISSION_REQUEST_FOR_IAP");
        intent.putExtra("requester", "InApp");
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(this.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.context.startActivity(intent);
    }

    // Fails the request if the service does not connect within 10 seconds.
    public void connect() {
        this.timeoutHandler.startTimeout(10);

        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.skt.skaf.OA00018282", "com.onestore.ipc.iap.SavingCallbackService"));
        intent.setAction("com.onestore.ipc.iap.SavingCallbackService.ACTION");
        this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }

    public void disconnect() {
        this.context.unbindService(this.connection);
        clear();
    }

    private class TimeoutHandler extends Handler {
        protected TimeoutHandler(Context context) {
            super(context.getMainLooper());
        }

        public void cancel() {
            removeMessages(0);
        }

        /**
         * Seconds are converted to milliseconds, so 10 becomes 10000; zero or a negative value
         * sets no timeout.
         */
        public void startTimeout(int timeout) {
            if (timeout > 0) {
                this.sendEmptyMessageDelayed(0, timeout * 1000);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 is the only message this handler sends, so any timeout that is delivered
            // reports failure.
            if (msg.what == 0) {
                notifyFailure();
            }
        }
    }

    /**
     * The transaction id and error details are ignored; only success or failure is passed on.
     */
    private class ResultListener extends RemoteCallback.Stub {
        @Override
        public void onSuccess(String txnId) {
            notifySuccess();
        }

        @Override
        public void onError(String txnId, int errorCode, String errorMessage) {
            notifyFailure();
        }
    }

    private class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cancelling first stops the timeout from failing a connection that has already
            // arrived.
            timeoutHandler.cancel();
            remoteService = RemoteService.Stub.fromBinder(service);
            registerAndRequest();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost binding counts as failure, and the timeout is not restarted.
            notifyFailure();
        }
    }

    public interface ConnectionCallback {
        void onSuccess();

        void onFailure();
    }
}
