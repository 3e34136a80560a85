package com.mobile.bizo.undobar;

import android.view.View;

/**
 * Handles the undo button: tells the listener with the message's token, then hides the bar.
 * Clicks do nothing while undo is disabled.
 */
final class UndoClickListener implements View.OnClickListener {
	
	private UndoBarController controller;
	
	UndoClickListener(final UndoBarController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onClick(View v) {
		if (controller.undoEnabled) {
            if (UndoBarController.getUndoListener(controller) != null) {
            	UndoBarController.getUndoListener(controller).onUndo(controller.currentMessage.undoToken);
            }
            // Hides right away for immediate messages; otherwise the hide is animated.
            UndoBarController.hideUndoBar(controller, controller.currentMessage.immediate);
        }
	}
}
