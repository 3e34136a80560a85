/*
 * Reacts to a rating by reopening the video source chooser only when the rating is above the
 * rating library's low-rate limit; it asks for no custom dialog and ignores opt-outs.
 */
package com.mobile.bizo.videolibrary;

import com.mobile.bizo.rating.OnRateListener;
import com.mobile.bizo.rating.RateActivity;

final class EditorRateListener implements OnRateListener {
	private VideoEditor editor;

	EditorRateListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final boolean showCustomDialog() {
		return false;
	}

	@Override
	public final void onRated(float rate) {
		if (rate > RateActivity.RATING_DEFAULT_LOW_RATE_UPPER_LIMIT) {
			editor.chooseVideoSource();
		}
	}

	@Override
	public final void onDontShowRate() {
	}
}
