package com.batch.android;

/**
 * Stand-in for Batch's failure reasons.
 */
public enum FailReason {
    NETWORK_ERROR, INVALID_CODE, MISMATCH_CONDITIONS
}
