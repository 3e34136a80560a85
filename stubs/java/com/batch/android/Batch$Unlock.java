package com.batch.android;

import java.util.Collections;

/**
 * Stand-in for Batch's unlock module (Batch.Unlock): a restore finds nothing and every promo code,
 * also an empty one, is refused with INVALID_CODE, unless a test calls {@link #grantNextCode(String)}.
 */
public final class Batch$Unlock {
    private static String grantedFeature;

    private Batch$Unlock() {
    }

    /** Test hook: the next code redeemed unlocks the feature with this reference. */
    public static void grantNextCode(String featureReference) {
        grantedFeature = featureReference;
    }

    /**
     * The listener is dropped, so unlike Batch no automatic offer ever arrives.
     */
    public static void setUnlockListener(BatchUnlockListener listener) {
    }

    public static void restore(BatchRestoreListener listener) {
        listener.onRestoreSucceed(Collections.<Feature>emptyList());
    }

    public static void redeemCode(String code, BatchCodeListener listener) {
        if (grantedFeature != null) {
            Offer offer = new Offer(Collections.singletonList(new Feature(grantedFeature)));
            grantedFeature = null;
            listener.onRedeemCodeSuccess(code, offer);
        } else {
            listener.onRedeemCodeFailed(code, FailReason.INVALID_CODE);
        }
    }
}
