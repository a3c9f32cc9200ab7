package com.beldavan.billing;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/**
 * Sends purchase requests to the market's billing service and hands its answers to
 * ResponseHandler.
 */
public class BillingRequestService {

    private Context mContext;
    private final MarketBillingService mService = new MarketBillingService();

    public class RequestPurchase {
        public final String mProductId;

        public RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public class RestoreTransactions {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns false when the market doesn't support billing; otherwise the request's response
     * code, and the purchase state where one comes, go to the registered observer.
     */
    public boolean doRequestPurchase(String productId, String developerPayload) {
        boolean supported = mService.checkBillingSupported();
        ResponseHandler.checkBillingSupportedResponse(supported);
        if (!supported) {
            return false;
        }
        RequestPurchase request = new RequestPurchase(productId);
        ResponseHandler.responseCodeReceived(request, mService.requestPurchase(productId, developerPayload));
        BillingConsts.PurchaseState purchaseState = mService.getPurchaseState(productId);
        if (purchaseState != null) {
            ResponseHandler.purchaseResponse(purchaseState, productId, System.currentTimeMillis(), developerPayload);
        }
        return true;
    }
}
