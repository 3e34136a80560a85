package com.batch.android;

import java.util.List;

/**
 * Stand-in for Batch's restore listener.
 */
public interface BatchRestoreListener {
    void onRestoreSucceed(List<Feature> features);
}
