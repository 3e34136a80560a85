package com.android.vending.billing.util;

import java.util.List;

/**
 * Stand-in for the Play billing helper's inventory (Inventory).
 */
public class Inventory {
    private final List<String> ownedSkus;

    Inventory(List<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public List<String> getAllOwnedSkus() {
        return ownedSkus;
    }
}
