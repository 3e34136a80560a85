package com.mobile.bizo.videolibrary;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;

/** Least-recently-used bitmaps up to maxBytes; a null bitmap is kept as a failed decode. */
final class BitmapCache {
	/**
	 * Access order is on, so iteration starts with the least recently used entry, and get counts
	 * as a use.
	 */
	private final LinkedHashMap<Object, Bitmap> map = new LinkedHashMap<Object, Bitmap>(16, 0.75f, true);
	private final int maxBytes;
	private int bytes;

	BitmapCache(int maxBytes) {
		this.maxBytes = maxBytes;
	}

	final synchronized Bitmap get(Object key) {
		return map.get(key);
	}

	final synchronized void put(Object key, Bitmap bitmap) {
		// put returns the replaced bitmap, whose size is taken back out.
		bytes += sizeOf(bitmap) - sizeOf(map.put(key, bitmap));
		Iterator<Bitmap> it = map.values().iterator();
		// An entry bigger than maxBytes on its own evicts everything, itself last.
		while (bytes > maxBytes && it.hasNext()) {
			bytes -= sizeOf(it.next());
			it.remove();
		}
	}

	private static int sizeOf(Bitmap bitmap) {
		return bitmap != null ? bitmap.getByteCount() : 0;
	}
}
