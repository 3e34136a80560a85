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
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		}
	}
}
