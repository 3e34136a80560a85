/*
 * Once the media scanner has processed the video, builds a video ACTION_SEND intent with the
 * file's URI and share text, wraps it in a chooser, and starts it with VideoPlayer's share request
 * code.
 */
package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.greenapp.slowmotion.R;

import java.io.File;

final class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener {
	private VideoPlayer player;

	ShareScanListener(VideoPlayer player) {
		this.player = player;
	}

	@Override
	public final void onScanCompleted(String path, Uri contentUri) {
		// A null URI means the scan produced no media-store entry, so a file URI built from the
		// path is used instead.
		if (contentUri == null) {
			contentUri = Uri.fromFile(new File(path));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("video/*");
		sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
		sendIntent.putExtra(Intent.EXTRA_TEXT, player.getString(R.string.share_text));
		Intent shareIntent = Intent.createChooser(sendIntent,
				player.getString(com.facebook.ads.R.dimen.highlight_alpha_material_dark));
		player.startActivityForResult(shareIntent, VideoPlayer.ACTIVITY_SHARE);
	}
}
