package com.mobile.bizo.videolibrary;

import java.io.File;
import java.util.Comparator;

/** Newest first, by the timestamp in the file names. */
final class FileDateComparator implements Comparator<File> {
	private GalleryActivity gallery;

	FileDateComparator(GalleryActivity gallery) {
		this.gallery = gallery;
	}

	@Override
	public final int compare(File f1, File f2) {
		// Arguments are swapped for newest first. Base names are compared as strings, so they must
		// sort like their timestamps.
		return GalleryActivity.getFileBaseName(gallery.getApplication(), f2)
				.compareTo(GalleryActivity.getFileBaseName(gallery.getApplication(), f1));
	}
}
