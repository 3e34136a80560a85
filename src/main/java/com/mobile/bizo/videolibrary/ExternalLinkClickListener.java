package com.mobile.bizo.videolibrary;

import android.view.View;

import com.mobile.bizo.rating.RatingUtil;

/**
 * Opens a fixed url with the editor as context.
 */
final class ExternalLinkClickListener implements View.OnClickListener {
	private VideoEditor editor;
	private final String url;

	ExternalLinkClickListener(VideoEditor editor, String url) {
		this.editor = editor;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		RatingUtil.openUrl(editor, url);
	}
}
