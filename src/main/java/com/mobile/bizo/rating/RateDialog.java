/*
 * Builds the rating dialog's content from the rate_dialog layout and keeps its message view and
 * rating bar for RateActivity to fill and read. onCreate sets the inflated layout as the dialog's
 * view and removes the title before calling super.onCreate. Both getters return null until
 * onCreate has run.
 */
package com.mobile.bizo.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.greenapp.slowmotion.R;

public class RateDialog extends AlertDialog {
	private RatingBar ratingBar;
	private TextView messageTextView;

	protected RateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.rate_dialog, null);

		messageTextView = (TextView) layout.findViewById(R.id.rate_text);
		ratingBar = (RatingBar) layout.findViewById(R.id.rate_rating);

		setView(layout);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	public TextView getMessageTextView() {
		return messageTextView;
	}

	public RatingBar getRatingBar() {
		return ratingBar;
	}
}
