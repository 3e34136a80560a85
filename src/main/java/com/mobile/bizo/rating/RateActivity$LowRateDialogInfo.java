/*
 * Holds the fixed settings for the low-rating contact dialog: string resource ids for its title,
 * message and two buttons, plus the mail address and subject that RateActivity.showContactDialog
 * puts into a mailto intent. The two-argument constructor fills the four ids with the app's
 * rate_contact strings and the platform cancel string.
 */
package com.mobile.bizo.rating;

import com.greenapp.slowmotion.R;

public class RateActivity$LowRateDialogInfo {
	public final int titleResId;
	public final int messageResId;
	public final int contactButtonResId;
	public final int cancelButtonResId;
	public final String mailAddress;
	public final String mailSubject;

	public RateActivity$LowRateDialogInfo(String mailAddress, String mailSubject) {
		this(R.string.rate_contact_title, R.string.rate_contact_message, R.string.rate_contact_contact, android.R.string.cancel, mailAddress, mailSubject);
	}

	public RateActivity$LowRateDialogInfo(int titleResId, int messageResId, int contactButtonResId, int cancelButtonResId, String mailAddress, String mailSubject) {
		this.titleResId = titleResId;
		this.messageResId = messageResId;
		this.contactButtonResId = contactButtonResId;
		this.cancelButtonResId = cancelButtonResId;
		this.mailAddress = mailAddress;
		this.mailSubject = mailSubject;
	}
}
