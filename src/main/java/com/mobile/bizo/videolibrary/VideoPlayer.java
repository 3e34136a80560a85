/*
 * Plays one video, named by the "videopath" extra, in a VideoView with a custom controller, and
 * implements the PlaybackControl calls that controller makes. The playing flag and position are
 * captured in onPause, reapplied in onStart, and carried across recreation in a Serializable Save
 * entry. A screen-off receiver clears screenOn, which stops onPause from saving and onStart from
 * resuming. Listener classes in the package set fields directly. After the completion listener
 * sets playbackComplete, position queries report the full duration and isPlaying reports false.
 * The class also provides delete and internal-video dialogs and shares the file after a media
 * scan.
 */
package com.mobile.bizo.videolibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.greenapp.slowmotion.R;

import java.io.Serializable;

public class VideoPlayer extends BaseActivity implements PlaybackControl {
	String videoPath;
	private boolean moviePlaying;
	/**
	 * Milliseconds to seek to in onStart; set to 0 once playback has completed.
	 */
	private int moviePosition;

	// Playback state kept across activity recreation.
	public static class Save implements Serializable {
		private boolean isMoviePlaying;
		private int moviePosition;
		/**
		 * Holds the static instanceCount, which is written back to it on recreation.
		 */
		private int entries;
		private boolean adShowed;

		private Save() {
		}
	}
	public static final int DIALOG_INTERNAL_INFO = 914;
	public static final int DIALOG_DELETE = 915;
	static final int ACTIVITY_SHARE = 297;
	boolean playbackComplete;
	VideoView videoView;
	VideoControllerView controllerView;
	FrameLayout controllerContainer;
	private BroadcastReceiver screenOffReceiver = new PlaybackScreenOffReceiver(this);
	private boolean internalVideo;
	boolean adShowed;
	private Bundle extras;
	/**
	 * Static, so every VideoPlayer instance shares it. It starts at -1 and goes up on each fresh
	 * onCreate, so the first fresh launch makes it 0.
	 */
	private static int instanceCount = -1;
	boolean errorOccurred;
	/**
	 * Set true in onCreate only when PowerManager reports the screen on; the screen-off receiver
	 * sets it to false.
	 */
	boolean screenOn;

	@Override
	protected final void applyBackground() {
		((VideoLibraryApp) getApplication()).setCachedBackground(controllerContainer,
				R.drawable.player_background);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The warning appears whenever the share chooser returns for an internal video, whatever
		// the result code.
		if (requestCode == ACTIVITY_SHARE && this.internalVideo) {
			Toast.makeText(this, R.string.internal_video_share_warning, Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_INTERNAL_INFO:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.internal_video_dialog_title)
			.setMessage(R.string.internal_video_dialog_message)
			.setPositiveButton(android.R.string.ok, null).create();
		case DIALOG_DELETE:
			return new AlertDialog.Builder(this)
			.setMessage(R.string.gallery_delete_confirmation_dialog_message)
			.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this))
			.setNegativeButton(android.R.string.no, null).create();
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The seek comes before any start so that resumed playback begins at the saved position,
		// which is 0 on a fresh launch.
		videoView.seekTo(moviePosition);
		if(moviePlaying && screenOn) {
			startPlayback();
		} 

	}

	@Override
	protected void onPause() {
		Log.d("onPause", "isPlaying?" + videoView.isPlaying());
		// With the screen off, saving is skipped, so moviePlaying and moviePosition keep their
		// earlier values.
		if(screenOn) {
			Log.d("onPause", "saving");
			if(videoView.isPlaying()) {
				videoView.pause();
				moviePlaying = true;
			}
			else {
				moviePlaying = false;
			}
			// After completion the saved position resets to 0, so the next start plays from the
			// beginning instead of at the end.
			moviePosition = playbackComplete ? 0 : videoView.getCurrentPosition();
		}
		super.onPause();
		Log.d("VideoPlayer", "onPause ended");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("VideoPlayer", "onStop ended");
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
		Log.d("VideoPlayer", "onDestroy ended");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.player);
		controllerContainer = (FrameLayout) findViewById(R.id.player_controller_container);
		super.onCreate(savedInstanceState);
		VideoLibraryApp app = (VideoLibraryApp) getApplication();
		boolean showInterstitial = !BatchFrameDumper.isFullVersion(this);
		if(showInterstitial) {
			String unitId = app.getInterstitialAdUnitId();
			if(unitId != "TODO") {

			}
		}
		extras = getIntent().getExtras();
		// The launching intent must carry extras that include a "videopath" string.
		videoPath = extras.getString("videopath");
		internalVideo = extras.getBoolean("internalVideo", false);
		Log.i("test", "videoPlayerPath=" + videoPath);
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		if(powerManager.isScreenOn()) {
			screenOn = true;
		}
		boolean showInternalWarning = internalVideo;	
		// On recreation the saved state is used, and the internal-video dialog is not shown again.
		if (savedInstanceState != null) {
			Save save = (Save) savedInstanceState.getSerializable("videoPlayerSave");
			moviePlaying = save.isMoviePlaying;
			moviePosition = save.moviePosition;
			instanceCount = save.entries;
			adShowed = save.adShowed;
			showInternalWarning = false;
		} else {
			// On a fresh launch, internal videos start paused and other videos play from the start
			// once onStart runs.
			moviePlaying = !internalVideo;
			moviePosition = 0;
			instanceCount++;
			adShowed = false;
		}
		videoView = (VideoView) findViewById(R.id.video);
		controllerView = new VideoControllerView(this);
		controllerContainer.setOnTouchListener(new ControllerTouchListener(this));
		videoView.setOnPreparedListener(new PlaybackPreparedListener(this));
		videoView.setVideoPath(videoPath);
		videoView.setOnErrorListener(new PlaybackErrorListener(this));
		videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
		if(showInternalWarning) {
			showDialog(DIALOG_INTERNAL_INFO);
		}
	}

	/**
	 * Scales the view to the largest size that keeps the video's aspect ratio inside its parent by
	 * using the smaller scale factor. It returns false and changes nothing if any dimension is not
	 * positive, for example before layout. Example: a 1280x720 video in a 1080x1920 parent gives
	 * factors 0.84375 and 2.667, so the view becomes 1080x607.
	 */
	protected final boolean fitVideoToSize(int videoWidth, int videoHeight) {
		boolean result;

		int parentWidth = ((View)videoView.getParent()).getWidth();
		int parentHeight = ((View)videoView.getParent()).getHeight();
		if(videoWidth > 0 && videoHeight > 0 && parentWidth > 0 && parentHeight > 0) {
			float factorWidth = (float)parentWidth/videoWidth;
			float factorHeight = (float)parentHeight/videoHeight;
			float factor = Math.min(factorWidth, factorHeight);

			ViewGroup.LayoutParams params = videoView.getLayoutParams();
			params.width = (int)(videoWidth*factor);
			params.height = (int)(videoHeight*factor);

			videoView.setLayoutParams(params);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Save save = new Save();
		save.isMoviePlaying = moviePlaying;
		save.moviePosition = moviePosition;
		save.entries = instanceCount;
		save.adShowed = adShowed;
		outState.putSerializable("videoPlayerSave", save);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public final void startPlayback() {
		// Clearing the flag first makes getCurrentPosition and isPlaying query the VideoView
		// again.
		playbackComplete = false;
		videoView.start();
		controllerView.show();

	}

	@Override
	public final void pause() {
		videoView.pause();
	}

	@Override
	public final int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public final int getCurrentPosition() {
		// After completion this reports the full duration instead of the VideoView's position, so
		// the controller shows the end.
		if(playbackComplete) {
			return videoView.getDuration();
		} else {
			return videoView.getCurrentPosition();
		}
	}

	@Override
	public final void seekTo(int position) {
		// A seek leaves the completed state, so position queries go back to the VideoView.
		playbackComplete = false;
		videoView.seekTo(position);
	}

	@Override
	public final boolean isPlaying() {
		return playbackComplete ? false : videoView.isPlaying();
	}

	@Override
	public final int getBufferPercentage() {
		return videoView.getBufferPercentage();
	}

	@Override
	public final boolean canPause() {
		return videoView.canPause();
	}

	@Override
	public final boolean canSeekBackward() {
		return videoView.canSeekBackward();
	}

	@Override
	public final boolean canSeekForward() {
		return videoView.canSeekForward();
	}

	@Override
	public final void showDeleteDialog() {
		showDialog(DIALOG_DELETE);
	}

	@Override
	public final void shareVideo() {
		// ShareScanListener opens the share chooser once the scan completes.
		MediaScannerConnection.scanFile(this, new String[] { videoPath },
				new String[] { "video/*" }, new ShareScanListener(this));
	}
}
