/*
 * Builds the payment Request that PaymentService sends once a session exists. PaymentRequest keeps
 * the debug flag, the context, the request id and the payment info. send asks RemoteApi for a
 * "pay" intent, replaces its ticket with the encrypted form, attaches the id and the JSON
 * parameters, and starts the intent as an activity.
 */
package iap.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import iap.aidl.RemoteApi;
import iap.aidl.RemoteCallback;
import iap.crypto.TicketEncryptor;
import iap.payment.PaymentInfo;

abstract class PaymentRequestFactory {
    public static Request create(boolean debugMode, Context context, String uniqueId, PaymentInfo paymentInfo) {
        return new PaymentRequest(debugMode, context, uniqueId, paymentInfo);
    }

    public static class PaymentRequest implements Request {
        private final boolean debugMode;
        private final Context context;
        private final String uniqueId;
        private final PaymentInfo paymentInfo;

        public PaymentRequest(boolean debugMode, Context context, String uniqueId, PaymentInfo paymentInfo) {
            this.debugMode = debugMode;
            this.context = context;
            this.uniqueId = uniqueId;
            this.paymentInfo = paymentInfo;
        }

        /**
         * PaymentService reads these two getters to build the request info for the purchase
         * install dialog when the store is unavailable.
         */
        public PaymentInfo getPaymentInfo() {
            return paymentInfo;
        }

        public boolean isDebug() {
            return debugMode;
        }

        @Override
        public void send(String tag, RemoteApi remoteApi, TicketEncryptor encryptor, RemoteCallback callback) throws ParamException, RemoteException {
            final Intent intent = remoteApi.createIntent(tag, callback, "pay");
            final String ticket = intent.getStringExtra("ticket");
            // The ticket has to be replaced before startActivity, because the started activity
            // receives the extras as they are at that moment.
            intent.putExtra("ticket", encryptor.encrypt(ticket));
            intent.putExtra("identifier", uniqueId);

            // The parameters are built at send time, so empty ids surface here as ParamException
            // rather than when the request was created.
            PaymentParams params = new PaymentParams(
                    debugMode,
                    paymentInfo.getAppId(),
                    paymentInfo.getProductId(),
                    paymentInfo.getProductName(),
                    paymentInfo.getTid(),
                    paymentInfo.getBpInfo(),
                    paymentInfo.getGameUserId(),
                    paymentInfo.isPromotionApplicable()
            );
            intent.putExtra("param", params.toJson());

            // As in the connector, a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
