/*
 * Activity layer that connects the Batch SDK's promo-code unlock and restore to the activity
 * lifecycle when a subclass supplies a key. Lifecycle callbacks forward to Batch. onStart installs
 * the unlock listener and, by default, restores earlier unlocks. Redeeming a code can show a
 * non-cancelable spinner managed through showDialog and dismissed by hideBatchVeryfingDialog. The
 * handler objects are constructed with this activity, and handleUnlockedFeatures and
 * hideBatchVeryfingDialog are package-private finals that code in this package can call.
 */
package com.mobile.bizo.key;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.batch.android.Batch;
import com.batch.android.Batch$Unlock;
import com.batch.android.BatchRestoreListener;
import com.batch.android.Config;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.greenapp.slowmotion.R;
import com.mobile.bizo.billing.BillingActivity;

import java.util.List;

public abstract class BatchActivity extends BillingActivity {

	protected static final int BATCH_VERIFYING_UNLOCK_DIALOG_ID = 1723948106;

	/**
	 * Kept from onCreateDialog; the managed-dialog mechanism reuses it on later showDialog calls.
	 */
	private ProgressDialog verifyingUnlockKeyDialog;

	/**
	 * The default key is null, so every Batch call in the lifecycle methods is skipped unless
	 * getBatchKey is overridden.
	 */
	protected boolean isBatchEnabled() {
		return getBatchKey() != null;
	}

	protected String getBatchKey() {
		return null;
	}

	protected boolean isBatchRestoreNeeded() {
		return true;
	}

	/**
	 * Default hook only shows a toast; subclasses override it to grant the feature.
	 */
	protected void onBatchFeatureUnlocked(String featureName, boolean restored) {
		showToastOnUI(getString(R.string.batch_unlock_success) + " featureName=" + featureName + ", restored=" + restored);
	}

	/**
	 * Default reaction is to run the shared restore again.
	 */
	protected void onBatchFeatureRestoreNeeded() {
		restoreBatchOffers();
	}

	protected void onBatchConnectionError() {
		showToastOnUI(getString(R.string.batch_unlock_connection_error));
	}

	protected void onBatchKeyError() {
		showToastOnUI(getString(R.string.batch_unlock_key_error));
	}

	protected void onBatchServerError() {
		showToastOnUI(getString(R.string.batch_unlock_server_error));
	}

	public String getBatchVeryfingMessage() {
		return getString(R.string.batch_veryfing);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Neither back nor an outside touch can dismiss this spinner; it goes away only through
		// dismissDialog in hideBatchVeryfingDialog.
		if (id == BATCH_VERIFYING_UNLOCK_DIALOG_ID) {
			verifyingUnlockKeyDialog = new ProgressDialog(this);
			verifyingUnlockKeyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			verifyingUnlockKeyDialog.setCanceledOnTouchOutside(false);
			verifyingUnlockKeyDialog.setCancelable(false);
			verifyingUnlockKeyDialog.setIndeterminate(true);
			verifyingUnlockKeyDialog.setMessage(getBatchVeryfingMessage());
			return verifyingUnlockKeyDialog;
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The config is set here so it is in place before onStart calls Batch.onStart.
		if (isBatchEnabled()) Batch.setConfig(new Config(getBatchKey()));
	}

	@Override
	protected void onDestroy() {
		if (isBatchEnabled()) Batch.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isBatchEnabled()) {
			// The unlock listener is installed again on every start, before Batch.onStart, and the
			// restore follows only after that.
			Batch$Unlock.setUnlockListener(new BatchUnlockHandler(this));
			Batch.onStart(this);
			if (isBatchRestoreNeeded()) {
				restoreBatchOffers();
			}
		}
	}

	@Override
	protected void onStop() {
		if (isBatchEnabled()) Batch.onStop(this);
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (isBatchEnabled()) Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	/**
	 * Calls the hook once per feature, passing its reference as the name; an empty list does
	 * nothing.
	 */
	final void handleUnlockedFeatures(List<Feature> unlockedFeatures, boolean restored) {
		for (Feature feature : unlockedFeatures) {
			onBatchFeatureUnlocked(feature.getReference(), restored);
		}
	}

	/**
	 * NETWORK_ERROR maps to the connection hook, INVALID_CODE and MISMATCH_CONDITIONS to the key
	 * hook, and any other value, null included, to the server hook.
	 */
	protected void handleBatchError(FailReason errorCode) {
		if (errorCode == FailReason.NETWORK_ERROR) {
			onBatchConnectionError();
		} else if (errorCode == FailReason.INVALID_CODE || errorCode == FailReason.MISMATCH_CONDITIONS) {
			onBatchKeyError();
		} else {
			onBatchServerError();
		}
	}

	protected void restoreBatchOffers() {
		restoreBatchOffers(restoreListener);
	}

	/**
	 * A single restore listener, created with the activity, is shared by every
	 * restoreBatchOffers() call.
	 */
	private BatchRestoreListener restoreListener = new BatchRestoreHandler(this);

	private void restoreBatchOffers(BatchRestoreListener listener) {
		Batch$Unlock.restore(listener);
	}

	public void unlockWithBatchCodeAsync(String promocode, boolean showDialog, UnlockListener listener) {
		// The spinner is shown before redemption starts, and the same flag is passed to
		// BatchCodeHandler along with the listener.
		if (showDialog) showDialog(BATCH_VERIFYING_UNLOCK_DIALOG_ID);
		Batch$Unlock.redeemCode(promocode, new BatchCodeHandler(this, listener, showDialog));
	}

	public synchronized void showBatchUnlockDialog(boolean showDialog, UnlockListener listener) {
		// A fresh EditText and dialog are built on each call; the unlock button's listener
		// receives the field, the flag and the UnlockListener.
		EditText promoCodeEditText = new EditText(BatchActivity.this);
		new AlertDialog.Builder(BatchActivity.this).setTitle(R.string.batch_unlock_title).setMessage(R.string.batch_unlock_message)
				.setView(promoCodeEditText).setPositiveButton(R.string.batch_unlock_unlock_button,
						new UnlockDialogClickListener(this, promoCodeEditText, showDialog, listener))
				.setNegativeButton(R.string.batch_unlock_cancel_button, null).create().show();
	}

	final void hideBatchVeryfingDialog() {
		// dismissDialog throws if this id was never shown through showDialog; the exception is
		// swallowed, so the call has no effect in that case.
		try {
			dismissDialog(BATCH_VERIFYING_UNLOCK_DIALOG_ID);
		} catch (Throwable t) {
		}
	}
}
