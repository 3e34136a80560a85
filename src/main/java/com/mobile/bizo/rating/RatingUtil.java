package com.mobile.bizo.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class RatingUtil {
	private RatingUtil() {
	}

	/**
	 * Opens the app's own store page when some app handles market links.
	 */
	public static void openMarketPage(Activity activity) {
		openUrl(activity, "market://details?id=" + activity.getPackageName());
	}

	/**
	 * Opens the address only when some app handles it.
	 */
	public static void openUrl(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Without a handling app, startActivity would throw ActivityNotFoundException; here
		// nothing happens instead.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		}
	}
}
