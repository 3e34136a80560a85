package com.mobile.bizo.videolibrary;

import android.widget.CompoundButton;

final class CheckedChangeListener implements
	CompoundButton.OnCheckedChangeListener {
		CheckedChangeListener(BaseActivity a, int p) {
			this.activity = a;
			this.position = p;
		}

		private BaseActivity activity;
		private final int position;

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Passes the inverse of the checked state to selectItem.
			activity.selectItem(position, !isChecked);
		}
	}
