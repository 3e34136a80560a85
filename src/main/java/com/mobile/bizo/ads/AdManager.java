package com.mobile.bizo.ads;

import com.mobile.bizo.videolibrary.AdDismissListener;

/**
 * Shows fullscreen ads.
 */
public interface AdManager {
    /**
     * @return true when an ad shows; the listener then hears when it is dismissed
     */
    boolean showFullscreenAd(AdDismissListener dismissListener);
}
