package com.mobile.bizo.moreapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An image view that fills the width it is given and takes the height that keeps its image's
 * proportions.
 */
public class StrechableImageView extends ImageView {

	public StrechableImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// With no image, or an image without an intrinsic width, the normal measuring applies.
		// This also avoids a division by zero.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A 600x200 image given 300 pixels of width measures 300x100. The height spec is ignored.
		setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
	}
}
