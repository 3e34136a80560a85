package com.mobile.bizo.videolibrary;

import android.graphics.Bitmap;

/**
 * A loader's hook; shouldLoad false means the result is no longer wanted.
 */
interface ImageLoadCallback {
	boolean shouldLoad();

	void onBitmapLoaded(Bitmap bitmap);
}
