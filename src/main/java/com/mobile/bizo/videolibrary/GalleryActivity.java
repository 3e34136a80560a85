/*
 * Shows saved videos as a grid of thumbnail files read from the thumbs directory, sorted by
 * FileDateComparator and wrapped in GalleryItem objects for GalleryAdapter. A static ImageLoader
 * caches the thumbnails across instances; it is sized from the device memory class, created once
 * and read directly by the adapter. Dialog 11 confirms a delete, with the thumbnail path passed in
 * its args, and returning from request 1 reloads the list. With no thumbnails it shows a hint
 * toast and finishes. A banner ad is loaded unless BatchFrameDumper reports the full version.
 */
package com.mobile.bizo.videolibrary;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.greenapp.slowmotion.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Activity for video gallery.
 */
public class GalleryActivity extends BaseMusicActivity {

	private GridView gridView;
	protected LinearLayout adContainer;
	private com.mopub.nativeads.i nativeAd;
	private AdView adView;

	private ViewGroup mainLayout;

	private File[] thumbFiles;
	/**
	 * Static so the cache and its bitmaps survive activity recreation.
	 */
	static ImageLoader thumbnailCache;

	/**
	 * First visible grid position, restored from saved state and applied after the adapter is set.
	 */
	int scrollPosition;
	private GalleryAdapter adapter;

	@Override
	protected final void applyBackground() {
		((VideoLibraryApp)getApplication()).setCachedBackground(mainLayout, R.drawable.gallery_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The main layout is looked up before super.onCreate so applyBackground has it if the base
		// class calls it there.
		setContentView(R.layout.gallery_layout);

		mainLayout = (ViewGroup) findViewById(R.id.gallery_mainLayout);

		super.onCreate(savedInstanceState);

		final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// One eighth of the memory class in MiB, at least 6: a 64 MiB class gives 8 MiB (8388608
		// bytes), while a 32 MiB class gives 4, raised to 6.
		final int cacheSizeMiB = Math.max(6, memClass / 8);
		final int cacheSize = cacheSizeMiB * 1024 * 1024;

		// Built only on first creation; later instances reuse the cache with its original size and
		// thumbnail width.
		if(thumbnailCache == null){
			thumbnailCache = new ImageLoader(this, cacheSize);

			final int thumbWidth = computeThumbSize().x;
			// The calculator gets the thumb width and one ninth of the cache size in bytes.
			thumbnailCache.setSizeCalculator(new ThumbnailSizeCalculator(this, thumbWidth, cacheSize / 9.0f));
		}

		if(savedInstanceState != null) {
			scrollPosition = savedInstanceState.getInt("listScrollPosition", 0);
		}

		adContainer = (LinearLayout) findViewById(R.id.gallery_ad_container);
		adContainer.setVisibility(View.GONE);

		// The full version skips ads entirely.
		if(!BatchFrameDumper.isFullVersion(this)) {
			adView = new AdView(this);
			adView.setAdListener(new BannerAdListener(this));
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(((VideoLibraryApp)getApplication()).getAdsKey());
			adContainer.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		}

		loadThumbnails();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(gridView != null) {
			outState.putInt("listScrollPosition", getScrollPosition());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;

		switch(id) {
		case 11:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.gallery_missing_video_title)
			.setMessage(R.string.gallery_missing_video_message)
			.setPositiveButton(android.R.string.yes, null)
			.setNegativeButton(android.R.string.no, null)
			.create();
			break;

		default:
			dialog = super.onCreateDialog(id, args);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch(id) {
		case 11:
			// onCreateDialog builds dialog 11 only once, so the positive button is rebound on
			// every show to delete the thumb passed in args; the negative button just dismisses.
			final String thumb = args.getString("thumb");
			((AlertDialog) dialog).setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(android.R.string.yes), new DeleteClickListener(this, thumb));
			break;

		default:
			super.onPrepareDialog(id, dialog, args);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			// Rebuilds the grid from disk on return from request 1.
			loadThumbnails();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Load list of thumbnails to gallery grid view.
	 */
	@SuppressLint("NewApi")
	final boolean loadThumbnails() {
		releaseNativeAd();

		thumbFiles = Util.getThumbsDirectory(this).listFiles();
		// listFiles returns null when the directory can't be listed; an empty array keeps the rest
		// uniform.
		thumbFiles = thumbFiles != null ? thumbFiles : new File[0];

		// Arrays.asList is backed by the array, so this sorts thumbFiles in place.
		Collections.sort(Arrays.asList(thumbFiles), new FileDateComparator(this));		
		if(thumbFiles.length > 0) {
			List<GalleryItem> creationDates = new ArrayList<GalleryItem>(thumbFiles.length);
			for(File thumb : thumbFiles) {
				creationDates.add(new GalleryItem(thumb));
			}

			gridView = (GridView) findViewById(R.id.galleryView);
			// Row spacing is 1% of the display height, for example 19 px on a 1920 px display.
			gridView.setVerticalSpacing((int) (getWindowManager().getDefaultDisplay().getHeight() * 0.01f));
			adapter = new GalleryAdapter(this, computeThumbSize(), creationDates);
			gridView.setOnItemClickListener(new ItemClickListener(this, creationDates));

			if(!BatchFrameDumper.isFullVersion(this)) {
				VideoLibraryApp vlApp = (VideoLibraryApp) getApplication();
			}
			
			gridView.setAdapter(adapter);

			// A saved position past the end of a shorter list is ignored.
			if(scrollPosition < thumbFiles.length) {
				gridView.setSelection(scrollPosition);
			}

			return true;
		}

		// The hint text is formatted with the two start button labels.
		Toast.makeText(getApplicationContext(), getString(R.string.gallery_no_videos_and_hint, getString(R.string.main_start0), getString(R.string.main_start1)), Toast.LENGTH_LONG).show();

		finish();


		return false;
	}

	private boolean releaseNativeAd() {
		if(nativeAd != null) {
			nativeAd.a();
			nativeAd = null;

			return true;
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(adView != null) {
			adView.resume();
		}

		if(nativeAd != null) {
			nativeAd.a(null);
		}
	}

	@Override
	protected void onDestroy() {
		releaseNativeAd();

		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	static String getCreationDate(Application app, File file) {
		String date = null;

		// Extract creation date from file name
		String baseName = getFileBaseName(app,file);
		Integer year = null;
		Integer month = null;
		Integer day = null;
		// Expects the year at characters 0 to 3, the month at 5 and 6 and the day at 8 and 9;
		// characters 4 and 7 are not checked. Names shorter than 10 characters or with non-digits
		// there give null.
		if (baseName.length() >= 10) {
			try {
				year = Integer.parseInt(baseName.substring(0, 4));
				month = Integer.parseInt(baseName.substring(5, 7));
				day = Integer.parseInt(baseName.substring(8, 10));
			} catch (NumberFormatException e) {
				Log.e("GalleryActivity",
						"Failed to get creation date from file "
								+ file.getAbsolutePath());
			}
		}
		if (year != null && month != null && day != null) {
			// Formatted with the US locale so the output uses ASCII digits with zero padding.
			date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
		}

		return date;
	}

	static String getFileBaseName(Application app, File file) {
		String appNamePrefix = ((VideoLibraryApp)app).getAppName()+"_";
		String baseName = file.getName();

		// "video_" is tested first, and at most one prefix is removed.
		if (baseName.startsWith("video_")) {
			baseName = baseName.substring("video_".length());
		} else if (baseName.startsWith(appNamePrefix)) {
			baseName = baseName.substring(appNamePrefix.length());
		}

		return baseName;
	}

	final int getScrollPosition() {
		// Returns 0 before the grid exists, which is the case when no thumbnails were found.
		return gridView != null ? gridView.getFirstVisiblePosition() : 0;
	}

	private Point computeThumbSize() {
		Point result = new Point();
		// The thumb is 45% of the display width, with height 0.625 of that: a 1080 px wide display
		// gives 486 by 303.
		result.x = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.45f);
		result.y = (int) (0.625f * result.x);

		return result;
	}
}
