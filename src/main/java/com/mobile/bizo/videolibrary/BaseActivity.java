package com.mobile.bizo.videolibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.common.LoggerSP;
import com.mobile.bizo.rating.RateActivity;

/**
 * Base of the app's screens: background hook, logger, dialogs with a "don't show again" box,
 * child-screen launching and the background music of the screens that play it.
 */
public abstract class BaseActivity extends RateActivity {
	/**
	 * Set by launchActivity and reset in onStart. While true, onStop leaves the music playing.
	 */
	protected boolean childActivityStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyBackground();
	}

	protected void applyBackground() {
	}

	public final LoggerSP getLogger() {
		return ((VideoLibraryApp) getApplication()).getLogger();
	}

	protected boolean playsMusic() {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared on return, so a later plain stop pauses the music again.
		childActivityStarted = false;
		if (playsMusic()) {
			Util.play(this);
		}
	}

	/**
	 * The music goes on while a child screen runs or while this screen closes back to its parent.
	 */
	@Override
	protected void onStop() {
		if (playsMusic() && !childActivityStarted && !isFinishing()) {
			Util.pause();
		}
		super.onStop();
	}

	/**
	 * Subclasses return false to swallow the back button.
	 */
	protected boolean canNavigateBack() {
		return true;
	}

	@Override
	public void onBackPressed() {
		if (canNavigateBack()) {
			super.onBackPressed();
		}
	}

	protected final void launchActivity(Intent intent, boolean child) {
		// The flag is set before starting, because this screen's onStop follows the launch.
		childActivityStarted = child;
		startActivity(intent);
	}

	protected final void launchActivityForResult(Intent intent, int requestCode, boolean child) {
		childActivityStarted = child;
		startActivityForResult(intent, requestCode);
	}

	private SharedPreferences getDialogPreferences() {
		// A preferences file of its own, apart from "appPreferences".
		return getSharedPreferences("dialogPreferences", Context.MODE_PRIVATE);
	}

	final void selectItem(int dialogId, boolean show) {
		// Keys are "show" + id, so each dialog id needs its own number.
		getDialogPreferences().edit().putBoolean("show" + dialogId, show).apply();
	}

	protected final boolean shouldShowDialog(int dialogId) {
		// A dialog never hidden defaults to shown.
		return getDialogPreferences().getBoolean("show" + dialogId, true);
	}

	protected final boolean shouldShowWarningDialog(int dialogId) {
		// Warning dialogs share the hideable dialogs' keys and behavior.
		return shouldShowDialog(dialogId);
	}

	/**
	 * A dialog with a "don't show again" box; once it is ticked, shouldShowDialog(id) is false.
	 */
	protected final Dialog createHideableDialog(int id, String title, String message, DialogInterface.OnClickListener okListener,
			boolean cancelButton) {
		CheckBox dontShowAgain = new CheckBox(this);
		dontShowAgain.setText(R.string.dont_show_again);
		dontShowAgain.setOnCheckedChangeListener(new CheckedChangeListener(this, id));
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setView(dontShowAgain)
				.setPositiveButton(android.R.string.ok, okListener);
		if (cancelButton) {
			// A null listener means cancel only dismisses the dialog.
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		return builder.create();
	}

	protected final Dialog createWarningDialog(int id, String title, String message, DialogInterface.OnClickListener okListener,
			boolean cancelButton) {
		return createHideableDialog(id, title, message, okListener, cancelButton);
	}
}
