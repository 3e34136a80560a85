/*
 * Opens the app store page for the given package by passing a market details URI for that package
 * to AboutActivity.goToUrl.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;

final class MarketClickListener implements View.OnClickListener {
	private final String packageName;
	private AboutActivity activity;

	MarketClickListener(AboutActivity activity, String packageName) {
		this.activity = activity;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View v) {
		activity.goToUrl("market://details?id=" + packageName);
	}
}
