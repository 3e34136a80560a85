package com.mobile.bizo.undobar;

import android.os.Parcelable;

/**
 * Hides the undo bar once its display time has run out.
 */
final class HideRunnable implements Runnable {

	private UndoBarController controller;

	HideRunnable(UndoBarController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		// An UndoHideListener is told that the message timed out, with its token.
		if (UndoBarController.getUndoListener(controller) instanceof UndoHideListener) {
			Parcelable undoToken = controller.currentMessage.undoToken;
			((UndoHideListener) UndoBarController.getUndoListener(controller)).onHide(undoToken);
		}

		// The current message's immediate flag decides whether the hide is instant or animated.
		if (controller.currentMessage.immediate) {
			UndoBarController.hideUndoBar(controller, true);
		} else {
			UndoBarController.hideUndoBar(controller, false);
		}
	}

}
