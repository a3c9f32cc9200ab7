/*
 * Stand-in for the market's in-app billing service, which runs on the phone and can't be had
 * here. It answers unpaid: billing is supported, each purchase request is canceled by the user
 * and no purchase state comes. Only a test's own call to setPurchaseState makes it answer
 * RESULT_OK and that purchase state.
 */
package com.android.vending.billing;

import com.beldavan.billing.BillingConsts.PurchaseState;
import com.beldavan.billing.BillingConsts.ResponseCode;

public class MarketBillingService {

	private static PurchaseState purchaseState;

	public static void setPurchaseState(PurchaseState state) {
		purchaseState = state;
	}

	public boolean checkBillingSupported() {
		return true;
	}

	public ResponseCode requestPurchase(String productId, String developerPayload) {
		return purchaseState == null ? ResponseCode.RESULT_USER_CANCELED : ResponseCode.RESULT_OK;
	}

	public PurchaseState getPurchaseState(String productId) {
		return purchaseState;
	}
}
