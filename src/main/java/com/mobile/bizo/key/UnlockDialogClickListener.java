package com.mobile.bizo.key;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Redeems the promo code typed in the unlock dialog.
 */
final class UnlockDialogClickListener implements DialogInterface.OnClickListener {
	private final BatchActivity activity;
	private final EditText promoCodeEditText;
	private final boolean showDialog;
	private final UnlockListener listener;

	UnlockDialogClickListener(BatchActivity activity, EditText promoCodeEditText, boolean showDialog, UnlockListener listener) {
		this.activity = activity;
		this.promoCodeEditText = promoCodeEditText;
		this.showDialog = showDialog;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs for whichever button the listener is set on, since which is not checked. The code
		// is sent exactly as typed, without trimming.
		activity.unlockWithBatchCodeAsync(promoCodeEditText.getText().toString(), showDialog, listener);
	}
}
