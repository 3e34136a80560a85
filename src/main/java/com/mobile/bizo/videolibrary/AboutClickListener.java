package com.mobile.bizo.videolibrary;

import android.view.View;

/**
 * Opens the about screen from the editor.
 */
final class AboutClickListener implements View.OnClickListener {
	private VideoEditor editor;

	AboutClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		editor.openAboutScreen();
	}
}
