package com.mobile.bizo.key;

import android.widget.Toast;

import com.greenapp.slowmotion.R;
import com.mobile.bizo.videolibrary.BaseActivity;

import java.util.List;

/**
 * Base of the unlockable screens: reports failed unlocks and declares the unlock hooks.
 */
public abstract class KeyActivity extends BaseActivity {

	protected abstract void unlockAllItems();

	protected abstract void unlockSomeItems(List unlockedProductIds);

	protected abstract void onUnlockAllItems();

	protected abstract void onUnlockSomeItems();

	/**
	 * Shows the message for a failed unlock; returns false when the result is no error.
	 */
	protected boolean handleUnlockError(KeyModuleTask$KeyModuleResult result) {
		// Both null and OK count as no error, so nothing is shown.
		if (result == null || result == KeyModuleTask$KeyModuleResult.OK) return false;
		int message;
		if (result == KeyModuleTask$KeyModuleResult.CONNECTION_ERROR) {
			message = R.string.key_unlock_connection_error;
		} else if (result == KeyModuleTask$KeyModuleResult.KEY_ERROR) {
			message = R.string.key_unlock_key_error;
		} else {
			message = R.string.key_unlock_server_error;
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		return true;
	}
}
