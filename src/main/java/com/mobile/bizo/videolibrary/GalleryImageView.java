package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class GalleryImageView extends ImageView {
	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The loader's callback puts each loaded thumbnail in its row through this.
	 */
	final void setThumbBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
