/*
 * Static relay from BillingRequestService to a single PurchaseObserver. register replaces the
 * stored observer, and each response method forwards its arguments to the observer's matching post
 * method.
 */
package com.beldavan.billing;

/**
 * Hands the billing service's answers to the observer of the screen that registered last.
 */
public class ResponseHandler {

    /**
     * Holds one observer at a time. register must run before any response arrives, because the
     * forwarders dereference it directly.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    static synchronized void checkBillingSupportedResponse(boolean supported) {
        sPurchaseObserver.postBillingSupported(supported);
    }

    static synchronized void responseCodeReceived(BillingRequestService.RequestPurchase request, BillingConsts.ResponseCode responseCode) {
        sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
    }

    static synchronized void purchaseResponse(BillingConsts.PurchaseState purchaseState, String productId, long purchaseTime, String developerPayload) {
        sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
    }
}
