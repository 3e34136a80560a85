package com.mobile.bizo.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.greenapp.slowmotion.R;
import com.mobile.bizo.slowmotion.SlowMotionApp;

import java.io.File;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app and its launcher screen start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void appStartsAndShowsTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SlowMotionApp);
		// The logger preferences record that the app's onCreate ran.
		assertTrue(app.getSharedPreferences("loggerPreferences", 0).getAll().toString().contains("VideoLibraryApp onCreate"));
		assertEquals("https://collector.tracepot.com/TRACEPOT_APP_ID", ACRA.getConfig().formUri());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher intent must resolve to VideoEditor.
		assertEquals(VideoEditor.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
		VideoEditor editor = Robolectric.buildActivity(VideoEditor.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(editor.findViewById(R.id.main_start).isShown());
		assertTrue(editor.findViewById(R.id.main_gallery).isShown());
		assertEquals(5, ((ViewGroup) editor.findViewById(R.id.main_options_container)).getChildCount());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.main_proInfo).getVisibility());
		assertTrue(((ViewGroup) editor.findViewById(R.id.main_ad_container)).getChildAt(0) instanceof AdView);
		// Some dialog is already showing on first start.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		File ffmpeg = new File(app.getFilesDir(), "ffmpeg");
		// ffmpeg is installed in the background. This polls for up to 300 × 100 ms = 30 s until a
		// version is stored. The main looper is not idled here, so the install can only finish if
		// it does not depend on it.
		for (int i = 0; i < 300 && app.getSharedPreferences("ffmpeg_preferences", 0).getInt("version", 0) == 0; i++) {
			Thread.sleep(100);
		}
		assertTrue(ffmpeg.canExecute());
		assertTrue(app.getSharedPreferences("ffmpeg_preferences", 0).getInt("version", 0) > 0);
	}
}
