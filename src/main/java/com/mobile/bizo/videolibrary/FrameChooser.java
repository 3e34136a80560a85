/*
 * Lets the user pick a start and end time within a source video, then runs an EditorTask over that
 * range while a bundled trailer video plays on a loading screen. onCreate reads the path from the
 * intent and restores or probes the duration, resolution and rotation, trying FFmpeg first and
 * then the first decoded frame. It then validates the stream and builds the preview and a
 * RangeSeekBar. On API 11 and above the preview is a VideoView; below that it shows
 * MediaMetadataRetriever frames as bitmaps. The running task lives in a static field so it
 * outlives activity recreation, and while it is set back navigation is blocked and the loading
 * layout stays visible.
 */
package com.mobile.bizo.videolibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.greenapp.slowmotion.R;

import java.io.File;
import java.io.IOException;

/**
 * Activity class for frame chooser
 * <p>
 * Displays video preview and a range seek bar for selecting start/end time. The start
 * button begins the encoding task while a trailer video is shown.
 */
public class FrameChooser extends BaseMusicActivity {	
	protected VideoView previewVideo;
	/**
	 * All times are in milliseconds; durationMs is -1 until known, and showedFrameTimeMs is the
	 * position last passed to seekPreviewTo.
	 */
	protected int startTimeMs, endTimeMs, durationMs, showedFrameTimeMs;
	protected String sourcePath;
	protected Point sourceResolution;
	protected int sourceRotation;
	/**
	 * Set in onCreate when the screen is on; onStart and onPause only touch the trailer when it is
	 * true.
	 */
	protected boolean screenOn;
	protected boolean resumeOnStart;

	/**
	 * Static so a task started by one instance is still seen after the activity is recreated;
	 * non-null means encoding is running.
	 */
	private static EditorTask editorTask;
	private ProgressBar loadingProgress = null;
	private ImageView startButton = null;
	private TextView loadingHint;
	private ViewGroup startLayout, loadingLayout, startBackgroundLayout;
	private VideoView trailerVideo;
	private ImageView previewImage;
	/**
	 * Opened on the source file in onCreate, used for validation and for old-API preview frames,
	 * and released in onDestroy.
	 */
	private MediaMetadataRetriever frameRetriever;
	/**
	 * Trailer playback position in ms, kept across pauses and saved state so the trailer resumes
	 * where it stopped.
	 */
	private int moviePosition;
	/**
	 * Restored from saved state so a recreated activity does not decode the first frame again.
	 */
	private boolean videoValidated;

	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

	@Override
	protected final void applyBackground() {
		// Portrait and landscape each get their own pair of cached backgrounds for the start and
		// loading layouts.
		boolean portraitLayout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		VideoLibraryApp application = (VideoLibraryApp) getApplication();
		application.setCachedBackground(startBackgroundLayout, portraitLayout ? com.facebook.ads.R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha : com.facebook.ads.R.drawable.abc_ic_menu_cut_mtrl_alpha);
		application.setCachedBackground(loadingLayout, portraitLayout ? com.facebook.ads.R.drawable.abc_ic_menu_selectall_mtrl_alpha : com.facebook.ads.R.drawable.abc_ic_menu_paste_mtrl_am_alpha);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("FrameChooser", "onCreate started");

		setContentView(R.layout.frame_chooser);

		// These views are found before super.onCreate, so they are already set if the base class
		// calls applyBackground during its own onCreate.
		startLayout = (ViewGroup) findViewById(R.id.chooser_startLayout);
		startBackgroundLayout = (ViewGroup) findViewById(R.id.chooser_start_backgroundLayout);
		loadingLayout = (ViewGroup) findViewById(R.id.chooser_loadingLayout);
		loadingProgress = (ProgressBar) findViewById(R.id.chooser_loadingProgress);
		trailerVideo = (VideoView) findViewById(R.id.chooser_loadingVideo);

		super.onCreate(savedInstanceState);

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		if(powerManager.isScreenOn()) {
			screenOn = true;
		}

		// The intent must carry this extra; getExtras() is used without a null check.
		sourcePath = getIntent().getExtras().getString("source_video_filepath");

		// Reattaches a task that survived recreation to this instance's progress bar.
		if(editorTask != null) {
			editorTask.setProgressBar(loadingProgress);
		}

		FrameChooser$Save save = savedInstanceState != null ? (FrameChooser$Save) savedInstanceState.getSerializable("frameChooserSave") : null;

		if(save != null) {
			moviePosition = save.moviePosition;

			durationMs = save.durationMs;
			startTimeMs = save.startTimeMs;
			endTimeMs = save.endTimeMs;
			showedFrameTimeMs = save.showedFrameTimeMs;

			// Width and height are saved as nullable values; if either is missing the resolution
			// stays null and is probed again below.
			sourceResolution = null;
			if(save.sourceVideoResolutionWidth != null && save.sourceVideoResolutionHeight != null) {
				sourceResolution = new Point(save.sourceVideoResolutionWidth, save.sourceVideoResolutionHeight);
			}
			sourceRotation = save.sourceVideoRotation;

			videoValidated = save.videoValidated;
		} else {
			moviePosition = 0;
			startTimeMs = 0;
			showedFrameTimeMs = 0;
			// -1 marks the duration as unknown so it is read from the retriever metadata below.
			durationMs = -1;
		}

		if(sourceResolution == null) {
			// FFmpeg info is tried first; if the resolution is still null afterwards, the size of
			// the first decoded frame is used.
			FFmpegCallResult result = FFmpegManager.getVideoInfo(this, sourcePath);
			if(result.getResult() == FFmpegManager.FFmpegResult.SUCCESS) {
				VideoInfo info = result.getData();
				if(info != null && info.resolution != null) {
					sourceResolution = info.resolution;
					sourceRotation = info.rotation;
					Log.i("FrameChooser", "videoResolution=" + info.resolution + ", rotation=" + info.rotation);
				}
			}
		}

		frameRetriever = new MediaMetadataRetriever();

		try {
			frameRetriever.setDataSource(sourcePath);
			
			if (durationMs <= 0) {
				// Duration wasn't restored from saved state, so read it from metadata
				String durationStr = frameRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// If the metadata key is absent the string is null, parseInt throws
				// NumberFormatException, and the generic catch shows the validation error.
				durationMs = Integer.parseInt(durationStr);
			}

			// A saved positive end time is kept; otherwise the range ends at the full duration.
			endTimeMs =  save != null && endTimeMs > 0 ? save.endTimeMs : durationMs;

			if (!videoValidated || sourceResolution == null) {
				// Get first frame to validate the stream and read the resolution
				Bitmap frame =  frameRetriever.getFrameAtTime();
				if (frame == null) {
					Log.e("FrameChooser", "retrieved frame is null");
					showValidationError();
				} else {
					if (sourceResolution == null) {
						sourceResolution = new Point(frame.getWidth(), frame.getHeight());
					}
					// The frame is only needed for its size, so it is recycled at once.
					frame.recycle();
				}

				videoValidated = true;
			}
		} catch (OutOfMemoryError oome) {
			Log.e("FrameChooser", "OOM while validating video stream");
		} catch (Exception e) {
			Log.e("FrameChooser", "Exception while validating video stream", e);
			showValidationError();
		}

		// Also covers a zero duration read from metadata and the OOM path, where no duration may
		// have been read.
		if (durationMs <= 0) {
			showValidationError();
		}

		if(hasSeekSupport()) {
			previewVideo = (VideoView) findViewById(R.id.chooser_previewVideo);
			previewVideo.setVisibility(View.VISIBLE);
			previewVideo.setOnPreparedListener(new PreviewPreparedListener(this));
			previewVideo.setOnErrorListener(new PreviewErrorListener(this));
			previewVideo.setVideoPath(sourcePath);
		} else {
			previewImage = (ImageView) findViewById(R.id.chooser_previewImage);
			previewImage.setVisibility(View.VISIBLE);
			// On old API levels a still frame at the restored position is shown instead of a
			// video.
			seekPreviewTo(showedFrameTimeMs);
		}

		RangeSeekBar seekbar = new RangeSeekBar(0, durationMs, this);
		seekbar.setId(123456);
		seekbar.setNotifyWhileDragging(true);
		// The minimum gap is about 950 ms expressed as a fraction of the whole: for a 10000 ms
		// video that is 950 / 10000 = 0.095. Math.max keeps the divisor at least 1 when the
		// duration is unknown.
		seekbar.setNormalizedMinDifference(950.0f / Math.max(1, durationMs));
		seekbar.setOnRangeSeekBarChangeListener(new FrameChooserRangeListener(this));
		((LinearLayout) findViewById(R.id.chooser_sekkbar_parent)).addView(seekbar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 740.0f));
		startButton = (ImageView) findViewById(R.id.chooser_start);
		startButton.setOnClickListener(new StartClickListener(this));
		loadingHint = (TextView) findViewById(R.id.loading_hint);
		loadingHint.setText(getString(R.string.loading_hint) + "\n" + getString(R.string.resolution_info));
		// Shows the loading screen at once when a task from an earlier instance is still running.
		setLoadingVisible(isEditorRunning());
	}

	/**
	 * Helper method to check if video should start encoding or display long movie warning.
	 * Warning is displayed when the selected range is at least one minute long.
	 */
	protected void startEditOrWarn() {
		// Example: start 5000 and end 65000 give 60000, so dialog 98723 is shown if
		// shouldShowWarningDialog allows it; a range of 59999 ms starts at once.
		if (endTimeMs - startTimeMs >= 60000 && shouldShowWarningDialog(98723)) {
			showDialog(98723);
		} else {
			beginEditing();
		}
	}

	private static boolean hasSeekSupport() {
		// True for API level 11 or higher; earlier versions use bitmap frames from the retriever
		// instead of VideoView seeking.
		return Build.VERSION.SDK_INT > 10;
	}

	/**
	 * Displays error message and exits activity. Shown when validating of video stream fails
	 */
	protected final void showValidationError() {
		Toast.makeText(this, R.string.movie_validating_error, Toast.LENGTH_LONG).show();
		// finish() does not return early, so the rest of onCreate still runs before the screen
		// closes.
		finish();
	}

	private void setLoadingVisible(boolean loadingVisible) {
		// Picks whichever preview view exists on this API level; the other one is null.
		final View previewView = hasSeekSupport() ? previewVideo : previewImage;

		if(loadingVisible) {
			startLayout.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the preview's space in the layout.
			previewView.setVisibility(View.INVISIBLE);

			loadingLayout.setVisibility(View.VISIBLE);
			trailerVideo.setVisibility(View.VISIBLE);
		} else {
			startLayout.setVisibility(View.VISIBLE);
			previewView.setVisibility(View.VISIBLE);

			loadingLayout.setVisibility(View.GONE);
			trailerVideo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Seek video preview to position from timeMs parameter
	 * @param timeMs position to seek to
	 */
	protected final void seekPreviewTo(int timeMs) {
		showedFrameTimeMs = timeMs;

		if(hasSeekSupport()) {
			previewVideo.seekTo(timeMs);
		} else {
			// Stays 1100 ms short of the end. For a 5000 ms video the cap is 3900, so a request
			// for 4500 shows 3900; videos of 1100 ms or less always show frame 0.
			final int maxTimeMs = Math.max(durationMs - 1100, 0);

			int targetTimeMs = Math.min(timeMs, maxTimeMs);

			Bitmap frame = null;

			try {
				// The method takes microseconds, not ms
				frame = frameRetriever.getFrameAtTime(targetTimeMs * 1000L,
						MediaMetadataRetriever.OPTION_CLOSEST);
			} catch (OutOfMemoryError oome) {
				// Suppress
			}

			// Frames are turned by sourceRotation degrees before display; createBitmap may return
			// the same object, hence the identity check before recycling.
			if(frame != null && sourceRotation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(sourceRotation);

				Bitmap src = frame;
				frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
				if(src != frame) src.recycle();
			}

			// A null frame, after OOM or a failed decode, clears the image.
			previewImage.setImageBitmap(frame);
		}
	}

	/**
	 * Method disallowing "Back" button to navigate back while encoding is running
	 */
	@Override
	protected final boolean canNavigateBack() {
		// Blocks back while a task is running; otherwise the base class decides.
		return isEditorRunning() ? false : super.canNavigateBack();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Resumes the trailer when the activity returns to the foreground during encoding.
		if (isEditorRunning() && screenOn) {
			playTrailer();
		}

		// Keep the preview video paused when the activity starts
		if(previewVideo != null) {
			try {
				// An IllegalArgumentException from pause is logged and ignored.
				previewVideo.pause();
			} catch(IllegalArgumentException e) {
				Log.e("FrameChooser", "Pausing preview video has failed: " + e);
			}
		}
	}

	/**
	 * Starts the encoding process and shows the loading screen
	 */
	public final void beginEditing() {
		// Resets progress so a previous run's value does not show.
		loadingProgress.setProgress(0);
		setLoadingVisible(true);
		Util.pause();
		// The task is stored in the static field before execute, so isEditorRunning is already
		// true, and the callback and progress bar are attached before it starts.
		editorTask = createEditorTask();
		editorTask.setCallback(new EditorCallback(this));
		editorTask.setProgressBar(loadingProgress);
		editorTask.execute(new Void[0]);
		playTrailer();

		// Counted once per started encoding, whatever its outcome.
		BatchFrameDumper.incrementProcessedMoviesCount(this);
	}

	/**
	 * Shows the error dialog for a failed encoding
	 */
	protected final void showReversingError(Object errorObject) {
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		// Not cancelable: the only way out is the OK button handled by ErrorDialogClickListener.
		alert.setCancelable(false);
		alert.setTitle(R.string.reversing_error_title);
		alert.setMessage(getString(R.string.reversing_error));

		alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ErrorDialogClickListener(this));

		try {
			alert.show();
		} catch (Exception e) {
			// Close the activity if the dialog can't be shown
			finish();
		}
	}

	public static void clearEditorTask() {
		// Nulling the field makes isEditorRunning false for every instance.
		editorTask = null;
	}

	/**
	 * Return true if encoding process is still active.
	 * @return true if the static {@link FrameChooser#editorTask} is set
	 */
	protected static boolean isEditorRunning() {
		return editorTask != null;
	}
	/**
	 * Method creating new instance of class {@link EditorTask} used to perform video encoding.
	 * @return task for video encoding
	 */
	protected EditorTask createEditorTask() {
		// Passes the chosen range, the full duration and the probed resolution and rotation;
		// sourceResolution may still be null if probing failed.
		return new EditorTask(this, new File(sourcePath), startTimeMs, endTimeMs, durationMs, sourceResolution, sourceRotation);
	}
	
	private boolean playTrailer() {
		try {
			// The trailer is the raw resource named trailer in this app's package.
			trailerVideo.setVideoPath("android.resource://" + getApplicationInfo().packageName + "/raw/trailer"); 
			// Resumes from the position stored by onPause or restored from saved state.
			trailerVideo.seekTo(moviePosition);
			trailerVideo.setOnErrorListener(new TrailerErrorListener(this));
			trailerVideo.setOnCompletionListener(new TrailerCompletionListener(this, trailerVideo));

			// Any exception is logged and false is returned, leaving the loading screen without a
			// trailer.
			trailerVideo.start();	

			return true;
		} catch (Exception e) {
			Log.e("FrameChooser", "Playing example video has failed", e);
		}

		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false swallows back presses while encoding, matching canNavigateBack.
		if(isEditorRunning() && keyCode == KeyEvent.KEYCODE_BACK) return false;
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause() {
		if(screenOn) {
			if (trailerVideo.isPlaying()) {
				trailerVideo.pause();
			}
			
			// The position is read after pausing so it matches the stopped frame.
			moviePosition = trailerVideo.getCurrentPosition();
			
			// A position at or past the end resets to 0 so the next start plays from the
			// beginning.
			if(moviePosition >= trailerVideo.getDuration()) {
				moviePosition = 0;
			}
		}
		
		super.onPause();
		Log.d("FrameChooser", "onPause ended");
	}

	@Override
	protected void onDestroy() {
		try {
			// Releases the retriever held since onCreate.
			frameRetriever.release();
		} catch (IOException e) {
			Log.e("FrameChooser", "Releasing the frame retriever has failed", e);
		}
		unregisterReceiver(screenOffReceiver);

		// Drop the reference to the last preview frame
		if (previewImage != null) {
			// Drops the last frame so the view no longer holds its bitmap.
			previewImage.setImageBitmap(null);
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		FrameChooser$Save save = new FrameChooser$Save();
		save.moviePosition = moviePosition;
		save.startTimeMs = startTimeMs;
		save.endTimeMs = endTimeMs;
		save.showedFrameTimeMs = showedFrameTimeMs;
		// Width and height are stored as boxed values so a missing resolution is saved as null,
		// not 0.
		save.sourceVideoResolutionWidth = sourceResolution != null ? sourceResolution.x : null;
		save.sourceVideoResolutionHeight = sourceResolution != null ? sourceResolution.y : null;
		save.sourceVideoRotation = sourceRotation;
		save.videoValidated = videoValidated;
		save.durationMs = durationMs;

		// onCreate reads this back under the same key.
		outState.putSerializable("frameChooserSave", save);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch(id) {
		case 98723:
			// The framework creates this once per id; the user's choice goes to
			// LongMovieWarningListener.
			return createWarningDialog(98723, getString(R.string.long_movie_warning_title), getString(R.string.long_movie_warning_message),
					new LongMovieWarningListener(this), true);
		}
		
		return super.onCreateDialog(id, args);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 928) {
			// On return from request 928, the loading screen is shown or hidden to match whether a
			// task is running.
			setLoadingVisible(isEditorRunning());
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
