package com.mobile.bizo.videolibrary;

import android.view.View;

final class EditorClickListener implements View.OnClickListener {
	EditorClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	private VideoEditor editor;

	@Override
	public void onClick(View v) {
		// Shows the rate prompt and keeps the screen open.
		editor.showRatePrompt(true);
	}
}
