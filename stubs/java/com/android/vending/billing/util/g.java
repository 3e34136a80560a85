package com.android.vending.billing.util;

/**
 * Stand-in for the Play billing helper's purchase (Purchase, shrunk to g).
 */
public class g {
    private final String sku;

    g(String sku) {
        this.sku = sku;
    }

    public String a() {
        return sku;
    }
}
