/*
 * Holds product ID strings for billing requests; MINE is the product that buttonBuy asks to
 * purchase.
 */
package com.beldavan.billing;

public class ProductID {

    public static final String MINE = "mine";

    public static final String TEST_ID = "android.test.purchased";

}
