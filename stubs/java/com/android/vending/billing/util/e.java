package com.android.vending.billing.util;

/**
 * Stand-in for the Play billing helper's setup-finished listener (OnIabSetupFinishedListener, shrunk to e).
 */
public interface e {
    void a(c result);
}
