package com.mobile.bizo.videolibrary;

import android.view.View;

final class MuteClickListener implements View.OnClickListener {
	private VideoEditor editor;

	MuteClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		// Toggles the stored setting; setMuted also pauses or starts the music.
		boolean mute = !editor.isMuted();
		editor.setMuted(mute);
		editor.updateMuteButton(mute);
	}
}
