/*
 * Forwards a compound button's checked change to BaseActivity.selectItem for a fixed dialog id,
 * passing the inverse of the new checked state.
 */
package com.mobile.bizo.videolibrary;

import android.widget.CompoundButton;

final class CheckedChangeListener implements
	CompoundButton.OnCheckedChangeListener {
		CheckedChangeListener(BaseActivity activity, int dialogId) {
			this.activity = activity;
			this.dialogId = dialogId;
		}

		private BaseActivity activity;
		private final int dialogId;

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			activity.selectItem(dialogId, !isChecked);
		}
	}
