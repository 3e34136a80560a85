package com.mobile.bizo.rating;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a feedback comment, with the mail prefix, to the maker's feedback server as a form.
 */
final class SendFeedbackDBTask extends AsyncTask<String, Void, Boolean> {
	static final String FEEDBACK_ADDRESS = "http://feedback.example/feedback/send.php";

	private final String mailPrefix;
	private final SendFeedbackDBTask$FeedbackSendCallback callback;

	SendFeedbackDBTask(Context context, String mailPrefix, SendFeedbackDBTask$FeedbackSendCallback callback) {
		this.mailPrefix = mailPrefix;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... comments) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(FEEDBACK_ADDRESS).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Each value is URL-encoded as UTF-8, so an & or = inside a comment cannot split the
			// form.
			String body = "mail_prefix=" + URLEncoder.encode(mailPrefix, "UTF-8") + "&comment=" + URLEncoder.encode(comments[0], "UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Only status 200 counts as sent.
			boolean sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			connection.disconnect();
			return sent;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		// onPostExecute runs on the UI thread, so the callback does too.
		if (callback != null) {
			callback.onFeedbackSent(sent);
		}
	}
}
