package com.mobile.bizo.rating;

/**
 * Told whether the feedback server accepted the comment.
 */
public interface SendFeedbackDBTask$FeedbackSendCallback {
	/**
	 * Called on the UI thread. false also covers network errors.
	 */
	void onFeedbackSent(boolean success);
}
