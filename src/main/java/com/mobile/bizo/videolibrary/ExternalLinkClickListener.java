package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ExternalLinkClickListener implements View.OnClickListener {
	private VideoEditor editor;
	private final String url;

	ExternalLinkClickListener(VideoEditor ed, String url) {
		this.editor = ed;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (intent.resolveActivity(editor.getPackageManager()) != null) {
			editor.startActivity(intent);
		}
	}
}
