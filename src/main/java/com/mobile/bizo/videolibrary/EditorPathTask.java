package com.mobile.bizo.videolibrary;

final class EditorPathTask implements Runnable {
	private VideoEditor editor;
	private final String path;

	EditorPathTask(VideoEditor editor, String path) {
		this.editor = editor;
		this.path = path;
	}

	@Override
	public final void run() {
		// Wraps the call so the given path can be handed to openFrameChooser from a posted Runnable.
		editor.openFrameChooser(this.path);
	}
}
