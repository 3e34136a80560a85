package com.mobile.bizo.videolibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.analytics.Tracker;
import com.greenapp.slowmotion.R;
import com.mobile.bizo.common.StandInServer;
import com.mobile.bizo.rating.RateActivity$FeedbackCallback;
import com.mobile.bizo.rating.RateActivity$LowRateDialogInfo;
import com.mobile.bizo.rating.RateDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private VideoEditor editor;

    @Before
    public void start() {
        editor = Robolectric.buildActivity(VideoEditor.class).setup().get();
    }

    private RateDialog clickRateOption() {
        // Opens the dialog through the main screen's rate option, as a user would.
        VideoEditorTest.option(editor, R.string.main_rate).performClick();
        return (RateDialog) ShadowDialog.getLatestDialog();
    }

    private static void rate(RateDialog dialog, int stars) {
        dialog.getRatingBar().setRating(stars);
        // Idles after the click because the dialog's outcome is posted to the main looper.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateOptionShowsDialogAndFiveStarsOpenMarket() {
        // Registers a handler so the market intent can be started.
        VideoEditorTest.resolves(editor, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.greenapp.slowmotion")));
        RateDialog dialog = clickRateOption();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.rate_message), dialog.getMessageTextView().getText().toString());
        assertEquals(editor.getString(R.string.rate_rate_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(editor.getString(R.string.rate_hide_button), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        rate(dialog, 5);
        assertEquals("market://details?id=com.greenapp.slowmotion", shadowOf(editor).getNextStartedActivity().getDataString());
        // The option still offers the dialog after an earlier five-star rating.
        rate(clickRateOption(), 5);
        assertEquals("market://details?id=com.greenapp.slowmotion", shadowOf(editor).getNextStartedActivity().getDataString());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void twoStarsFromTheOptionShowToastAndKeepTheScreen() {
        rate(clickRateOption(), 2);
        assertEquals(editor.getString(R.string.rate_low), ShadowToast.getTextOfLatestToast());
        // Two seconds pass after the toast, and the screen must still not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void twoStarsWithFeedbackCallbackSendAnalyticsEvent() {
        Tracker tracker = new Tracker();
        editor.showRateAndFeedbackDialog(false, editor.createRateFeedbackAnalyticsCallback(tracker));
        rate((RateDialog) ShadowDialog.getLatestDialog(), 2);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.feedback_title), shadowOf(feedback).getTitle().toString());
        ((EditText) shadowOf(feedback).getView()).setText("slow");
        click(feedback, AlertDialog.BUTTON_POSITIVE);
        // &ea, &el and &ev are the event's action, label and value. The label carries the typed
        // text and the value the stars.
        assertEquals("Rating", tracker.lastHit.get("&ea"));
        assertEquals("slow", tracker.lastHit.get("&el"));
        assertEquals("2", tracker.lastHit.get("&ev"));
    }

    @Test
    public void twoStarsWithContactInfoStartMail() {
        VideoEditorTest.resolves(editor, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@example.com")));
        editor.showRateAndContactDialog(false, new RateActivity$LowRateDialogInfo("help@example.com", "SlowMotion"));
        rate((RateDialog) ShadowDialog.getLatestDialog(), 2);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("SlowMotion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backAfterFifteenMinutesPromptsUntilHidden() {
        // The first run is placed 16 minutes ago, past the 15 minutes after which going back
        // prompts. The preference file and key must match the ones the editor reads.
        editor.getSharedPreferences("rating_preferences", 0).edit()
                .putLong("rating_first_run_time", System.currentTimeMillis() - 16 * 60 * 1000).commit();
        editor.onBackPressed();
        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        // The negative button hides the prompt for good and lets the back press finish the screen.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(editor.isHideFlagSet());
        assertTrue(editor.isFinishing());

        // Only dialogs shown after this count are checked, so the RateDialog from the first editor
        // is not counted.
        int shown = ShadowDialog.getShownDialogs().size();
        // The new editor reads the same preferences, so the hide flag stored above must still
        // apply.
        VideoEditor again = Robolectric.buildActivity(VideoEditor.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertFalse(ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()).stream().anyMatch(d -> d instanceof RateDialog));
    }

    @Test
    public void databaseCallbackDeliversFeedbackAndReportsOutcome() throws Exception {
        StandInServer server = new StandInServer(0, new File("target")).asProxy();
        try {
            // Outcomes may be added from another thread while the test reads the list.
            List<Boolean> outcomes = new CopyOnWriteArrayList<>();
            RateActivity$FeedbackCallback callback = editor.createFeedbackDatabaseCallback("slowmotion", outcomes::add);
            callback.onFeedbackObtained("slow", 2);
            awaitSize(outcomes, 1);
            assertEquals(List.of(true), outcomes);
            // The body carries the mail prefix and a comment made of "Rate: N stars." and a
            // newline, followed by the text.
            assertEquals("mail_prefix=slowmotion&comment=Rate: 2 stars.\nslow", server.posts.get(0));

            // With the server stopped the second post cannot be delivered, so the callback must
            // report false.
            server.server.stop(0);
            callback.onFeedbackObtained("slow", 2);
            awaitSize(outcomes, 2);
            assertEquals(List.of(true, false), outcomes);
        } finally {
            // In finally so the server stops even when an assertion fails.
            server.stop();
        }
    }

    private static void awaitSize(List<?> list, int size) throws InterruptedException {
        // Polls for up to 200 × 50 ms = 10 s, idling the looper so results posted to it arrive.
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
