package com.android.vending.billing.util;

/**
 * Stand-in for the Play billing helper's purchase-finished listener (OnIabPurchaseFinishedListener,
 * shrunk to f); purchase is null when the purchase failed.
 */
public interface f {
    void a(c result, g purchase);
}
