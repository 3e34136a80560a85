package com.mobile.bizo.undobar;

import android.os.Parcelable;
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
                Parcelable undoToken = controller.currentMessage.undoToken;
            	UndoBarController.getUndoListener(controller).onUndo(undoToken);
            }
            // Hides right away for immediate messages; otherwise the hide is animated.
            if (controller.currentMessage.immediate) {
            	UndoBarController.hideUndoBar(controller, true);
            } else {
            	UndoBarController.hideUndoBar(controller, false);
            }
        }
	}
}
