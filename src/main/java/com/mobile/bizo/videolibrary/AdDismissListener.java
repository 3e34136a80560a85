package com.mobile.bizo.videolibrary;

/**
 * Runs the action that waited for a fullscreen ad once the ad is dismissed.
 */
public final class AdDismissListener {
	private VideoEditor editor;
	private final Runnable action;

	AdDismissListener(VideoEditor editor, Runnable action) {
		this.editor = editor;
		this.action = action;
	}

	public void onAdDismissed() {
		// runOnUiThread runs the action at once on the UI thread, or posts it there otherwise.
		editor.runOnUiThread(action);
	}
}
