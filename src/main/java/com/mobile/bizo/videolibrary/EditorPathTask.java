package com.mobile.bizo.videolibrary;

final class EditorPathTask implements Runnable {
	private VideoEditor editor;
	private final String path;

	EditorPathTask(VideoEditor ed, String p) {
		this.editor = ed;
		this.path = p;
	}

	@Override
	public final void run() {
		// Wraps the call so the given path can be handed to openFrameChooser from a posted Runnable.
		editor.openFrameChooser(this.path);
	}
}
