package com.android.vending.billing.util;

/**
 * Stand-in for the Play billing helper's result (IabResult, shrunk to c); response 0 is success.
 */
public class c {
    private final int response;

    public c(int response) {
        this.response = response;
    }

    public boolean a() {
        return response == 0;
    }
}
