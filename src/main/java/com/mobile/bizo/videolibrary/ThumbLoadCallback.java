package com.mobile.bizo.videolibrary;

import android.graphics.Bitmap;

/** Sets a loaded thumbnail on the UI thread if the row still shows the same position. */
final class ThumbLoadCallback implements ImageLoadCallback, Runnable {
	private GalleryAdapter adapter;
	private ViewHolder holder;
	private int position;
	private Bitmap bitmap;

	ThumbLoadCallback(GalleryAdapter adapter, ViewHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public final boolean shouldLoad() {
		// The holder's position changes when its row is reused, so a stale load is dropped.
		return holder.position == position;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		this.bitmap = bitmap;
		adapter.activity.runOnUiThread(this);
	}

	@Override
	public final void run() {
		// Checked again on the UI thread, since the row may have been reused while the bitmap
		// loaded.
		if (shouldLoad()) {
			holder.thumbImage.setThumbBitmap(bitmap);
		}
	}
}
