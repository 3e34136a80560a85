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
		// The listener and token are only read here; no callback is made.
		if (UndoBarController.getUndoListener(controller) instanceof UndoHideListener) {
			UndoBarController.getUndoListener(controller);
			Parcelable undoToken = controller.currentMessage.undoToken;
		}

		// The current message's immediate flag decides whether the hide is instant or animated.
		if (controller.currentMessage.immediate) {
			UndoBarController.hideUndoBar(controller, true);
		} else {
			UndoBarController.hideUndoBar(controller, false);
		}
	}

}
