package com.android.vending.billing.util;

/**
 * Stand-in for the Play billing helper's purchase (Purchase).
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
