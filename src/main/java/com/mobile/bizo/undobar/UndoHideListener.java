package com.mobile.bizo.undobar;

import android.os.Parcelable;

/**
 * An undo listener that is also told when the bar hides on its timeout.
 */
public interface UndoHideListener extends UndoListener {

	/**
	 * Gets the token of the message whose bar hid.
	 */
	void onHide(Parcelable token);
}
