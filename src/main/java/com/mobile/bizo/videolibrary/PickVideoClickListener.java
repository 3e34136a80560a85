/*
 * Offers a chooser over apps that can pick any video and starts it with request code 1234, or
 * shows a toast when nothing can handle it. In both cases it then dismisses dialog 739323.
 */
package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.greenapp.slowmotion.R;

final class PickVideoClickListener implements View.OnClickListener {
	private VideoEditor editor;

	PickVideoClickListener(VideoEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		Intent chooser = Intent.createChooser(intent, editor.getString(R.string.select_video_source));
		// resolveActivity returns null when no installed activity handles the intent.
		if (chooser.resolveActivity(editor.getPackageManager()) != null) {
			editor.startActivityForResult(chooser, 1234);
		} else {
			Toast.makeText(editor, R.string.gallery_app_not_found, Toast.LENGTH_LONG).show();
		}
		editor.dismissDialog(739323);
	}
}
