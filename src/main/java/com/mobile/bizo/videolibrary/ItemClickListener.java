package com.mobile.bizo.videolibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.List;

/** Plays the video of the tapped thumbnail, or offers to delete a thumbnail whose video is gone. */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	private GalleryActivity gallery;
	private List<GalleryItem> items;

	ItemClickListener(GalleryActivity gallery, List<GalleryItem> items) {
		this.gallery = gallery;
		this.items = items;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File thumb = items.get(position).file;
		// Only a trailing .jpg is replaced, so a name with any other ending is looked up
		// unchanged.
		String name = thumb.getName().replaceFirst("\\.jpg$", ".mp4");
		// Names starting with video_ live in the app's gallery folder; all others in the public
		// Movies folder.
		File video = new File(name.startsWith("video_") ? Util.getGalleryDirectory(gallery)
				: Util.getPublicMoviesDirectory(), name);
		if (video.exists()) {
			Intent intent = ((VideoLibraryApp) gallery.getApplication()).createVideoPlayerIntent();
			intent.putExtra("videopath", video.getAbsolutePath());
			gallery.launchActivityForResult(intent, 1, true);
		} else {
			Bundle args = new Bundle();
			args.putString("thumb", thumb.getAbsolutePath());
			// Dialog 11 gets the thumbnail's path so it can offer to delete it.
			gallery.showDialog(11, args);
		}
	}
}
