package com.mobile.bizo.videolibrary;

import android.widget.TextView;

final class ViewHolder {
	final GalleryImageView thumbImage;
	final TextView dateText;
	/**
	 * Volatile because loader callbacks read it off the UI thread to spot a reused row.
	 */
	volatile int position;

	ViewHolder(GalleryImageView thumbImage, TextView dateText, int position) {
		this.thumbImage = thumbImage;
		this.dateText = dateText;
		this.position = position;
	}

	final void setPosition(int position) {
		this.position = position;
	}
}
