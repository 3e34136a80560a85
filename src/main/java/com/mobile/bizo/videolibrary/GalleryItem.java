package com.mobile.bizo.videolibrary;

import java.io.File;

/** One gallery entry: the thumbnail file, named as its video. */
final class GalleryItem {
	/**
	 * The .jpg thumbnail; the same name ending in .mp4 gives its video.
	 */
	final File file;

	GalleryItem(File file) {
		this.file = file;
	}
}
