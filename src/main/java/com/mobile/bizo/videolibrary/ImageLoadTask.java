/*
 * Performs one background bitmap load: it first asks the callback whether loading is still wanted,
 * decodes the file through ImageLoader, and passes the result on only when it is non-null.
 */
package com.mobile.bizo.videolibrary;

import android.graphics.Bitmap;

import java.io.File;

final class ImageLoadTask implements Runnable {
	private ImageLoader loader;
	private final ImageLoadCallback callback;
	private final File file;

	ImageLoadTask(ImageLoader loader, ImageLoadCallback callback, File file) {
		this.loader = loader;
		this.callback = callback;
		this.file = file;
	}

	@Override
	public final void run() {
		if (callback.shouldLoad()) {
			Bitmap bmp = loader.decodeBitmap(file);
			if (bmp != null) {
				callback.onBitmapLoaded(bmp);
			}
		}
	}
}
