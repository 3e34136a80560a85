package com.mobile.bizo.rating;

/**
 * Receives the comment typed in the feedback dialog and the stars given, if any.
 */
public interface RateActivity$FeedbackCallback {
	/**
	 * rate is null when no stars were given.
	 */
	void onFeedbackObtained(String comment, Integer rate);
}
