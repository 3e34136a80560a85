package com.mobile.bizo.videolibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.greenapp.slowmotion.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The gallery on videos and thumbnails made by ffmpeg, named as EditorTask names them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Makes video_ts.mp4 in the gallery dir (unless thumbOnly) and its thumbnail video_ts.jpg. */
	static File made(String ts, boolean thumbOnly) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// One 320x240 frame written as a JPEG thumbnail, named after the timestamp in the same way
		// as the video.
		FrameChooserTest.ffmpeg(new File(Util.getThumbsDirectory(app), "video_" + ts + ".jpg"), "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1");
		File video = new File(Util.getGalleryDirectory(app), "video_" + ts + ".mp4");
		// With thumbOnly the video path is returned without being created, so the entry has a
		// thumbnail but no file behind it.
		return thumbOnly ? video : FrameChooserTest.video(video);
	}

	static GalleryActivity open() {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	static GridView grid(GalleryActivity gallery) {
		// Idles first so the adapter has been filled before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		return gallery.findViewById(R.id.galleryView);
	}

	@Test
	public void listsNewestFirstWithDatesLoadsThumbsAndPlaysTapped() throws Exception {
		// Made oldest first, so a listing in creation order would fail the newest-first checks.
		made("2024-01-02T10.00.00", false);
		File newest = made("2024-03-04T10.00.00", false);
		GalleryActivity gallery = open();
		GridView grid = grid(gallery);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("2024-03-04", ((TextView) grid.getChildAt(0).findViewById(R.id.gallery_thumb_date)).getText().toString());
		assertEquals("2024-01-02", ((TextView) grid.getChildAt(1).findViewById(R.id.gallery_thumb_date)).getText().toString());

		GalleryImageView thumb = grid.getChildAt(0).findViewById(R.id.gallery_thumb_image);
		// Thumbnails load off the main thread. This polls for up to 100 × 50 ms = 5 s, idling the
		// looper each time so the posted result reaches the view.
		for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The 320x240 thumb file, read at the gallery's sample size of 2.
		Bitmap loaded = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		assertEquals(160, loaded.getWidth());
		assertEquals(120, loaded.getHeight());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent played = shadowOf(gallery).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), played.getComponent().getClassName());
		assertEquals(newest.getPath(), played.getStringExtra("videopath"));
	}

	@Test
	public void thumbWithoutVideoOffersDeletionAndReloads() throws Exception {
		made("2024-01-02T10.00.00", false);
		made("2024-05-06T10.00.00", true);
		GalleryActivity gallery = open();
		GridView grid = grid(gallery);
		// The thumbnail-only entry is the newest, so it is first. Tapping it must start no player
		// and offer deletion instead.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(shadowOf(gallery).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming deletes the thumbnail and reloads the list, leaving only the entry that has a
		// video.
		assertEquals(1, grid(gallery).getAdapter().getCount());
		assertFalse(new File(Util.getThumbsDirectory(app), "video_2024-05-06T10.00.00.jpg").exists());
	}

	@Test
	public void emptyGalleryShowsHintAndCloses() {
		// With no files the gallery shows the hint and finishes at once.
		GalleryActivity gallery = open();
		assertTrue(gallery.isFinishing());
		assertEquals(app.getString(R.string.gallery_no_videos_and_hint, app.getString(R.string.main_start0), app.getString(R.string.main_start1)),
				ShadowToast.getTextOfLatestToast());
	}
}
