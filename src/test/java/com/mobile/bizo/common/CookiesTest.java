package com.mobile.bizo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mobile.bizo.videolibrary.VideoEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The cookies consent dialog of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CookiesTest {
	/**
	 * Every start() in one test shares this application and its preferences, so a second start
	 * sees the acceptance the first one recorded.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void okRecordsAcceptanceAndNextStartSkipsTheDialog() {
		AlertDialog dialog = startAndFindCookiesDialog();
		assertFalse(AppLibraryActivity.isCookiesAccepted(app));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(AppLibraryActivity.isCookiesAccepted(app));

		// Start again in the same test. The count stays at one because the list still holds the
		// first, dismissed dialog, and no new cookies dialog was added.
		start();
		assertEquals(1, cookiesDialogs());
	}

	@Test
	public void backRecordsAcceptance() {
		AlertDialog dialog = startAndFindCookiesDialog();
		dialog.onBackPressed();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(AppLibraryActivity.isCookiesAccepted(app));
	}

	@Test
	public void countryDecidesWhetherConsentIsAsked() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE));
		// With both country values empty, no country is known, and consent is still asked.
		telephony.setSimCountryIso("");
		telephony.setNetworkCountryIso("");
		assertNull(LocaleHelper.getUserCountryFromTelephony(app));
		assertTrue(AppLibraryActivity.isCookiesRequired(app));

		telephony.setNetworkCountryIso("de");
		assertEquals("de", LocaleHelper.getUserCountryFromTelephony(app));
		assertTrue(AppLibraryActivity.isCookiesRequired(app));
		// Two more countries that must also require consent.
		for (String member : new String[] {"ee", "fi"}) {
			telephony.setNetworkCountryIso(member);
			assertTrue(member, AppLibraryActivity.isCookiesRequired(app));
		}

		// A SIM country overrides the network country "fi" that is still set. With "us", no
		// consent is asked and no dialog appears at start.
		telephony.setSimCountryIso("us");
		assertEquals("us", LocaleHelper.getUserCountryFromTelephony(app));
		assertFalse(AppLibraryActivity.isCookiesRequired(app));
		start();
		assertEquals(0, cookiesDialogs());
	}

	private AlertDialog startAndFindCookiesDialog() {
		start();
		// Exactly one cookies dialog must have been shown before the search below.
		assertEquals(1, cookiesDialogs());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (isCookiesDialog(dialog)) return (AlertDialog) dialog;
		}
		throw new AssertionError();
	}

	private void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Robolectric.buildActivity(VideoEditor.class, launcher).setup();
		idle();
	}

	/**
	 * Counts every cookies dialog shown since the test began, dismissed ones included.
	 */
	private int cookiesDialogs() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (isCookiesDialog(dialog)) count++;
		}
		return count;
	}

	private boolean isCookiesDialog(Dialog dialog) {
		String cookiesText = app.getString(com.facebook.ads.R.dimen.disabled_alpha_material_light);
		return dialog instanceof AlertDialog && cookiesText.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
