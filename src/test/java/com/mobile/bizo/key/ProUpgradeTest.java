package com.mobile.bizo.key;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.vending.billing.util.IabHelper;
import com.batch.android.Batch$Unlock;
import com.greenapp.slowmotion.R;
import com.mobile.bizo.common.AppLibraryActivity;
import com.mobile.bizo.videolibrary.BatchFrameDumper;
import com.mobile.bizo.videolibrary.VideoEditor;
import com.mobile.bizo.videolibrary.VideoEditorTest;
import com.mobile.bizo.videolibrary.VideoLibraryApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pro option, Buy and Unlock on the main screen, with the billing and Batch stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ProUpgradeTest {
	private VideoEditor editor;

	@Before
	public void startMainScreen() {
		// Accepting cookies first keeps the consent dialog off the screen, so the latest alert
		// dialog is always the upgrade dialog.
		AppLibraryActivity.setCookiesAccepted(RuntimeEnvironment.getApplication(), true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		editor = Robolectric.buildActivity(VideoEditor.class, launcher).setup().get();
		idle();
	}

	@Test
	public void buyEndsUnpaid() {
		// No purchase was granted, so the purchase fails with a toast and the app stays unpaid.
		click(openUpgradeDialog(), BUTTON_POSITIVE);
		assertEquals(editor.getString(R.string.billing_purchase_failed), ShadowToast.getTextOfLatestToast());
		assertNotPro();
	}

	@Test
	public void unlockRefusesMadeUpAndEmptyCodes() {
		// A code that was never granted and an empty code must both give the same error toast.
		for (String code : new String[] {"MADE-UP-CODE", ""}) {
			// Reset before each code so the check reads this code's toast and not the previous
			// one's.
			ShadowToast.reset();
			redeem(code);
			assertEquals(editor.getString(R.string.key_unlock_key_error), ShadowToast.getTextOfLatestToast());
		}
		// Any progress dialog shown while a code was checked must be closed again.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) assertFalse(dialog.isShowing());
		}
		assertNotPro();
	}

	@Test
	public void grantedPurchaseMakesPro() {
		// The grant must come before the click that starts the purchase.
		IabHelper.grantNextPurchase();
		click(openUpgradeDialog(), BUTTON_POSITIVE);
		assertPro();
	}

	@Test
	public void grantedCodeMakesPro() {
		// The code is granted for the pro product id before it is typed in.
		Batch$Unlock.grantNextCode(VideoLibraryApp.getProProductId());
		redeem("GRANTED");
		assertPro();
	}

	private void redeem(String code) {
		// The neutral button of the upgrade dialog opens the code entry dialog.
		click(openUpgradeDialog(), BUTTON_NEUTRAL);
		AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.getString(R.string.batch_unlock_title), shadowOf(codeDialog).getTitle().toString());
		((EditText) shadowOf(codeDialog).getView()).setText(code);
		click(codeDialog, BUTTON_POSITIVE);
	}

	private AlertDialog openUpgradeDialog() {
		VideoEditorTest.option(editor, R.string.main_pro).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(editor.getString(com.facebook.ads.R.dimen.abc_text_size_menu_material), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private void assertNotPro() {
		assertFalse(BatchFrameDumper.isFullVersion(editor));
		assertNotNull(VideoEditorTest.option(editor, R.string.main_pro));
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.main_proInfo).getVisibility());
	}

	private void assertPro() {
		assertTrue(BatchFrameDumper.isFullVersion(editor));
		// Pro removes the main_pro option and hides the first child of the ad container.
		assertNull(VideoEditorTest.option(editor, R.string.main_pro));
		assertEquals(View.GONE, ((ViewGroup) editor.findViewById(R.id.main_ad_container)).getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.main_proInfo).getVisibility());
		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirmation.isShowing());
		assertEquals(editor.getString(R.string.unlock_confirmation_dialog_title), shadowOf(confirmation).getTitle().toString());
	}

	/**
	 * Idling after the click lets posted work and new dialogs run before anything is asserted.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
