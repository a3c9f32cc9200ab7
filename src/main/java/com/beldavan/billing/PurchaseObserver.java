/*
 * Abstract receiver of billing results. ResponseHandler calls the package-private post methods.
 * Each one wraps the matching abstract callback in a Runnable and hands it, together with the
 * Handler given at construction, to a new DoSomethingThread that is started at once. Subclasses
 * supply the four callbacks.
 */
package com.beldavan.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing service's answers through ResponseHandler and runs each callback on the
 * Handler it was built with.
 */
public abstract class PurchaseObserver {

    private final Handler mHandler;

    /**
     * Only the Handler is kept; the Activity argument is not stored.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(BillingConsts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingRequestService.RequestPurchase request, BillingConsts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingRequestService.RestoreTransactions request, BillingConsts.ResponseCode responseCode);

    void postBillingSupported(final boolean supported) {
        post(() -> onBillingSupported(supported));
    }

    /**
     * ResponseHandler passes quantity 1 for every purchase it forwards.
     */
    void postPurchaseStateChange(final BillingConsts.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload) {
        post(() -> onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload));
    }

    void postRequestPurchaseResponse(final BillingRequestService.RequestPurchase request, final BillingConsts.ResponseCode responseCode) {
        post(() -> onRequestPurchaseResponse(request, responseCode));
    }

    /**
     * Every post method funnels through here, so each callback gets its own freshly started
     * DoSomethingThread built with the shared mHandler.
     */
    private void post(Runnable callback) {
        new DoSomethingThread(mHandler, callback).start();
    }
}
