package com.mobile.bizo.videolibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.slowmotion.SlowMotionFrameChooser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing a video, the about screen, mute, the link option and the
 * fullscreen ad, from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
	private VideoEditor editor;

	@Before
	public void start() {
		// A fresh editor is built for each test.
		editor = Robolectric.buildActivity(VideoEditor.class).setup().get();
	}

	@After
	public void stopMusic() {
		// The music player is static in Util and outlives the activity, so it is released to keep
		// the next test from starting with it playing.
		Util.release();
	}

	/** Lets some app handle the intent, as a device with one would. */
	public static void resolves(Activity activity, Intent intent) {
		// The package and class names are arbitrary. The package manager only needs some match for
		// the intent.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.handler";
		info.activityInfo.name = "Handler";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	private Dialog openSourceDialog() {
		editor.findViewById(R.id.main_start).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private Intent pickFromGallery() {
		// Makes the chooser resolvable, so the gallery button starts the pick instead of showing
		// the not-found toast.
		resolves(editor, new Intent(Intent.ACTION_CHOOSER));
		Dialog dialog = openSourceDialog();
		dialog.findViewById(R.id.video_source_gallery_layout).performClick();
		assertFalse(dialog.isShowing());
		// The pick must be started for a result with request code 1234.
		assertEquals(1234, shadowOf(editor).getNextStartedActivityForResult().requestCode);
		return shadowOf(editor).getNextStartedActivity();
	}

	private void returnVideo(Intent request, Uri uri) {
		// Delivers the picked uri as if the picker had returned it.
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private void assertFrameChooserOpened(String path) {
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(SlowMotionFrameChooser.class.getName(), chooser.getComponent().getClassName());
		assertEquals(path, chooser.getStringExtra("source_video_filepath"));
	}

	/** The main screen's shown option with this caption, or null. */
	public static View option(Activity editor, int captionResId) {
		ViewGroup options = editor.findViewById(R.id.main_options_container);
		for (int i = 0; i < options.getChildCount(); i++) {
			View option = options.getChildAt(i);
			// Hidden options are skipped. contentEquals compares the caption whatever CharSequence
			// type it is.
			if (option.isShown() && editor.getString(captionResId).contentEquals(caption(option).getText())) {
				return option;
			}
		}
		return null;
	}

	private static TextView caption(View option) {
		return (TextView) option.findViewById(R.id.main_option_button);
	}

	@Test
	public void galleryFileUriOpensFrameChooserAtOnce() throws IOException {
		Dialog dialog = openSourceDialog();
		dialog.findViewById(R.id.video_source_gallery_layout).performClick();
		// With no handler registered yet, the first tap only shows a toast.
		assertEquals(editor.getString(R.string.gallery_app_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());

		Intent request = pickFromGallery();
		assertEquals(Intent.ACTION_CHOOSER, request.getAction());
		Intent content = request.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("video/*", content.getType());

		// A file uri is used where it is, so the chooser receives this path and nothing is copied.
		File video = File.createTempFile("picked", ".mp4");
		returnVideo(request, Uri.fromFile(video));
		assertFrameChooserOpened(video.getAbsolutePath());
	}

	@Test
	public void galleryContentUriIsCopiedForFrameChooser() throws IOException {
		Uri uri = Uri.parse("content://media.example/video/7");
		// 25 KB with a single non-zero byte at offset 20000. A copy that stops early or writes
		// zeros fails the comparison.
		byte[] bytes = new byte[25 * 1024];
		bytes[20000] = 7;
		shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));

		returnVideo(pickFromGallery(), uri);
		File copied = Util.getCopiedMovieFile(editor);
		assertFrameChooserOpened(copied.getAbsolutePath());
		assertArrayEquals(bytes, Files.readAllBytes(copied.toPath()));
	}

	@Test
	public void unreadableUriShowsOpeningError() {
		Uri uri = Uri.parse("content://media.example/video/8");
		// The stream fails on the first read. No partial copy may be left behind.
		shadowOf(editor.getContentResolver()).registerInputStream(uri, new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("unreadable");
			}
		});

		returnVideo(pickFromGallery(), uri);
		assertEquals(editor.getString(R.string.movie_opening_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertFalse(Util.getCopiedMovieFile(editor).exists());
	}

	@Test
	public void cameraShowsResolutionInfoUntilHidden() {
		// The first camera tap shows the resolution info. Confirming it with no camera app gives
		// only a toast.
		openSourceDialog().findViewById(R.id.video_source_camera_layout).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertEquals(editor.getString(R.string.resolution_dialog_title), shadowOf(info).getTitle().toString());
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(editor.getString(R.string.camera_app_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());

		resolves(editor, new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
		Dialog source = openSourceDialog();
		source.findViewById(R.id.video_source_camera_layout).performClick();
		assertFalse(source.isShowing());
		// The same dialog instance is shown again, so the reference from the first tap can still
		// be checked.
		assertTrue(info.isShowing());
		((CheckBox) shadowOf(info).getView()).setChecked(true);
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertCaptureStarted();

		openSourceDialog().findViewById(R.id.video_source_camera_layout).performClick();
		assertFalse(info.isShowing());
		assertCaptureStarted();
	}

	private void assertCaptureStarted() {
		// Camera capture uses request code 1235.
		assertEquals(1235, shadowOf(editor).getNextStartedActivityForResult().requestCode);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(editor).getNextStartedActivity().getAction());
	}

	@Test
	public void aboutOpensAndItsMarketLinkOpensTheStorePage() {
		option(editor, R.string.main_about).performClick();
		Intent about = shadowOf(editor).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		screen.findViewById(R.id.about_rate).performClick();
		// With no market handler, the tap starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		resolves(screen, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.greenapp.slowmotion")));
		screen.findViewById(R.id.about_rate).performClick();
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.greenapp.slowmotion", market.getDataString());
	}

	@Test
	public void muteSwitchesIconAndCaptionPausesMusicAndIsRemembered() throws Exception {
		// Releases the player made during setup. A 60 s media info lets the new player prepare and
		// play.
		stopMusic();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		editor = Robolectric.buildActivity(VideoEditor.class).setup().get();
		// Reads the static Util field music by name, so renaming that field breaks this test.
		Field musicField = Util.class.getDeclaredField("music");
		musicField.setAccessible(true);
		MediaPlayer music = (MediaPlayer) musicField.get(null);
		assertTrue(music.isPlaying());

		View mute = option(editor, R.string.main_mute);
		assertEquals(R.drawable.main_mute_selector, shadowOf(caption(mute).getBackground()).getCreatedFromResId());
		mute.performClick();
		assertEquals(editor.getString(R.string.main_unmute), caption(mute).getText().toString());
		assertEquals(R.drawable.main_unmute_selector, shadowOf(caption(mute).getBackground()).getCreatedFromResId());
		assertFalse(music.isPlaying());

		// The mute state is remembered, so a new editor keeps the music paused and shows the
		// unmute caption.
		editor = Robolectric.buildActivity(VideoEditor.class).setup().get();
		assertFalse(music.isPlaying());
		View unmute = option(editor, R.string.main_unmute);
		unmute.performClick();
		assertEquals(editor.getString(R.string.main_mute), caption(unmute).getText().toString());
		assertTrue(music.isPlaying());
	}

	@Test
	public void linkOptionSendsItsMarketUrl() {
		ViewGroup options = editor.findViewById(R.id.main_options_container);
		// The test relies on the link option being the last child.
		View link = options.getChildAt(options.getChildCount() - 1);
		link.performClick();
		assertNull(shadowOf(editor).getNextStartedActivity());

		resolves(editor, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mobilescreen.capture")));
		link.performClick();
		Intent market = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.mobilescreen.capture", market.getDataString());
	}
}
