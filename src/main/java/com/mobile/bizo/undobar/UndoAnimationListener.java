/*
 * Finishes the undo bar's hide animation: when it ends, the controller's current message is
 * cleared and it is marked as not showing, then the message given here, if any, is shown next.
 */
package com.mobile.bizo.undobar;

import android.view.animation.Animation;

final class UndoAnimationListener implements Animation.AnimationListener {
	
	private UndoBarController controller;
	private final UndoBarController.Message message;
	
	UndoAnimationListener(final UndoBarController controller, final UndoBarController.Message message) {
		this.controller = controller;
		this.message = message;
	}
	
	@Override
	public final void onAnimationStart(final Animation animation) {
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		UndoBarController.setCurrentMessage(controller, null);
        UndoBarController.setShowing(controller, false);
        
        // With a null message the bar simply stays hidden.
        if (message != null) {
        	controller.showMessage(message);
        }
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

}
