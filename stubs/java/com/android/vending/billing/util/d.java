package com.android.vending.billing.util;

import java.util.List;

/**
 * Stand-in for the Play billing helper's inventory (Inventory, shrunk to d).
 */
public class d {
    private final List<String> ownedSkus;

    d(List<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public List<String> a() {
        return ownedSkus;
    }
}
