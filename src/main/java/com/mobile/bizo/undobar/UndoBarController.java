package com.mobile.bizo.undobar;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.greenapp.slowmotion.R;

import java.util.LinkedList;

/**
 * Shows messages with an undo button in a bar at the bottom of an activity, one at a time.
 */
public final class UndoBarController {

	/**
	 * One queued bar message. Its duration is in milliseconds, as passed to postDelayed.
	 */
	public static final class Message {
		public final CharSequence text;
		public final Parcelable undoToken;
		public final boolean immediate;
		public final int duration;

		public Message(CharSequence text, Parcelable undoToken, boolean immediate, int duration) {
			this.text = text;
			this.undoToken = undoToken;
			this.immediate = immediate;
			this.duration = duration;
		}
	}

	private final View barView;
	private final TextView messageView;
	private final UndoListener undoListener;
	private final Handler hideHandler = new Handler();
	private final Runnable hideRunnable = new HideRunnable(this);
	private final LinkedList<Message> waitingMessages = new LinkedList<Message>();
	/**
	 * True from showMessage until hiding ends. On the animated path it stays true through the
	 * fade-out, so messages arriving then still queue.
	 */
	private boolean showing;
	/**
	 * Cleared as soon as hiding starts, while the fade-out may still run.
	 */
	boolean undoEnabled;
	Message currentMessage;

	public UndoBarController(Activity activity, UndoListener undoListener) {
		this.undoListener = undoListener;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The bar is inflated with content as parent for its layout params, but not attached, then
		// added by hand.
		barView = LayoutInflater.from(activity).inflate(R.layout.undobar, content, false);
		content.addView(barView);
		messageView = (TextView) barView.findViewById(R.id.undobar_message);
		barView.findViewById(R.id.undobar_button).setOnClickListener(new UndoClickListener(this));
		barView.setVisibility(View.GONE);
	}

	public void showMessage(Message message) {
		if (showing) {
			// Waiting messages are shown first in, first out.
			waitingMessages.add(message);
			return;
		}
		currentMessage = message;
		showing = true;
		undoEnabled = true;
		messageView.setText(message.text);
		barView.setVisibility(View.VISIBLE);
		hideHandler.postDelayed(hideRunnable, message.duration);
	}

	private void hideUndoBar(boolean immediate) {
		// Drops a pending timeout, so it cannot hide the next message early.
		hideHandler.removeCallbacks(hideRunnable);
		undoEnabled = false;
		// The next message is taken before hiding; on the animated path it goes to
		// UndoAnimationListener, otherwise it is shown at once.
		Message next = waitingMessages.poll();
		barView.setVisibility(View.GONE);
		if (immediate) {
			currentMessage = null;
			showing = false;
			if (next != null) {
				showMessage(next);
			}
		} else {
			Animation fadeOut = AnimationUtils.loadAnimation(barView.getContext(), android.R.anim.fade_out);
			fadeOut.setAnimationListener(new UndoAnimationListener(this, next));
			barView.startAnimation(fadeOut);
		}
	}

	static UndoListener getUndoListener(UndoBarController controller) {
		return controller.undoListener;
	}

	static void hideUndoBar(UndoBarController controller, boolean immediate) {
		controller.hideUndoBar(immediate);
	}

	static void setCurrentMessage(UndoBarController controller, Message message) {
		controller.currentMessage = message;
	}

	static void setShowing(UndoBarController controller, boolean showing) {
		controller.showing = showing;
	}
}
