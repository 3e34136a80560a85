package com.britetro.android.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.britetro.android.http.HttpParamBuilder;
import com.britetro.android.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BriteTroTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void gcmBroadcastStartsGcmServiceAfterStartUpRegistration() {
		// Expects start-up to have already asked to register with GCM under the current sender id.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(GCMRegistrar.getCurrentSenderId(app), register.getStringExtra("sender"));

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		push.putExtra("message", "hello");
		app.sendBroadcast(push);
		// Idling the main looper delivers the broadcast before the check.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The receiver is expected to hand the push to GCMService with its extras.
		assertEquals(GCMService.class.getName(), started.getComponent().getClassName());
		assertEquals("hello", started.getStringExtra("message"));
	}

	@Test
	public void hiddenStringClassesFailAtInit() throws Exception {
		// Each of these classes is expected to throw while its static initializer runs.
		for (String name : new String[] {"com.britetro.android.util.Logger",
				"com.britetro.android.http.HttpUtils", "com.britetro.android.dm.GCMService"}) {
			try {
				Class.forName(name, true, getClass().getClassLoader());
				fail(name);
			} catch (ExceptionInInitializerError expected) {
			}
		}
	}

	/**
	 * Records each callback as text, so one assertion checks both order and arguments.
	 */
	static final class Recorder extends CloudBaseService {
		final List<String> calls = new ArrayList<String>();
		protected String getSenderId(Context c) { return ""; }
		protected void onRegistered(Context c, String id) { calls.add("registered " + id); }
		protected void onUnregistered(Context c, String id) { calls.add("unregistered " + id); }
		public void onError(Context c, String id) { calls.add("error " + id); }
		protected void onMessage(Context c, Intent m) { calls.add("message " + m.getStringExtra("k")); }
		protected void onDeletedMessages(Context c, int total) { calls.add("deleted " + total); }
	}

	@Test
	public void dispatchesEachGcmIntentKind() {
		Recorder service = Robolectric.buildService(Recorder.class).create().get();
		String registration = "com.google.android.c2dm.intent.REGISTRATION";
		String receive = "com.google.android.c2dm.intent.RECEIVE";
		// REGISTRATION intents are told apart by which extra they carry: registration_id,
		// unregistered or error.
		service.onHandleIntent(new Intent(registration).putExtra("registration_id", "r1"));
		service.onHandleIntent(new Intent(registration).putExtra("unregistered", "r1"));
		service.onHandleIntent(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		service.onHandleIntent(new Intent(receive).putExtra("k", "v"));
		// total_deleted arrives as a string and is expected to reach onDeletedMessages as the
		// number 3.
		service.onHandleIntent(new Intent(receive).putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "3"));
		assertEquals("[registered r1, unregistered r1, error SERVICE_NOT_AVAILABLE, message v, deleted 3]",
				service.calls.toString());
	}

	@Test
	public void paramBuilderAndCollectionUtil() throws Exception {
		JSONObject json = new HttpParamBuilder().addParam("id", 7).addParam("name", "clip").toJson();
		assertEquals(7, json.getInt("id"));
		assertEquals("clip", json.getString("name"));
		// Exactly the two params added, nothing more.
		assertEquals(2, json.length());
		// Null and empty collections both count as empty, for lists and maps alike.
		assertTrue(CollectionUtil.isEmpty((List<?>) null));
		assertTrue(CollectionUtil.isEmpty(Collections.emptyMap()));
		assertFalse(CollectionUtil.isNotEmpty(new ArrayList<Object>()));
		assertTrue(CollectionUtil.isNotEmpty(Collections.singletonMap("a", 1)));
	}
}
