package com.mobile.bizo.videolibrary;

import com.mobile.bizo.rating.OnRateListener;

final class EditorRateListener implements OnRateListener {
	private VideoEditor editor;

	EditorRateListener(VideoEditor ed) {
		this.editor = ed;
	}

	@Override
	public final boolean showCustomDialog() {
		return false;
	}

	@Override
	public final void onRated(float rate) {
		// Only ratings of 4 or 5 go on to picking a video; lower ratings do nothing here.
		if (rate > 3) {
			editor.chooseVideoSource();
		}
	}

	@Override
	public final void onDontShowRate() {
	}
}
