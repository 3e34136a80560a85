/*
 * Binds each GalleryItem to a grid cell holding a thumbnail image and a date label, reusing views
 * through a ViewHolder tag. The date comes from GalleryActivity.getCreationDate and the bitmap
 * from the shared GalleryActivity.thumbnailCache. On a cache miss it asks the cache to load the
 * bitmap, passing a ThumbLoadCallback that holds the row's holder and position.
 */
package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.greenapp.slowmotion.R;

import java.io.File;
import java.util.List;

/**
 * Gallery adapter for video gallery
 *
 */
final class GalleryAdapter extends ArrayAdapter<GalleryItem> {
	Activity activity;
	private LayoutInflater inflater;
	private Point thumbSize;

	public GalleryAdapter(Activity activity, Point thumbSize, List<GalleryItem> objects) {
		super(activity, R.layout.gallery_row_layout, objects);

		this.activity = activity;
		this.thumbSize = thumbSize;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		GalleryItem item = getItem(position);
		File thumb = item.file;

		final GalleryImageView thumbImage;
		final TextView dateText;

		// A recycled view is reused only when its tag holds an image view; otherwise a new row is
		// inflated.
		if(convertView == null || ((ViewHolder)convertView.getTag()).thumbImage == null) {
			convertView = inflater.inflate(R.layout.gallery_row_layout, null);
			thumbImage = (GalleryImageView) convertView.findViewById(R.id.gallery_thumb_image);
			dateText = (TextView) convertView.findViewById(R.id.gallery_thumb_date);

			convertView.setTag(new ViewHolder(thumbImage, dateText, position));
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			thumbImage = holder.thumbImage;
			dateText = holder.dateText;
		}

		// Every cell is forced to the thumbnail size computed by the activity.
		convertView.setLayoutParams(new AbsListView.LayoutParams(thumbSize.x, thumbSize.y));

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Updates the holder to the position now shown, since recycled rows move between
		// positions.
		holder.setPosition(position);

		String date = GalleryActivity.getCreationDate(activity.getApplication(), thumb);
		dateText.setText(date);
		// INVISIBLE keeps the label's space when no date can be parsed.
		dateText.setVisibility(date != null ? View.VISIBLE : View.INVISIBLE);

		Bitmap bitmap = GalleryActivity.thumbnailCache.getBitmap(thumb);
		if(bitmap != null) {
			thumbImage.setThumbBitmap(bitmap);
		} else {
			// Clears the bitmap left over from the recycled row while the load runs.
			thumbImage.setThumbBitmap(null);

			GalleryActivity.thumbnailCache.loadBitmap(thumb, new ThumbLoadCallback(this, holder, position));
		}

		return convertView;
	}
}
