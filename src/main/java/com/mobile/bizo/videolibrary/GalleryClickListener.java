package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.view.View;

/**
 * Opens the gallery screen from the editor.
 */
final class GalleryClickListener implements View.OnClickListener {
	private VideoEditor editor;

	GalleryClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		editor.launchActivity(new Intent(editor, GalleryActivity.class), true);
	}
}
