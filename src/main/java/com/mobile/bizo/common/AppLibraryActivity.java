/*
 * Activity layer that adds an upgrade-to-full-version dialog and a cookie-consent dialog on top of
 * the promo-code and billing layers. The upgrade dialog's positive button calls purchaseItem. Its
 * optional neutral button either unlocks the feature directly or opens the promo-code dialog.
 * Consent is stored as one boolean in private SharedPreferences, and it is required when the
 * telephony country is unknown or is in EU_COUNTRIES. handleUnlockError gives priority to a stored
 * promo-code failure and clears it after reporting it once.
 */
package com.mobile.bizo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.batch.android.FailReason;
import com.facebook.ads.R;
import com.mobile.bizo.key.BatchActivity;
import com.mobile.bizo.key.KeyModuleTask$KeyModuleResult;
import com.mobile.bizo.key.UnlockListener;
import com.mobile.bizo.key.UnlockSource;

import java.util.Arrays;
import java.util.Locale;

public abstract class AppLibraryActivity extends BatchActivity {
    /**
     * Entries must stay lowercase two-letter codes, because isCookiesRequired lowercases the
     * user's country before matching.
     */
    public static final String[] EU_COUNTRIES = new String[] {
            "at", // Austria
            "be", // Belgium
            "bg", // Bulgaria
            "hr", // Croatia
            "cy", // Cyprus
            "cz", // Czech Republic
            "dk", // Denmark
            "ee", // Estonia
            "fi", // Finland
            "fr", // France
            "de", // Germany
            "gr", // Greece
            "hu", // Hungary
            "ie", // Ireland
            "it", // Italy
            "lv", // Latvia
            "lt", // Lithuania
            "lu", // Luxembourg
            "mt", // Malta
            "nl", // Netherlands
            "pl", // Poland
            "pt", // Portugal
            "ro", // Romania
            "sk", // Slovakia
            "si", // Slovenia
            "es", // Spain
            "se", // Sweden
            "gb", // United Kingdom
    };

    protected static final int UPGRADE_TO_FULL_VERSION_DIALOG_ID = 48912421;

    /**
     * Handled by onCreateDialog below; any other id falls through to the parent activity's
     * dialogs.
     */
    protected static final int COOKIES_DIALOG_ID = 48912422;

    private static final String COOKIES_PREFERENCES_NAME = "CookiesPreferences";

    /**
     * Missing key reads as false, so consent counts as not given until setCookiesAccepted stores
     * true.
     */
    private static final String COOKIES_ACCEPTED_KEY = "Accepted";

    /**
     * Holds the most recently shown upgrade dialog; each call replaces it.
     */
    private AlertDialog upgradeDialog;

    FailReason batchUnlockFailReason;

    /**
     * Variant that adds the neutral unlock button; the public single-argument overload passes
     * unlockEnabled false and a null listener.
     */
    protected void showUpgradeToFullVersionWithUnlockDialog(String itemId, boolean fullVersionAvailable,
            UnlockListener unlockListener, String unlockableFeature) {
        showUpgradeToFullVersionDialog(itemId, true, fullVersionAvailable, unlockListener, unlockableFeature);
    }

    protected void showUpgradeToFullVersionDialog(String itemId) {
        showUpgradeToFullVersionDialog(itemId, false, false, null, null);
    }

    /**
     * Synchronized on the activity. When unlockEnabled is true, the message gets a second
     * paragraph separated by a blank line.
     */
    private synchronized void showUpgradeToFullVersionDialog(final String itemId, boolean unlockEnabled,
            final boolean fullVersionAvailable, final UnlockListener unlockListener, final String unlockableFeature) {
        String msg = getString(R.dimen.abc_text_size_small_material);
        if (unlockEnabled) msg = msg + "\n\n" + getString(R.dimen.abc_text_size_subhead_material);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.dimen.abc_text_size_menu_material)
                .setMessage(msg)
                .setPositiveButton(R.dimen.abc_text_size_title_material, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        purchaseItem(itemId);
                    }
                }).setNegativeButton(com.greenapp.slowmotion.R.string.upgrade_dialog_cancel, null);

        if (unlockEnabled) {
            dialogBuilder = dialogBuilder.setNeutralButton(com.greenapp.slowmotion.R.string.upgrade_dialog_unlock,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With fullVersionAvailable, the feature is unlocked directly with
                            // UnlockSourceBilling. Otherwise the promo-code dialog opens only if
                            // Batch is enabled; if it isn't, the click just closes the dialog.
                            if (fullVersionAvailable) unlockListener.unlock(unlockableFeature,
                                    UnlockSource.UnlockSourceBilling);
                            else if (isBatchEnabled()) showBatchUnlockDialog(true, unlockListener);
                        }
                    });
        }

        upgradeDialog = dialogBuilder.create();
        upgradeDialog.show();
    }

    @Override
    protected boolean handleUnlockError(KeyModuleTask$KeyModuleResult failReason) {
        // A pending promo-code failure takes precedence over the key-module result. It is reported
        // through handleBatchError, then cleared so it is reported only once.
        if (batchUnlockFailReason != null) {
            handleBatchError(batchUnlockFailReason);
            batchUnlockFailReason = null;
            // Returning true tells the caller the error has been handled.
            return true;
        }
        return super.handleUnlockError(failReason);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Dialogs created here are cached by the Activity's managed-dialog mechanism, so the
        // builder runs only the first time showDialog uses this id.
        if (id == COOKIES_DIALOG_ID) { return createCookiesInfoDialog(this); }
        return super.onCreateDialog(id, args);
    }

    /**
     * If application needs acceptance of cookies and acceptance is not confirmed yet, shows the cookies dialog.
     * 
     * @return true if dialog was requested, false if no action was taken
     */
    public boolean showCookiesInfoDialogIfNecessary() {
        // Example: a telephony country of "PL" becomes "pl", which is in the list. If consent is
        // not yet stored, the dialog is shown and true is returned.
        if (isCookiesRequired(this) && !isCookiesAccepted(this)) {
            showDialog(COOKIES_DIALOG_ID);
            return true;
        }
        return false;
    }

    /**
     * Creates simple dialog asking for cookies consent with default text and single OK button.
     */
    public static AlertDialog createCookiesInfoDialog(final Activity activity) {
        return createCookiesInfoDialog(activity, R.dimen.disabled_alpha_material_light, android.R.string.ok);
    }

    /**
     * Both the OK button and cancelling (for example with back) store acceptance. Touching outside
     * the dialog does not dismiss it, because of setCanceledOnTouchOutside(false).
     */
    public static AlertDialog createCookiesInfoDialog(final Activity activity, int textId, int okButtonId) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(textId)
                .setPositiveButton(okButtonId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setCookiesAccepted(activity, true);
                        dialog.dismiss();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        setCookiesAccepted(activity, true);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        // Focus is placed on OK when the dialog appears. setFocusableInTouchMode is needed for
        // requestFocus to take effect in touch mode.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setFocusableInTouchMode(true);
                ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
            }
        });
        return dialog;
    }

    private static SharedPreferences getCookiesPreferences(Context context) {
        // MODE_PRIVATE keeps the preference file readable only by this app.
        return context.getSharedPreferences(COOKIES_PREFERENCES_NAME, MODE_PRIVATE);
    }

    public static boolean isCookiesAccepted(Context context) {
        return getCookiesPreferences(context).getBoolean(COOKIES_ACCEPTED_KEY, false);
    }

    public static void setCookiesAccepted(Context context, boolean value) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        getCookiesPreferences(context).edit().putBoolean(COOKIES_ACCEPTED_KEY, value).apply();
    }

    public static boolean isCookiesRequired(Context context) {
        String country = LocaleHelper.getUserCountryFromTelephony(context);
        // An unknown country is treated as requiring consent.
        if (country == null) return true;
        return Arrays.asList(EU_COUNTRIES).contains(country.toLowerCase(Locale.US));
    }

}
