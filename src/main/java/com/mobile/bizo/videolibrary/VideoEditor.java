package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.greenapp.slowmotion.R;
import com.mobile.bizo.ads.AdManager;
import com.mobile.bizo.ads.AdsWindowActivity;
import com.mobile.bizo.common.AsyncTaskHelper;
import com.mobile.bizo.moreapps.MoreAppsActivity;
import com.mobile.bizo.widget.TextFitTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Main screen activity: lets the user record or pick a video, hands it to the frame chooser, and
 * reacts to pro unlocks by hiding the banner and the pro option.
 */
public class VideoEditor extends LikeActivity {
	
	private ViewGroup mainLayout;
	boolean editorOpened = false;
	
	private LayoutInflater inflater;
	private LinearLayout optionsContainer;
	private View proOptionView;
	private TextView proInfoView;
	private LinearLayout adContainer;
	private View muteButton;
	private AdView bannerAd;
	private AdManager adManager;

  @Override
  protected final void applyMainBackground() {
    ((VideoLibraryApp)getApplication()).setCachedBackground(mainLayout, R.drawable.main_background);
  }
  
  @Override
  protected String getBillingEncodedPublicKey() {
    return ((VideoLibraryApp)getApplication()).getBillingPublicKey();
  }

  @Override
  protected boolean isBillingEnabled() {
    return ((VideoLibraryApp)getApplication()).isProEnabled();
  }
  
  private String getProProductId() {
    return VideoLibraryApp.getProProductId();
  }
  
  @Override
  protected void onItemBought(String sku, boolean sync) {
    refreshProState(sync);
  }
  
  /**
   * Always marks the app as full version before refreshing views, so the visibility checks below
   * already see the unlocked state. When the unlock did not come from a sync, a further refresh is
   * queued on the UI thread.
   */
  private void refreshProState(boolean sync) {
    BatchFrameDumper.setFullVersion(this, true);
    updateProOption();
    updateProInfo();
    // The banner only exists when the activity was created before the unlock, so it is hidden in
    // place here.
    if (bannerAd != null) bannerAd.setVisibility(BatchFrameDumper.isFullVersion(this) ? View.GONE : View.VISIBLE);
    if (!sync) runOnUiThread(new ProStateRefresher(this));
  }
  
  @Override
  protected void onBillingNotSupported() {
    Toast.makeText(this, com.facebook.ads.R.dimen.abc_text_size_medium_material, Toast.LENGTH_LONG).show();
  }
  
  @Override
  protected void onLaunchPurchaseException(Throwable exception) {
    Toast.makeText(this, R.string.billing_launch_purchase_error, Toast.LENGTH_LONG).show();
  }
  
  @Override
  protected String getBatchKey() {
    return ((VideoLibraryApp)getApplication()).getBatchKey();
  }

  @Override
  protected boolean isBatchEnabled() {
    return ((VideoLibraryApp)getApplication()).isProEnabled();
  }
  
  @Override
  protected void onBatchFeatureUnlocked(String featureId, boolean bySyncer) {
    // Only the pro product id counts; other unlocked features are ignored here.
    if (getProProductId().equals(featureId)) {
      try {
        refreshProState(bySyncer);
        Log.i("batch", "onUnlockBought succeeded");
      } catch (Throwable e) {
        Log.i("batch", "onUnlockBought failed", e);
      }
    }
  }

  @Override
  protected void onBatchFeatureRestoreNeeded() {
    refreshProState(true);
  }

  @Override
  protected void onBatchConnectionError() {
    Toast.makeText(this, R.string.key_unlock_connection_error, Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onBatchKeyError() {
    Toast.makeText(this, R.string.key_unlock_key_error, Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onBatchServerError() {
    Toast.makeText(this, R.string.key_unlock_server_error, Toast.LENGTH_LONG).show();
  }

  @Override
  protected void unlockAllItems() {
    refreshProState(false);
  }

  @Override
  protected void unlockSomeItems(List unlockedProductIds) {
  }
	
	@Override
  protected void onUnlockAllItems() {
	}
	
	@Override
  protected void onUnlockSomeItems() {
	}
	
	/**
	 * Rebuilds the whole option row when the pro option's visibility changes, because addOption
	 * picks the left-edge background from the child count, and a hidden first item would leave the
	 * wrong item styled as first.
	 */
	private void updateProOption() {
	  if (proOptionView != null) {
	    final int visibility = isProOptionVisible() ? View.VISIBLE : View.GONE;
	    if (proOptionView.getVisibility() != visibility) {
	      proOptionView.setVisibility(visibility);
	      
	      if (optionsContainer != null) {
	        optionsContainer.removeAllViews();
	        // populateOptions calls back into updateProOption. This does not loop, because the
	        // visibility already matches on the nested call.
	        populateOptions();
	      }
	    }
	  }
	}
	
	private void updateProInfo() {
	  if (proInfoView != null) proInfoView.setVisibility(BatchFrameDumper.isFullVersion(this) ? View.VISIBLE : View.INVISIBLE);
	}
	
	protected final boolean isProOptionVisible() {
	  return isBillingEnabled() && !BatchFrameDumper.isFullVersion(this);
	}
	
	/**
	 * Request codes: 1234 and 1235 return a picked or recorded video, and 1236 returns from the
	 * frame chooser.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File movieFile = Util.getCopiedMovieFile(this);
		switch (requestCode) {
			// a video was chosen or recorded
			case 1234:
			case 1235: {
				// Any earlier copied file is removed before a new result may overwrite it.
				movieFile.delete();
				if (resultCode == Activity.RESULT_OK && data != null) {
					Uri videoUri = data.getData();
					String videoPath = videoUri != null ? Util.getPath(this, videoUri) : null;
					Log.i("VideoEditor", "videoUri=" + videoUri + ", videoPath=" + videoPath);
					// When the URI cannot be resolved to a file path, the content is copied into
					// the app's movie file and that file is used instead.
					if (videoPath == null) {
						try {
							copyUriToFile(videoUri, movieFile);
							videoPath = movieFile.getAbsolutePath();
						} catch (Exception e) {
							// A partly written copy is deleted so it is not mistaken for a valid
							// movie later.
							movieFile.delete();
							Log.e("VideoEditor", "movie copying has failed", e);
							Toast.makeText(this, R.string.movie_opening_error, Toast.LENGTH_LONG).show();
						}
					}

					if (videoPath != null) {
						Runnable execution = new EditorPathTask(this, videoPath);
						// The editor opens only after an interstitial is dismissed, or at once
						// when no ad is shown, so it is never hidden under the ad.
						if (adManager.showFullscreenAd(new AdDismissListener(this, execution))) {// showFullscreenAd returns true if ad is shown
							// do nothing
						} else {
							execution.run();
						}
					}
				}
				break;
			}
			// returned from the frame chooser
			case 1236:
				movieFile.delete();
				editorOpened = false;
				// The upgrade prompt appears only on odd processed-movie counts (1, 3, 5, ...), so
				// at most every other return from the chooser shows it.
				if (isProOptionVisible() && BatchFrameDumper.getProcessedMoviesCount(this) % 2 == 1 && !BatchFrameDumper.isPurchased(this)) {
					showUpgradeToFullVersionDialog(getProProductId());
					BatchFrameDumper.saveLastProVersionReminderDate(this);
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Copies the URI content in 10 KB chunks. The stream is read until read() returns 0 or less.
	 * Close errors are swallowed so the first exception thrown is the one that propagates.
	 */
	private void copyUriToFile(Uri uri, File to) throws IOException {
		byte[] buffer = new byte[10 * 1024];
		InputStream inputStream = null;
		OutputStream os = null;
		try {
			inputStream = getContentResolver().openInputStream(uri);
			os = new FileOutputStream(to);
			int read;
			while ((read = inputStream.read(buffer)) > 0)
				os.write(buffer, 0, read);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					// do nothing here
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					// do nothing here
				}
			}
		}
	}

	/**
	 * editorOpened lets onStop mark the chooser as a child activity; it is cleared when the 1236
	 * result comes back.
	 */
	final void openFrameChooser(String videoPath) {
		Intent intent = ((VideoLibraryApp) getApplication()).createFrameChooserIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("source_video_filepath", videoPath);
		launchActivityForResult(intent, 1236, true);
		editorOpened = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Runnable immersiveModeRunnable = new ImmersiveModeRunnable(this);
			getWindow().getDecorView().postDelayed(immersiveModeRunnable, 500);
			getWindow().getDecorView().postDelayed(immersiveModeRunnable, 1500);
			getWindow().getDecorView().postDelayed(immersiveModeRunnable, 2500);
			getWindow().getDecorView().postDelayed(immersiveModeRunnable, 4000);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
			// video source dialog
			case 739323:
				View layout = getLayoutInflater().inflate(R.layout.video_source_dialog, null);

				layout.findViewById(R.id.video_source_camera_layout).setOnClickListener(new CameraSourceClickListener(this));

				TextFitTextView buttonCameraText = (TextFitTextView) layout.findViewById(R.id.video_source_camera_text);
				buttonCameraText.setMaxLines(1);

				layout.findViewById(R.id.video_source_gallery_layout).setOnClickListener(new PickVideoClickListener(this));

				TextFitTextView buttonGalleryText = (TextFitTextView) layout.findViewById(R.id.video_source_gallery_text);
				buttonGalleryText.setMaxLines(1);

				AutoFitTextHelper autoFitTextHelper = new AutoFitTextHelper(50f);
				autoFitTextHelper.addTextView(buttonCameraText);
				autoFitTextHelper.addTextView(buttonGalleryText);

				// The dialog is sized from screen width. On a 1080 px wide screen that gives 712
				// px wide and 427 px high (a 0.6 ratio).
				int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.66f);
				int height = (int) (width * 0.6f);
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(layout, new ViewGroup.LayoutParams(width, height));
				break;
			// resolution info dialog
			case 739324:
				dialog = createHideableDialog(739324, getString(R.string.resolution_dialog_title), getString(R.string.resolution_dialog_message) + " " + getString(R.string.resolution_info),
						new ResolutionInfoListener(this), false);
				break;
			// unlock confirmation dialog
			case 739325:
			  dialog = new AlertDialog.Builder(this).setTitle(R.string.unlock_confirmation_dialog_title).setMessage(com.facebook.ads.R.dimen.abc_text_size_large_material).setPositiveButton(android.R.string.ok, null).create();
				break;
			default:
				dialog = super.onCreateDialog(id, args);
		}

		return dialog;
	}
	
	/**
	 * The info dialog is shown first while it is still allowed; otherwise the camera recorder
	 * starts directly.
	 */
	protected final void chooseVideoSource() {
		if (shouldShowDialog(739324)) {
			showDialog(739324);
		} else {
			launchCameraRecorder();
		}
	}
	
	/**
	 * Returns false and shows a toast when no app can handle video capture, which avoids an
	 * ActivityNotFoundException.
	 */
	protected final boolean launchCameraRecorder() {
	  boolean cameraAppFound = true;
		Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (cameraIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(cameraIntent, 1235);
		} else {
		  cameraAppFound = false;
			Toast.makeText(this, R.string.camera_app_not_found, Toast.LENGTH_LONG).show();
		}
		
		return cameraAppFound;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set and mainLayout found before super.onCreate, because the base class may
		// call applyMainBackground, which needs mainLayout.
		setContentView(R.layout.main);
  	mainLayout = (ViewGroup) findViewById(R.id.main_mainLayout);
  	super.onCreate(savedInstanceState);
  	
    startFlag = false;

    if (isBillingEnabled()) {
    	initBilling();
    }
    
    MoreAppsActivity.downloadData(getApplicationContext());
    AdsWindowActivity.downloadAdsAsync(getApplication(), null);
    
    VideoLibraryApp application = (VideoLibraryApp)getApplication();
    String publisherId = application.getPublisherId();
    adManager = new FullscreenAdManager(application.getApplicationContext(), publisherId);
    
  	VideoSourceClickListener startOnClickListener = new VideoSourceClickListener(this);
  	findViewById(R.id.main_start).setOnClickListener(startOnClickListener);
  	findViewById(R.id.main_logoArea).setOnClickListener(startOnClickListener);
    findViewById(R.id.main_gallery).setOnClickListener(new GalleryClickListener(this));
  	inflater = LayoutInflater.from(this);
  	optionsContainer = (LinearLayout) findViewById(R.id.main_options_container);
  	populateOptions();
  	
  	proInfoView = (TextView) findViewById(R.id.main_proInfo);
  	updateProInfo();

  	adContainer = (LinearLayout) findViewById(R.id.main_ad_container);
  	// No banner is created in the full version, so bannerAd stays null and every later use is
  	// guarded by a null check.
  	if (!BatchFrameDumper.isFullVersion(this)) {
  		bannerAd = new AdView(this);
  		bannerAd.setAdSize(AdSize.SMART_BANNER);
  		bannerAd.setAdUnitId(((VideoLibraryApp) getApplication()).getBannerAdUnitId());
  		adContainer.addView(bannerAd);
  		AdRequest adRequest = new AdRequest.Builder().build();
  		bannerAd.loadAd(adRequest);
  	}
  	
    // The cookies dialog is shown only on a fresh start, not on recreation after rotation.
    if (savedInstanceState == null) {
      showCookiesInfoDialogIfNecessary();
    }
    
    AsyncTaskHelper.executeAsyncTaskParallel(new PreloadTask(this), new Void[0]);
    // A recorded movie left over from an earlier session is removed.
    Util.getRecordedMovieFile(this).delete();// if any recorded movie is still present - remove it
  }
	
	@Override
	protected void onResume() {
		super.onResume();
		if (bannerAd != null) {
			bannerAd.resume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (bannerAd != null) {
			bannerAd.pause();
		}
	}
	
	private void populateOptions() {
	  if (isProOptionVisible()) {
	  	proOptionView = addOptionByResource(R.drawable.main_pro_selector, R.string.main_pro);
  	  proOptionView.setOnClickListener(new ProClickListener(this));
  	  updateProOption();
	  }

	  
	  addOptionByResource(R.drawable.main_rate_selector, R.string.main_rate).setOnClickListener(new EditorClickListener(this));
	  addOptionByResource(R.drawable.main_about_selector, R.string.main_about).setOnClickListener(new AboutClickListener(this));
	  
	  boolean mute = isMuted();
	  View muteOption = addOptionByResource(R.drawable.main_mute_selector, R.string.main_mute);
	  muteButton = muteOption.findViewById(R.id.main_option_button);
  	muteOption.setOnClickListener(new MuteClickListener(this));
  	updateMuteButton(mute);
  	
  	addOption(R.drawable.main_vvc_selector, "").setOnClickListener(new ExternalLinkClickListener(this, "market://details?id=com.mobilescreen.capture"));
  }
	
	private View addOptionByResource(int iconResId, int textResourceId) {
	  return addOption(iconResId, getString(textResourceId));
	}
	
	/**
	 * Each option gets an equal share of the row: zero width with weight 100. Only the first child
	 * gets the left-edge background and keeps its left view.
	 */
	private View addOption(int iconResId, String caption) {
	  boolean first = optionsContainer.getChildCount() == 0;
	  
	  View optionView = inflater.inflate(R.layout.main_option, null);
	  optionView.setBackgroundResource(first ? R.drawable.main_option_left : R.drawable.main_option);
	  if (!first) {
	    optionView.findViewById(R.id.main_option_left_view).setVisibility(View.GONE);
	  }
	  
	  TextView optionButton = (TextView) optionView.findViewById(R.id.main_option_button);
	  optionButton.setBackgroundResource(iconResId);
	  optionButton.setText(caption);
	  optionsContainer.addView(optionView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100f));
  	
  	return optionView;
	}
	
	/**
	 * The icon and its caption show the action the button will perform, which is why mute selects
	 * the unmute selector and caption.
	 */
	protected final void updateMuteButton(boolean mute) {
	  int iconResource = mute ? R.drawable.main_unmute_selector : R.drawable.main_mute_selector;
	  muteButton.setBackgroundResource(iconResource);
	  
	  if (muteButton instanceof TextView) {
	    int textResource = mute ? R.string.main_unmute : R.string.main_mute;
	    ((TextView)muteButton).setText(textResource);
	  }
	}
	
  protected final void showProUpgradeDialog() {
    showUpgradeToFullVersionWithUnlockDialog(getProProductId(), false, null, ((VideoLibraryApp)getApplication()).getUpgradeMessage());
  }
	
	protected final void openAboutScreen() {
	  Intent intent = new Intent(this, AboutActivity.class);
	  launchActivity(intent, true);
	}
	
	/**
	 * The EditorRateListener is attached only when the prompt does not come from the rate option;
	 * then the activity also finishes after the rating.
	 */
	final void showRatePrompt(boolean fromRateOption) {
		if (!fromRateOption) {
			setOnRateListener(new EditorRateListener(this));
		} else {
			setOnRateListener(null);
		}

		String message = getString(R.string.rate_message);
		String lowRateText = getString(R.string.rate_low);
		String hideButtonText = getString(R.string.rate_hide_button);
		String rateButtonText = getString(R.string.rate_rate_button);
		
		showRateDialog(message, lowRateText, RATING_DEFAULT_LOW_RATE_UPPER_LIMIT, RATING_DEFAULT_LOW_RATE_DELAY_MS, hideButtonText, rateButtonText, !fromRateOption);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Opening the frame chooser counts as a child activity, so the base class can tell this
		// stop apart from leaving the app.
		if (editorOpened) {
			childActivityStarted = true;
		}
		super.onStop();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// The back button shows the rate prompt only after more than 15 minutes (900 s) since
		// first run and while the hide flag is unset; otherwise it exits normally.
		if (!isHideFlagSet() && getSecondsSinceFirstAppRun() > 15 * 60) {
			showRatePrompt(false);
		} else {
			super.onBackPressed();
		}
	}

  @Override
	protected void onDestroy() {
		// Shared movie state is released only when the activity is really finishing, not when it
		// is recreated for a configuration change.
		if (isFinishing()) {
			Util.release();
		}
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		super.onDestroy();
	}
}
