package com.mobile.bizo.undobar;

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
			((UndoHideListener) UndoBarController.getUndoListener(controller)).onHide(controller.currentMessage.undoToken);
		}

		// The current message's immediate flag decides whether the hide is instant or animated.
		UndoBarController.hideUndoBar(controller, controller.currentMessage.immediate);
	}

}
