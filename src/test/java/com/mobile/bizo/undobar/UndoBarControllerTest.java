package com.mobile.bizo.undobar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.greenapp.slowmotion.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UndoBarControllerTest {
	private final List<String> calls = new ArrayList<String>();
	private final Bundle token = new Bundle();
	private Activity activity;
	private UndoBarController controller;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller = new UndoBarController(activity, new UndoHideListener() {
			// Each call records whether the listener got back the very same token object.
			public void onUndo(Parcelable t) { calls.add("undo " + (t == token)); }
			public void onHide(Parcelable t) { calls.add("hide " + (t == token)); }
		});
	}

	private View bar() {
		return (View) activity.findViewById(R.id.undobar_message).getParent();
	}

	private String text() {
		return ((TextView) activity.findViewById(R.id.undobar_message)).getText().toString();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void undoCallsListenerWithTokenAndHides() {
		controller.showMessage(new UndoBarController.Message("Deleted", token, false, 5000));
		assertEquals(View.VISIBLE, bar().getVisibility());
		assertEquals("Deleted", text());
		activity.findViewById(R.id.undobar_button).performClick();
		// The second click must be ignored, so only one undo is recorded.
		activity.findViewById(R.id.undobar_button).performClick();
		idle(1000);
		assertEquals("[undo true]", calls.toString());
		assertEquals(View.GONE, bar().getVisibility());
		assertNull(controller.currentMessage);
		// After the message's 5000 ms has passed, an undone message must not report a hide as
		// well.
		idle(5000);
		assertEquals("[undo true]", calls.toString());
	}

	@Test
	public void timeoutHidesAndTellsHideListener() {
		controller.showMessage(new UndoBarController.Message("Deleted", token, true, 3000));
		// At 2900 ms the 3000 ms message is still shown, and 200 ms more passes its timeout.
		idle(2900);
		assertEquals(View.VISIBLE, bar().getVisibility());
		idle(200);
		assertEquals("[hide true]", calls.toString());
		assertEquals(View.GONE, bar().getVisibility());
		assertNull(controller.currentMessage);
	}

	@Test
	public void secondMessageWaitsForFirst() {
		controller.showMessage(new UndoBarController.Message("First", token, false, 3000));
		// The second message carries a null token, so its hide is recorded as false.
		controller.showMessage(new UndoBarController.Message("Second", null, false, 3000));
		assertEquals("First", text());
		// The first message's 3000 ms ends here, and the extra 1000 ms lets the queued second
		// message appear.
		idle(3000);
		idle(1000);
		assertEquals("Second", text());
		assertEquals(View.VISIBLE, bar().getVisibility());
		assertEquals("[hide true]", calls.toString());
		// The second message's own 3000 ms runs out within this time.
		idle(4000);
		assertEquals("[hide true, hide false]", calls.toString());
		assertEquals(View.GONE, bar().getVisibility());
	}
}
