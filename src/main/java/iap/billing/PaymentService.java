/*
 * Runs one payment request at a time against the store's remote service. request refuses a second
 * request while one is outstanding, shows an install dialog when the store or its remote side is
 * unavailable, queues the request and connects when there is no session, and otherwise sends it at
 * once. The RemoteHelper reports connection events to one of two ServiceState listeners. On
 * connect, both store the session and send the queued request; on disconnect, no response or
 * denial, both fail it. On a plain failure, one reports -1000 while the other first asks for the
 * permission through the connector. Every error and result reaches the caller's PaymentListener
 * through the main-thread handler.
 */
package iap.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import iap.aidl.RemoteApi;
import iap.aidl.RemoteCallback;
import iap.billing.IapPlugin.PaymentListener;
import iap.connection.ConnectionFactory;
import iap.connection.ConnectionListener;
import iap.crypto.TicketEncryptor;
import iap.error.ServiceException;
import iap.log.Logger;
import iap.payment.PaymentInfo;
import iap.remote.RemoteHelper;

class PaymentService {
    private final Context context;
    private final RemoteHelper remoteHelper;
    /**
     * Listener for when a failed authorization should end the request with -1000.
     */
    private final PermissionDeniedState failureHandler;
    /**
     * Listener for when a failed authorization should first request the permission through the
     * connector.
     */
    private final RetryState retryHandler;
    private final Logger logger;
    /**
     * Identifies this instance to the remote helper and to each sent request; it is built from the
     * class name and the identity hash.
     */
    private final String sessionTag;
    private final Handler mainHandler;

    /**
     * remoteApi and ticketEncryptor form the session; they are set together and cleared together
     * through the synchronized accessors.
     */
    private RemoteApi remoteApi;
    private TicketEncryptor ticketEncryptor;
    private OneStoreConnector connector;
    /**
     * pendingRequest holds a request waiting for a session, and remoteCallback holds the one whose
     * result is awaited; either one being set marks the service busy.
     */
    private PendingRequest pendingRequest;
    private RemoteResultCallback remoteCallback;


    public PaymentService(Context context, boolean debugMode) {
        this.context = context;
        logger = new Logger(context.getPackageName(), "IAP");
        sessionTag = PaymentService.class.getSimpleName() + this.hashCode();
        remoteHelper = ConnectionFactory.create(debugMode, context, sessionTag, logger);
        failureHandler = new PermissionDeniedState();
        retryHandler = new RetryState();
        mainHandler = new Handler(context.getMainLooper());
    }

    // Asks the store to grant the IAP permission, then retries authorization.
    private void startConnector() {
        connector = new OneStoreConnector(context, new OneStoreConnector.ConnectionCallback() {
            @Override
            public void onSuccess() {
                // After the permission is granted, authorization is retried with the -1000
                // listener, so a second failure ends the request instead of starting the
                // permission flow again.
                authorizeAfterBind();
                // The connector is disconnected and dropped in both outcomes, so every permission
                // attempt uses a new one.
                connector.disconnect();
                connector = null;
            }

            @Override
            public void onFailure() {
                finishWithError(-1000);
                connector.disconnect();
                connector = null;
            }
        });
        connector.connect();
    }

    private synchronized RemoteApi getRemoteApi() {
        return remoteApi;
    }

    private synchronized TicketEncryptor getTicketEncryptor() {
        return ticketEncryptor;
    }

    /**
     * Clears only the session; request state is cleared separately by reset.
     */
    private synchronized void clearSession() {
        remoteApi = null;
        ticketEncryptor = null;
    }

    /**
     * The product name becomes extraInfo for the RequestTask that runs when the user declines the
     * purchase install dialog.
     */
    private static RequestInfo createRequestInfo(boolean debug, PaymentInfo info) {
        final String appId = info.getAppId();
        final String productId = info.getProductId();
        final String productName = info.getProductName();
        return new RequestInfo(debug, appId, productId, productName);
    }

    /**
     * Notifies the queued listener, or else the listener of a request sent straight to the
     * session, then clears the request state. The session itself stays.
     */
    private void finishWithError(int errorCode) {
        if (pendingRequest != null) {
            postError(errorCode, pendingRequest.getCallback());
        } else if (remoteCallback != null) {
            postError(errorCode, remoteCallback.callback);
        }
        reset();
    }

    private void postError(final int errorCode, final PaymentListener callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener drops the error silently; the key is always empty for errors
                // raised here.
                if (callback != null) {
                    callback.onError("", String.valueOf(errorCode), errorMessage(errorCode));
                }
            }
        });
    }

    /**
     * pendingRequest is left set here, so hasPending stays true until the remote result or an
     * error calls reset. A send failure of either kind reports -5000 and frees the service for the
     * next request.
     */
    private void executeRequest(Request request, PaymentListener callback) {
        try {
            // The callback is stored before sending so that finishWithError can still find the
            // listener when no request is queued.
            remoteCallback = new RemoteResultCallback(callback);
            request.send(sessionTag, getRemoteApi(), getTicketEncryptor(), remoteCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
            postError(-5000, callback);
            reset();
        } catch (ParamException e) {
            e.printStackTrace();
            postError(-5000, callback);
            reset();
        }
    }

    private synchronized void setRemote(RemoteApi remoteApi, TicketEncryptor ticketEncryptor) {
        this.remoteApi = remoteApi;
        this.ticketEncryptor = ticketEncryptor;
    }

    /**
     * true selects PermissionDeniedState and false selects RetryState. A ServiceException while
     * connecting fails the queued request with -5000.
     */
    private void checkServiceAuth(boolean failureHandler) {
        ServiceState handler = failureHandler ? this.failureHandler : retryHandler;
        try {
            remoteHelper.connect(handler);
        } catch (ServiceException e) {
            e.printStackTrace();
            failPending();
        }
    }

    /**
     * Maps codes to fixed English messages; -5000 and any other unlisted code give "not defined".
     */
    private String errorMessage(int errorCode) {
        switch (errorCode) {
            case -3000:
                return "ONE store service is not installed.";
            case -3001:
                return "ONE store service install is not allowed by user.";
            case -3002:
                return "Trying to install ONE store service.";

            case -1000:
                return "ONE store service doesn't have permission.";
            case -1001:
                return "Service has not allowed.";
            case -1002:
                return "Service not response.";
            case -1003:
                return "Service disconnect.";
            case -1004:
                return "In Progress";
            default:
                return "not defined";
        }
    }

    private void reset() {
        pendingRequest = null;
        remoteCallback = null;
    }

    /**
     * The request is stored before connecting so that the connect listener can pick it up.
     */
    private void queueRequest(Request request, PaymentListener callback, boolean failureHandler) {
        pendingRequest = new PendingRequest(request, callback);
        checkServiceAuth(failureHandler);
    }

    private boolean hasPending() {
        return pendingRequest != null || remoteCallback != null;
    }

    /**
     * Unlike finishWithError, this notifies only a queued request and always uses -5000, but it
     * still clears both request fields.
     */
    private void failPending() {
        if (pendingRequest != null) {
            postError(-5000, pendingRequest.getCallback());
        }
        reset();
    }

    private void releaseHelper() {
        remoteHelper.disconnect();
    }

    /**
     * Second authorization attempt after the permission flow; it always uses the -1000 listener.
     */
    private void authorizeAfterBind() {
        try {
            remoteHelper.connect(failureHandler);
        } catch (ServiceException e) {
            e.printStackTrace();
            failPending();
        }
    }

    public void release() {
        releaseHelper();
    }

    /**
     * The busy check comes first, so a second caller gets -1004 and no dialog. Availability is
     * checked before the session, so a missing store never queues a request. For example,
     * checkStore false with a PaymentRequest and no store shows the purchase install dialog and
     * returns, and the caller hears nothing until a button is pressed.
     */
    public void request(Request request, PaymentListener callback, boolean checkStore) {
        if (hasPending()) {
            postError(-1004, callback);
            return;
        }

        if (!StoreHelper.isSupported(context) || !remoteHelper.isAvailable(context)) {
            if (checkStore) {
                postError(-3000, callback);
                return;
            } else if (request instanceof PaymentRequestFactory.PaymentRequest) {
                final PaymentRequestFactory.PaymentRequest paymentRequest = (PaymentRequestFactory.PaymentRequest) request;
                final boolean isDebug = paymentRequest.isDebug();
                final PaymentInfo paymentInfo = paymentRequest.getPaymentInfo();
                DialogHelper.showPurchaseInstallDialog(
                        context,
                        new InstallListener(callback),
                        new PurchaseClickListener(callback, createRequestInfo(isDebug, paymentInfo)));
            } else {
                DialogHelper.showInquiryInstallDialog(
                        context,
                        new InstallListener(callback),
                        new UserDeniedListener(callback));
            }
            return;
        }

        // Without an active session the request waits until the service connects.
        if (getRemoteApi() == null || getTicketEncryptor() == null) {
            // checkStore also chooses the failure listener; IapPlugin passes false, which selects
            // the retry-with-permission path.
            queueRequest(request, callback, checkStore);
            return;
        }

        executeRequest(request, callback);
    }

    /**
     * One instance is created per sent request. It posts the outcome to the main thread and then
     * drops its listener, so the listener is notified at most once.
     */
    private class RemoteResultCallback extends RemoteCallback.Stub {
        private PaymentListener callback;

        public RemoteResultCallback(PaymentListener callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String response) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The response text is wrapped as UTF-8 bytes.
                        final ResponseBody responseBody = new ByteResponse(response);
                        callback.onResponse(responseBody);
                        callback = null;
                    }
                });
            } else {
                Log.e("[IAP]", "RemoteService::onResponse - mCallback is null");
            }
            // reset runs at once, before the posted delivery, so a new request can be accepted as
            // soon as the remote answer arrives.
            reset();
        }

        @Override
        public void onError(final String key, final int errorCode, final String errorMsg) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(key, String.valueOf(errorCode), errorMsg);
                        callback = null;
                    }
                });
            } else {
                Log.e("[IAP]", "RemoteService::onResponse - mCallback is null");
            }
            reset();
        }
    }

    /**
     * Shared connection handling: on connect the session is stored and any queued request is sent,
     * while each terminal event ends the current request with its own code and drops the session.
     * Only plain failure differs between the subclasses.
     */
    private abstract class ServiceState implements ConnectionListener {

        @Override
        public final void onConnected(RemoteApi remoteApi, TicketEncryptor ticketEncryptor) {
            setRemote(remoteApi, ticketEncryptor);
            // With no queued request, the session is simply kept for later requests.
            if (pendingRequest != null) {
                executeRequest(pendingRequest.getRequest(), pendingRequest.getCallback());
            }
        }

        @Override
        public void onFailure() {
            handleFailure();
        }

        abstract void handleFailure();

        @Override
        public final void onDisconnected() {
            // The error is reported first, while the request state still holds the listener;
            // clearing the session afterwards makes the next request reconnect.
            finishWithError(-1003);
            clearSession();
        }

        @Override
        public final void onNoResponse() {
            finishWithError(-1002);
            clearSession();
        }

        @Override
        public final void onNotAllowed() {
            finishWithError(-1001);
            clearSession();
        }
    }

    private class PermissionDeniedState extends ServiceState {

        @Override
        void handleFailure() {
            finishWithError(-1000);
        }
    }

    private class RetryState extends ServiceState {

        @Override
        void handleFailure() {
            // Starts the permission flow; its outcome either retries authorization or reports
            // -1000.
            startConnector();
        }
    }

    /**
     * Negative button of the inquiry install dialog; it reports -3001.
     */
    private class UserDeniedListener extends CallbackClickListener {

        private UserDeniedListener(PaymentListener listener) {
            super(listener);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            postError(-3001, getCallback());
        }
    }

    /**
     * Negative button of the purchase install dialog; it reports -3001 and then runs a RequestTask
     * with the original app id, product id and product name.
     */
    private class PurchaseClickListener extends UserDeniedListener {
        private final RequestInfo requestInfo;

        private PurchaseClickListener(PaymentListener listener, RequestInfo requestInfo) {
            super(listener);
            this.requestInfo = requestInfo;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);
            new RequestTask(requestInfo.debug, context, requestInfo.appId, requestInfo.productId, requestInfo.extraInfo).execute();
        }
    }

    private class InstallListener extends CallbackClickListener {

        private InstallListener(PaymentListener listener) {
            super(listener);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // If the store is installed, its permission screen opens and -3002 is reported;
            // otherwise its install page opens and -3000 is reported. The request is not retried
            // in either case.
            if (StoreHelper.isInstalled(context)) {
                StoreHelper.openPermissionScreen(context);
                postError(-3002, getCallback());
            } else {
                StoreHelper.openInstallPage(context);
                postError(-3000, getCallback());
            }
        }
    }

    private abstract class CallbackClickListener implements DialogInterface.OnClickListener {
        private final PaymentListener callback;

        private CallbackClickListener(PaymentListener callback) {
            this.callback = callback;
        }

        PaymentListener getCallback() {
            return callback;
        }
    }

    /**
     * Snapshot of the payment info, kept for the declined-install path.
     */
    private static class RequestInfo {
        final boolean debug;
        final String appId;
        final String productId;
        final String extraInfo;

        private RequestInfo(boolean debug, String appId, String productId, String extraInfo) {
            this.debug = debug;
            this.appId = appId;
            this.productId = productId;
            this.extraInfo = extraInfo;
        }
    }
}
