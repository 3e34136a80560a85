package com.mobile.bizo.videolibrary;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the ad container only once a banner has loaded.
 */
final class BannerAdListener extends AdListener {
	private GalleryActivity gallery;

	BannerAdListener(GalleryActivity gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onAdLoaded() {
		gallery.adContainer.setVisibility(View.VISIBLE);
	}
}
