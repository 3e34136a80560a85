package com.mobile.bizo.videolibrary;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.mobile.bizo.widget.TextFitTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives its text views one common text size, the largest (up to the maximum) at which every text
 * fits its view.
 */
final class AutoFitTextHelper implements ViewTreeObserver.OnGlobalLayoutListener {
	private final float maxTextSize;
	private final List<TextView> textViews = new ArrayList<TextView>();

	AutoFitTextHelper(float maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	void addTextView(TextView textView) {
		textViews.add(textView);
		// Any registered view's layout recomputes the size for all of them.
		textView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		float size = maxTextSize;
		for (TextView textView : textViews) {
			// The smallest fitting size wins, so every text fits.
			size = Math.min(size, TextFitTextView.getFittingTextSize(textView, maxTextSize));
		}
		for (TextView textView : textViews) {
			// Both sides are in pixels. Setting only on change avoids a relayout that would call
			// this listener again.
			if (textView.getTextSize() != size) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
	}
}
