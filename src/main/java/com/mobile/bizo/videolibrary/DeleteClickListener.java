package com.mobile.bizo.videolibrary;

import android.content.DialogInterface;

import java.io.File;

final class DeleteClickListener implements DialogInterface.OnClickListener {
	private GalleryActivity gallery;
	private String thumb;

	DeleteClickListener(GalleryActivity gallery, String thumb) {
		this.gallery = gallery;
		this.thumb = thumb;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Deletes only the thumbnail file, then reloads the list.
		new File(thumb).delete();
		gallery.loadThumbnails();
	}
}
