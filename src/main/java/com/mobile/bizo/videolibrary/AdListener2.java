package com.mobile.bizo.videolibrary;

import android.view.View;

import com.google.android.gms.ads.AdListener;

final class AdListener2 extends AdListener {
	private GalleryActivity gallery;

	AdListener2(GalleryActivity gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void onAdLoaded() {
		gallery.adContainer.setVisibility(View.VISIBLE);
	}
}
