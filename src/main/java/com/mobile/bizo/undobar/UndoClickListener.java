package com.mobile.bizo.undobar;

import android.os.Parcelable;
import android.view.View;

/**
 * Handles the undo button. Clicks do nothing while undo is disabled.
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
            	UndoBarController.getUndoListener(controller);
                Parcelable undoToken = controller.currentMessage.undoToken;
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
