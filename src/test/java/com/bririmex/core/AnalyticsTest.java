/*
 * Checks through Robolectric that analytics events, screen views and remote config values flow
 * from ASCore to the recorded event list and to the engine's setConfig calls. Each test starts the
 * app through AppHost and waits on background work with AppHost.waitFor, and tearDown stops it so
 * the next test begins from a fresh core. startWithAnalytics must come before any tracking call,
 * because it clears the list only once analytics exists, which keeps start-up events out of the
 * counts.
 */
package com.bririmex.core;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** Starts, waits for analytics (made after consent) and clears its events. */
	static List<Pair<String, Bundle>> startWithAnalytics() {
		ASActivity activity = AppHost.start();
		// Both the outer field and its inner instance must be set, since the analytics object is
		// made only after consent and the outer field alone may be set before events can be
		// logged.
		AppHost.waitFor(() -> ASCore.core.m_firebaseAnalytics != null
				&& ASCore.core.m_firebaseAnalytics.m_firebaseAnalytics != null);
		List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).m_events;
		// Clearing drops whatever start-up logged, so the indexes below count only this test's
		// calls.
		events.clear();
		return events;
	}

	// job 18: setTrackEvent joins the non-empty parts; all empty logs nothing; long keys are cut to 39
	@Test
	public void tracksEventNames() {
		List<Pair<String, Bundle>> events = startWithAnalytics();
		ASCore.setTrackEvent("Payment", "Pay", "", 0);
		// All parts are empty, so this call should log nothing, which is why four calls lead to
		// three awaited events.
		ASCore.setTrackEvent("", "", "", 0);
		ASCore.setTrackEvent("App", "", "Start", 0);
		ASCore.setTrackEvent("Lvl.1", "Done", "abcdefghijklmnopqrstuvwxyz0123456789", 7);
		// Logging may happen off the test thread, hence the wait; the exact size check after it
		// confirms the all-empty call added nothing.
		AppHost.waitFor(() -> events.size() >= 3);

		assertEquals(3, events.size());
		assertEquals("Payment_Pay", events.get(0).first);
		assertEquals("Pay", events.get(0).second.getString("item_action"));
		assertEquals("App_Start", events.get(1).first);
		// The dot becomes an underscore and the name is cut to 39 characters: Lvl_1_Done_ takes
		// 11, leaving 28 of the 36-character suffix, so it ends at 01.
		assertEquals("Lvl_1_Done_abcdefghijklmnopqrstuvwxyz01", events.get(2).first);
		// The joined text keeps its dot and its full length in full_text.
		assertEquals("Lvl.1_Done_abcdefghijklmnopqrstuvwxyz0123456789", events.get(2).second.getString("full_text"));
		assertEquals(7.0, events.get(2).second.getDouble("item_value"), 0);
	}

	// job 18: setTrackScreen sends a screen_view once per page, compared case-insensitively
	@Test
	public void tracksScreensOncePerPage() {
		List<Pair<String, Bundle>> events = startWithAnalytics();
		ASCore.setTrackScreen("Menu");
		// This is the same page as Menu in another case, so no second screen_view is expected.
		ASCore.setTrackScreen("MENU");
		ASCore.setTrackScreen("Game");
		AppHost.waitFor(() -> events.size() >= 2);

		assertEquals(2, events.size());
		assertEquals("screen_view", events.get(0).first);
		assertEquals("Menu", events.get(0).second.getString("screen_name"));
		assertEquals("Game", events.get(1).second.getString("screen_name"));
	}

	// job 18: remote values reach the engine's setConfig; getRemoteConfigValue falls back to the default
	@Test
	public void passesRemoteValuesToEngine() {
		// The values are filled before AppHost.start so they are present when the app reads remote
		// values at start-up.
		Map<String, String> values = com.google.firebase.remoteconfig.a_2.m_values;
		values.put("POLLS_UNTIL_RATE", "3");
		values.put("greeting", "hi");
		AppHost.start();
		// Two setConfig calls are awaited, one for each value put above.
		AppHost.waitFor(() -> ShadowASNativeCore.calls("setConfig").size() >= 2);

		Map<Object, Object> config = new HashMap<>();
		for (Object[] call : ShadowASNativeCore.calls("setConfig")) {
			// Each recorded call's first two arguments are a key and its value, so the rebuilt map
			// must equal the input map.
			config.put(call[0], call[1]);
		}
		assertEquals(new HashMap<>(values), config);
		assertEquals(3, ASCore.getRemoteConfigValue("POLLS_UNTIL_RATE", 15));
		assertEquals(9, ASCore.getRemoteConfigValue("missing", 9));
		// greeting is not a number, so the default 9 comes back, as for a missing key.
		assertEquals(9, ASCore.getRemoteConfigValue("greeting", 9));
	}
}
