/*
 * Enumerations of purchase states and response codes that the billing classes pass between them.
 */
package com.beldavan.billing;

public class BillingConsts {

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED
    }

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED
    }
}
