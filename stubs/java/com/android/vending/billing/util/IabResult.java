package com.android.vending.billing.util;

/**
 * Stand-in for the Play billing helper's result (IabResult); response 0 is success.
 */
public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
