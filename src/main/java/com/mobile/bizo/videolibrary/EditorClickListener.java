package com.mobile.bizo.videolibrary;

import android.view.View;

final class EditorClickListener implements View.OnClickListener {
	EditorClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	private VideoEditor editor;

	@Override
	public void onClick(View v) {
		// Starts the editor's video with the flag set to true.
		editor.startVideo(true);
	}
}
