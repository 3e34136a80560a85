/*
 * Static helpers that build ACTION_SEND intents sharing a PNG image plus text, each pinned to a
 * specific app package. If that app is not installed, the intent falls back to an alternative
 * package. If nothing can handle the result, the builder returns null. getShareOptions turns the
 * builders into a fixed, ordered list of available targets with icons, and getOtherShareOption
 * offers a catch-all entry.
 */
package com.mobile.bizo.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.greenapp.slowmotion.R;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    public static final String MIME_IMAGE_TYPE = "image/png";

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private ShareHelper() {}

    public static boolean canResolveActivity(Context context, Intent intent) {
        // A null intent yields false; otherwise the PackageManager decides whether any activity
        // can handle it.
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    private static Intent getShareIntent(Context context, Uri imageUri, boolean addEmptyEmailExtra, String subject,
            String message, String targetPackage, String alternativeTargetPackage) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(MIME_IMAGE_TYPE);

        // Only some targets get an empty EXTRA_EMAIL, selected by each caller's flag.
        if (addEmptyEmailExtra) shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
        if (subject != null) shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // A null message becomes empty text, so EXTRA_TEXT is always present.
        if (message == null) message = "";
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the target isn't installed, which
            // switches the pin to the alternative package.
            pm.getPackageInfo(targetPackage, 0);
            shareIntent.setPackage(targetPackage);
        } catch (PackageManager.NameNotFoundException e) {
            shareIntent.setPackage(alternativeTargetPackage);
        }

        // A pinned package with no matching activity makes the builder return null, so every
        // getShareTo method can return null.
        if (!canResolveActivity(context, shareIntent)) return null;

        return shareIntent;
    }

    public static final String PACKAGE_BLUETOOTH_APP = "com.android.bluetooth";

    public static Intent getShareToBluetooth(Context context, Uri imageUri, String message) {
        return getShareIntent(context, imageUri, false, null, message, PACKAGE_BLUETOOTH_APP, "");
    }

    public static final String PACKAGE_GOOGLE_GMAIL_APP = "com.google.android.gm";

    public static final String PACKAGE_MAIL_APP = "com.android.mail";

    /**
     * Sets an empty EXTRA_EMAIL and the subject, preferring PACKAGE_GOOGLE_GMAIL_APP and falling
     * back to PACKAGE_MAIL_APP.
     */
    public static Intent getShareToEmail(Context context, Uri imageUri, String subject, String message) {
        return getShareIntent(context, imageUri, true, subject, message, PACKAGE_GOOGLE_GMAIL_APP, PACKAGE_MAIL_APP);
    }

    public static final String PACKAGE_FACEBOOK_APP = "com.facebook.katana";

    public static Intent getShareToFacebook(Context context, Uri imageUri, String subject, String message) {
        return getShareIntent(context, imageUri, false, subject, message, PACKAGE_FACEBOOK_APP, "");
    }

    public static final String PACKAGE_GOOGLE_PLUS_APP = "com.google.android.apps.plus";

    public static Intent getShareToGooglePlus(Context context, Uri imageUri, String message) {
        return getShareIntent(context, imageUri, true, null, message, PACKAGE_GOOGLE_PLUS_APP, "");
    }

    public static final String PACKAGE_INSTAGRAM_APP = "com.instagram.android";

    public static Intent getShareToInstagram(Context context, Uri imageUri, String subject, String message) {
        return getShareIntent(context, imageUri, true, subject, message, PACKAGE_INSTAGRAM_APP, "");
    }

    public static final String PACKAGE_MMS_APP = "com.android.mms";

    public static final String PACKAGE_GOOGLE_TALK_APP = "com.google.android.talk";

    /**
     * Falls back to PACKAGE_GOOGLE_TALK_APP when PACKAGE_MMS_APP is not installed.
     */
    public static Intent getShareToMMS(Context context, Uri imageUri, String message) {
        return getShareIntent(context, imageUri, true, null, message, PACKAGE_MMS_APP, PACKAGE_GOOGLE_TALK_APP);
    }

    // OPTIONS

    /**
     * Returns list of available share options - most common apps with special icons.
     */
    public static List getShareOptions(Context context, Uri imageUri, String subject, String message) {
        // Raw list of ShareHelper$ShareOption in a fixed order; targets that don't resolve are
        // skipped. For example, if only the email builder resolves, the list holds one entry.
        ArrayList options = new ArrayList();

        addShareToListIfAvailable(options, getShareToInstagram(context, imageUri, subject, message),
                R.drawable.share_instagram_selector);
        addShareToListIfAvailable(options, getShareToFacebook(context, imageUri, subject, message),
                R.drawable.share_fb_selector);
        addShareToListIfAvailable(options, getShareToGooglePlus(context, imageUri, message),
                R.drawable.share_gplus_selector);
        addShareToListIfAvailable(options, getShareToEmail(context, imageUri, subject, message),
                R.drawable.share_email_selector);
        addShareToListIfAvailable(options, getShareToMMS(context, imageUri, message),
                R.drawable.share_mms_selector);
        return options;
    }

    /**
     * Adds only non-null intents; getShareOptions ignores the returned flag.
     */
    private static boolean addShareToListIfAvailable(List dest, Intent activityIntent, int shareIconId) {
        if (activityIntent != null) {
            dest.add(new ShareHelper$ShareOption(activityIntent, shareIconId));
            return true;
        } else {
            return false;
        }
    }

    public static ShareHelper$ShareOption getOtherShareOption(Context context, Uri imageUri, String subject,
            String message) {
        // Unlike getShareOptions, this result is not filtered, so the wrapped intent can be null
        // when getShareIntent finds no handler.
        return new ShareHelper$ShareOption(getShareIntent(context, imageUri, true, subject, message, null, null), R.drawable.share_other_selector);
    }
}
