/*
 * Hosts a managed rating dialog and the follow-up flows for low ratings, and leaves the decision
 * of when to show it to subclasses. Each show overload funnels into showRateAndOtherDialog, which
 * stores its texts, limit, delay, finish flag and at most one of a feedback callback or contact
 * info in fields, then calls showDialog. onCreateDialog builds the RateDialog with button handlers
 * that read those fields, and onPrepareDialog applies the texts. A rating at or under the limit
 * leads to a feedback dialog, a contact dialog or a toast, in that priority; a higher one opens
 * the market page. A private preferences file records the first run time, the don't-show flag and
 * whether the dialog was ever shown.
 */
package com.mobile.bizo.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.greenapp.slowmotion.R;

public abstract class RateActivity extends FragmentActivity {

	public static final String RATING_DEFAULT_TEXT = "Please rate this application. Thank you!";
	public static final String RATING_DEFAULT_LOW_RATE_TEXT = "Thank you!";
	public static final int RATING_DEFAULT_LOW_RATE_UPPER_LIMIT = 3;
	public static final int RATING_DEFAULT_LOW_RATE_DELAY_MS = 2000;
	public static final String RATING_DEFAULT_DONT_SHOW_TEXT = "Don't show it again";
	public static final String RATING_DEFAULT_RATE_BUTTON_TEXT = "Rate";

	/**
	 * Request code for the mail intent that showContactDialog starts. When finishActivity is set,
	 * onActivityResult finishes the activity for this code whatever the result code is.
	 */
	public static final int RATE_CONTACT_REQUEST_CODE = 1913;

	private static final String RATING_PREFERENCES = "rating_preferences";
	private static final String RATING_HIDE_KEY = "rating_hide";
	private static final String RATING_EVER_SHOWN_KEY = "rating_ever_shown";
	/**
	 * Stored as epoch milliseconds; an absent value reads as -1, which setRateFirstRunTime treats
	 * as not yet recorded.
	 */
	private static final String RATING_FIRST_RUN_TIME_KEY = "rating_first_run_time";

	public static final int RATE_DIALOG_ID = 1723948103;

	/**
	 * Assigned in onCreateDialog and onPrepareDialog and cleared by the two button handlers, but
	 * not on cancel.
	 */
	RateDialog rateDialog;

	/**
	 * Every showRateAndOtherDialog call overwrites these fields before the dialog is shown, and
	 * the dialog's handlers read them at click time, so the latest call's settings apply.
	 */
	OnRateListener ratingListener = null;
	private String text = RATING_DEFAULT_TEXT;
	int lowRateLimit = RATING_DEFAULT_LOW_RATE_UPPER_LIMIT;
	String lowRateText = RATING_DEFAULT_LOW_RATE_TEXT;
	boolean finishActivity = true;
	private int lowRateDelayMs = RATING_DEFAULT_LOW_RATE_DELAY_MS;
	private String dontShowText = RATING_DEFAULT_DONT_SHOW_TEXT;
	private String rateButtonText = RATING_DEFAULT_RATE_BUTTON_TEXT;
	RateActivity$FeedbackCallback feedbackCallback;
	RateActivity$LowRateDialogInfo contactDialogInfo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RATE_CONTACT_REQUEST_CODE) {
			if (finishActivity) {
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncTaskNoClassDefFoundWorkaround();

		// Stores the time only when none exists, so getSecondsSinceFirstAppRun counts from the
		// first onCreate of any activity sharing these preferences.
		setRateFirstRunTime();
	}

	private void asyncTaskNoClassDefFoundWorkaround() {
		try {
			// Class.forName loads and initializes AsyncTask on the thread running onCreate; any
			// Throwable, NoClassDefFoundError included, is swallowed so onCreate continues.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Adds a fixed entry so the saved bundle is never empty; the null check guards the put.
		if (outState != null) {
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		if (id == RATE_DIALOG_ID) {
			rateDialog = new RateDialog(this);
			// The placeholder label is replaced with rateButtonText in onPrepareDialog before the
			// dialog appears.
			rateDialog.setButton(AlertDialog.BUTTON_POSITIVE, " ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The limit and the bar's rating are both in stars: with the default limit of 3,
					// one to three stars take the low branch and four or five the high one.
					float lowerLimit = lowRateLimit;
					// Read here because rateDialog is nulled on the next line and the rating bar
					// belongs to that dialog.
					float rating = rateDialog.getRatingBar().getRating();

					rateDialog = null;

					// Cleared when a follow-up dialog takes over, because that dialog then
					// finishes the activity itself according to finishActivity.
					boolean finishAfter = true;

					// A listener that returns true from showCustomDialog skips both branches and
					// onRated; only the final finish step still runs.
					if ((ratingListener == null) || !ratingListener.showCustomDialog()) {
						if (rating <= lowerLimit) {
							if (feedbackCallback != null) {
								finishAfter = false;
								// The float rating is rounded for the callback, e.g. 2.5 becomes 3
								// and 2.4 becomes 2.
								showRateFeedbackDialog(Math.round(rating), finishActivity);
							} else if (contactDialogInfo != null) {
								finishAfter = false;
								showContactDialog(contactDialogInfo, finishActivity);
							} else {
								Toast.makeText(RateActivity.this, lowRateText, Toast.LENGTH_SHORT).show();
								// Finishes after a delay so the toast stays visible, when
								// finishActivity is set.
								if (finishActivity) {
									scheduleActivityFinishing(lowRateDelayMs);
								}
							}
						} else {
							// Above the limit, finishAfter stays true, so the activity finishes
							// right after the market page opens when finishActivity is set.
							RatingUtil.openMarketPage(RateActivity.this);
						}

						if (ratingListener != null) {
							// Reached for every rating that went through the built-in handling,
							// low or high, after any follow-up dialog has been shown.
							ratingListener.onRated(rating);
						}
					}

					if (finishAfter && finishActivity) {
						finish();
					}
				}
			});

			rateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, " ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Persists the don't-show choice for isHideFlagSet. showRateAndOtherDialog
					// does not check it, so whether to show the dialog again is left to callers.
					setRateDialogHideFlag(true);
					rateDialog = null;

					if (ratingListener != null) {
						ratingListener.onDontShowRate();
					}

					if (finishActivity) {
						finish();
					}
				}
			});

			// Cancelling stores no flag and tells no listener; it only finishes when
			// finishActivity is set.
			rateDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (finishActivity) {
						finish();
					}
				}
			});

			dialog = rateDialog;
		} else {
			// Any other id is left to the base Activity.
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == RATE_DIALOG_ID) {
			// The managed dialog is kept between shows, so the field follows the one handed in.
			rateDialog = (RateDialog) dialog;
			// Texts are applied on every show rather than once at creation, so a later call with
			// different strings updates the reused dialog.
			rateDialog.getMessageTextView().setText(text);
			rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(rateButtonText);
			rateDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(dontShowText);
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Uses lowRateText as the thank-you toast and the stored feedbackCallback, which the positive
	 * handler has already checked is non-null.
	 */
	protected void showRateFeedbackDialog(int rating, final boolean finishOnDismiss) {
		showFeedbackDialog(rating, feedbackCallback, getString(R.string.feedback_title), getString(R.string.feedback_rate_hint),
				getString(R.string.feedback_confirm), lowRateText, finishOnDismiss);
	}

	/**
	 * feedbackCallback must be non-null because confirm calls it without a check. Confirm passes
	 * the typed text, possibly empty, and the rating, then shows toastText. Both buttons and a
	 * back press dismiss the dialog, and the dismiss listener then finishes the activity when
	 * finishOnDismiss is set.
	 */
	public void showFeedbackDialog(final int rating, final RateActivity$FeedbackCallback feedbackCallback, String title, String hint, String confirmText,
			final String toastText, final boolean finishOnDismiss) {
		final EditText editText = new EditText(this);
		editText.setMinLines(4);
		editText.setHint(hint);

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(editText)
				.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String comment = editText.getText().toString();

						feedbackCallback.onFeedbackObtained(comment, rating);

						Toast.makeText(RateActivity.this, toastText, Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(android.R.string.cancel, null).create();

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (finishOnDismiss) {
					finish();
				}
			}
		});

		dialog.show();
	}

	/**
	 * The contact button opens a mail composer through ACTION_SENDTO with the subject. When an app
	 * handles it, finishing waits for onActivityResult; otherwise the activity finishes at once if
	 * finishOnDismiss is set. Cancel and back finish under the same flag.
	 */
	protected void showContactDialog(final RateActivity$LowRateDialogInfo contactDialogInfo, final boolean finishOnDismiss) {
		new AlertDialog.Builder(this).setTitle(contactDialogInfo.titleResId).setMessage(contactDialogInfo.messageResId)
				.setPositiveButton(contactDialogInfo.contactButtonResId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The address is appended to mailto: as given, without encoding.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contactDialogInfo.mailAddress));
						intent.putExtra(Intent.EXTRA_SUBJECT, contactDialogInfo.mailSubject);
						// Checked first because startActivityForResult throws when no activity
						// matches the intent.
						if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
							startActivityForResult(intent, RATE_CONTACT_REQUEST_CODE);
						} else if (finishOnDismiss) {
							finish();
						}
					}
				})
				.setNegativeButton(contactDialogInfo.cancelButtonResId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finishOnDismiss) {
							finish();
						}
					}
				}).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (finishOnDismiss) {
							finish();
						}
					}
				}).create().show();

	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, such as the main thread. finish then runs delayMs milliseconds later.
	 */
	protected void scheduleActivityFinishing(int delayMs) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, delayMs);
	}

	public void setRateDialogHideFlag(boolean hide) {
		SharedPreferences preferences = getSharedPreferences(RATING_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(RATING_HIDE_KEY, hide);
		// commit writes synchronously, so the flag is on disk before the handler goes on.
		editor.commit();
	}

	/**
	 * Returns false until the don't-show button has stored the flag.
	 */
	public boolean isHideFlagSet() {
		SharedPreferences preferences = getSharedPreferences(RATING_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(RATING_HIDE_KEY, false);
	}

	/**
	 * The flag is set by showRateAndOtherDialog as soon as the dialog is requested, not when the
	 * user answers.
	 */
	public boolean isRateDialogEverShown() {
		SharedPreferences preferences = getSharedPreferences(RATING_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(RATING_EVER_SHOWN_KEY, false);
	}

	private void setRateDialogEverShownFlag() {
		SharedPreferences preferences = getSharedPreferences(RATING_PREFERENCES, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(RATING_EVER_SHOWN_KEY, true);
		editor.commit();
	}

	private long getRateFirstRunTime() {
		SharedPreferences preferences = getSharedPreferences(RATING_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getLong(RATING_FIRST_RUN_TIME_KEY, -1);
	}

	private boolean setRateFirstRunTime() {
		boolean set = false;

		// Writes only when no time is stored, so later onCreate calls keep the first value; the
		// return value tells whether it wrote.
		if (getRateFirstRunTime() < 0) {
			SharedPreferences preferences = getSharedPreferences(RATING_PREFERENCES, Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putLong(RATING_FIRST_RUN_TIME_KEY, System.currentTimeMillis());
			editor.commit();
			set = true;
		}

		return set;
	}

	/**
	 * Integer division truncates: a stored 1,000,000 ms and a current 1,090,500 ms give 90
	 * seconds. Before any time is stored, the -1 default makes this the current time plus one
	 * millisecond, in seconds.
	 */
	public long getSecondsSinceFirstAppRun() {
		return ((System.currentTimeMillis() - getRateFirstRunTime()) / 1000);
	}

	public void setOnRateListener(OnRateListener listener) {
		this.ratingListener = listener;
	}

	public RateActivity$FeedbackCallback createRateFeedbackAnalyticsCallback(final Tracker tracker) {
		return createFeedbackAnalyticsCallback(tracker, "Rating");
	}

	/**
	 * Sends one analytics event per feedback: category Feedback, the given action, the comment as
	 * label and the rating as value, or 0 when the rating is null.
	 */
	public RateActivity$FeedbackCallback createFeedbackAnalyticsCallback(final Tracker tracker, final String action) {
		return new RateActivity$FeedbackCallback() {
			@Override
			public void onFeedbackObtained(String comment, Integer rate) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Feedback").setAction(action).setLabel(comment).setValue(rate != null ? rate.intValue() : 0L).build());
			}
		};
	}

	/**
	 * Prefixes the rating when one is given: rating 2 with the comment Too slow becomes Rate: 2
	 * stars. followed by a newline and Too slow. A null or empty comment gives just Rate: 2
	 * stars., and with a null rating the comment is sent unchanged. Each feedback starts a new
	 * SendFeedbackDBTask with the mail prefix and callback.
	 */
	public RateActivity$FeedbackCallback createFeedbackDatabaseCallback(final String mailPrefix, final SendFeedbackDBTask$FeedbackSendCallback callback) {
		return new RateActivity$FeedbackCallback() {
			@Override
			public void onFeedbackObtained(String comment, Integer rate) {
				if (rate != null) {
					comment = "Rate: " + rate + " stars." + (comment != null && !comment.isEmpty() ? "\n" + comment : "");
				}
				new SendFeedbackDBTask(RateActivity.this, mailPrefix, callback).execute(comment);
			}
		};
	}

	/**
	 * The public overloads fill in defaults and differ only in the low-rating follow-up they set:
	 * none, a feedback callback or contact info.
	 */
	public void showRateDialog(boolean forceFinishActivity) {
		showRateDialog(RATING_DEFAULT_TEXT, RATING_DEFAULT_LOW_RATE_TEXT, RATING_DEFAULT_LOW_RATE_UPPER_LIMIT, RATING_DEFAULT_LOW_RATE_DELAY_MS,
				RATING_DEFAULT_DONT_SHOW_TEXT, RATING_DEFAULT_RATE_BUTTON_TEXT, forceFinishActivity);
	}

	public void showRateDialog(String text, String lowRateToastText, int lowRateUpperLimit, boolean forceFinishActivity) {
		showRateDialog(text, lowRateToastText, lowRateUpperLimit, RATING_DEFAULT_LOW_RATE_DELAY_MS, RATING_DEFAULT_DONT_SHOW_TEXT,
				RATING_DEFAULT_RATE_BUTTON_TEXT, forceFinishActivity);
	}

	public void showRateDialog(String text, String lowRateToastText, int lowRateUpperLimit, int lowRateDelayMs, String dontShowText,
			String rateButtonText, boolean forceFinishActivity) {
		showRateAndFeedbackDialog(text, lowRateToastText, lowRateUpperLimit, lowRateDelayMs, dontShowText, rateButtonText, forceFinishActivity,
				null);
	}

	public void showRateAndFeedbackDialog(boolean forceFinishActivity, RateActivity$FeedbackCallback feedbackCallback) {
		showRateAndFeedbackDialog(RATING_DEFAULT_TEXT, RATING_DEFAULT_LOW_RATE_TEXT, RATING_DEFAULT_LOW_RATE_UPPER_LIMIT,
				RATING_DEFAULT_LOW_RATE_DELAY_MS, RATING_DEFAULT_DONT_SHOW_TEXT, RATING_DEFAULT_RATE_BUTTON_TEXT, forceFinishActivity,
				feedbackCallback);
	}

	public void showRateAndFeedbackDialog(String text, String lowRateToastText, int lowRateUpperLimit, int lowRateDelayMs, String dontShowText,
			String rateButtonText, boolean forceFinishActivity, RateActivity$FeedbackCallback callback) {
		showRateAndOtherDialog(text, lowRateToastText, lowRateUpperLimit, lowRateDelayMs, dontShowText, rateButtonText, forceFinishActivity,
				callback, null);
	}

	public void showRateAndContactDialog(boolean forceFinishActivity, RateActivity$LowRateDialogInfo contactDialogInfo) {
		showRateAndContactDialog(RATING_DEFAULT_TEXT, RATING_DEFAULT_LOW_RATE_TEXT, RATING_DEFAULT_LOW_RATE_UPPER_LIMIT,
				RATING_DEFAULT_LOW_RATE_DELAY_MS, RATING_DEFAULT_DONT_SHOW_TEXT, RATING_DEFAULT_RATE_BUTTON_TEXT, forceFinishActivity,
				contactDialogInfo);
	}

	public void showRateAndContactDialog(String text, String lowRateToastText, int lowRateUpperLimit, int lowRateDelayMs, String dontShowText,
			String rateButtonText, boolean forceFinishActivity, RateActivity$LowRateDialogInfo contactDialogInfo) {
		showRateAndOtherDialog(text, lowRateToastText, lowRateUpperLimit, lowRateDelayMs, dontShowText, rateButtonText, forceFinishActivity, null,
				contactDialogInfo);
	}

	/**
	 * Every field is replaced, so settings from an earlier call don't linger. The positive handler
	 * prefers the feedback callback, but the public overloads pass only one follow-up.
	 */
	private void showRateAndOtherDialog(String text, String lowRateToastText, int lowRateUpperLimit, int lowRateDelayMs, String dontShowText,
			String rateButtonText, boolean forceFinishActivity, RateActivity$FeedbackCallback feedbackCallback, RateActivity$LowRateDialogInfo contactDialogInfo) {
		this.text = text;
		this.lowRateText = lowRateToastText;
		this.lowRateLimit = lowRateUpperLimit;
		this.lowRateDelayMs = lowRateDelayMs;
		this.dontShowText = dontShowText;
		this.rateButtonText = rateButtonText;
		this.finishActivity = forceFinishActivity;
		this.feedbackCallback = feedbackCallback;
		this.contactDialogInfo = contactDialogInfo;

		// For a managed dialog, showDialog calls onCreateDialog only the first time for this id
		// and onPrepareDialog on every show.
		showDialog(RATE_DIALOG_ID);

		setRateDialogEverShownFlag();
	}

}
