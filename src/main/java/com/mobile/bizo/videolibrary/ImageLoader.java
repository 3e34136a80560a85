/*
 * Loads bitmaps from files on one background thread, checking a BitmapCache keyed by File before
 * decoding. loadBitmap queues an ImageLoadTask, which calls decodeBitmap. Decoding reads the image
 * bounds first so that the replaceable SampleSizeCalculator can choose a downsampling factor, then
 * decodes the image and caches it.
 */
package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
	BitmapCache cache;
	private ExecutorService executor;
	SampleSizeCalculator sizeCalculator;

	public ImageLoader(Context context, int maxCacheBytes) {
		cache = new BitmapCache(maxCacheBytes);
		// With a single thread, queued loads run one at a time in the order they were submitted.
		executor = Executors.newSingleThreadExecutor();
		sizeCalculator = new FixedSizeCalculator(1);
	}

	public final void setSizeCalculator(SampleSizeCalculator calculator) {
		this.sizeCalculator = calculator;
	}

	public final void loadBitmap(File file, ImageLoadCallback callback) {
		executor.submit(new ImageLoadTask(this, callback, file));
	}

	public final Bitmap getBitmap(Object key) {
		return cache.get(key);
	}

	Bitmap decodeBitmap(File file) {
		Bitmap bmp = getBitmap(file);
		if (bmp == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass fills only outWidth and outHeight and allocates no pixels, so the
			// sample size is known before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			options.inSampleSize = sizeCalculator.calculateSampleSize(options.outWidth,
					options.outHeight);
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			cache.put(file, bmp);
		}
		return bmp;
	}
}
