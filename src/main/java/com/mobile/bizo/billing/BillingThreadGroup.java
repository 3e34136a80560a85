package com.mobile.bizo.billing;

/**
 * Groups the billing background threads.
 */
final class BillingThreadGroup extends ThreadGroup {
    /**
     * A plain ThreadGroup with the given name; it adds no behaviour.
     */
    BillingThreadGroup(String name) {
        super(name);
    }
}
