package com.mobile.bizo.videolibrary;

import android.content.Intent;

/** Ends a FrameChooser's editing: opens the player on the result, or shows the error. */
public final class EditorCallback {
	private final FrameChooser frameChooser;

	public EditorCallback(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

	public final void onEditingFinished(String outputPath, boolean internal, Object extra) {
		// The editor task is cleared first on both success and failure.
		FrameChooser.clearEditorTask();
		Intent intent = ((VideoLibraryApp) frameChooser.getApplication()).createVideoPlayerIntent();
		intent.putExtra("videopath", outputPath);
		intent.putExtra("internalVideo", internal);
		// child is true, so the music keeps playing in the player.
		frameChooser.launchActivityForResult(intent, 928, true);
	}

	public final void onEditingFailed(Object error) {
		FrameChooser.clearEditorTask();
		frameChooser.showReversingError(error);
	}
}
