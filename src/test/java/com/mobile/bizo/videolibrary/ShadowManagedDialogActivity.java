package com.mobile.bizo.videolibrary;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Runs Activity's real managed-dialog code, so that onCreateDialog(int, Bundle) and
 * onPrepareDialog(int, Dialog, Bundle) are called as on a device.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// @Direct calls Activity's own method and bypasses this shadow, so there is no recursion
		// back into it.
		return reflector(ManagedDialogs.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void showDialog(int id) {
		// Passes null args, as the one-argument form on a device does.
		showDialog(id, null);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ManagedDialogs.class, activity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ManagedDialogs.class, activity).removeDialog(id);
	}

	/**
	 * Reflector view of the real Activity methods that this shadow replaces.
	 */
	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
