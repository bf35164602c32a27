/*
 * Pairs a queued request with the listener to notify. PaymentService holds one while it waits for
 * a session and reads it back when the session connects or the request fails.
 */
package iap.billing;

import iap.billing.IapPlugin.PaymentListener;

class PendingRequest {
    private Request request;
    private PaymentListener callback;

    public PendingRequest(Request request, PaymentListener callback) {
        this.request = request;
        this.callback = callback;
    }

    public synchronized Request getRequest() {
        return this.request;
    }

    public synchronized PaymentListener getCallback() {
        return this.callback;
    }
}
