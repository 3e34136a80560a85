package com.mobile.bizo.videolibrary;

import android.content.Context;

import com.mobile.bizo.ads.AdManager;

/**
 * Fullscreen ads of the app. This build has no ad network, so no ad is ever shown.
 */
final class FullscreenAdManager implements AdManager {
	FullscreenAdManager(Context context, String publisherId) {
	}

	@Override
	public boolean showFullscreenAd(AdDismissListener dismissListener) {
		// False tells the caller no ad was shown; the dismiss listener is not called here.
		return false;
	}
}
