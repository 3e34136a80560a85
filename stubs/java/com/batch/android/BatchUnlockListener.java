package com.batch.android;

/**
 * Stand-in for Batch's listener of offers redeemed without a code.
 */
public interface BatchUnlockListener {
    void onRedeemAutomaticOffer(Offer offer);
}
