package com.mobile.bizo.undobar;

import android.os.Parcelable;

/**
 * Told when the user presses undo, with the token of the message shown.
 */
public interface UndoListener {

	/**
	 * Gets the token the shown message was made with; it may be null.
	 */
	void onUndo(Parcelable token);
}
