package com.mobile.bizo.billing;

/**
 * A billing background thread.
 */
final class BillingThread extends Thread {
    /**
     * A plain Thread in the given group; it adds no behaviour.
     */
    BillingThread(ThreadGroup group, Runnable runnable) {
        super(group, runnable);
    }
}
