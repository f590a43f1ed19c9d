package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
	static final String COUNTS = "social_media_start_counts";

	@After
	public void tearDown() {
		AppHost.stop();
	}

	static int setting(String key) {
		return ASCore.loadSetting(key, -1, false);
	}

	static int dayId(Calendar c) {
		return (c.get(Calendar.YEAR) - 2000) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	// job 17: polls count from 10, the 5th reaches 15: own dialog; Rate opens the store and disables rating
	@Test
	public void showsRateDialogAtThresholdAndRateDisables() {
		ASActivity activity = AppHost.start();
		for (int i = 11; i < 15; i++) {
			assertFalse(ASCore.pollRate());
			assertEquals(i, setting(COUNTS));
		}
		assertTrue(ASCore.pollRate());
		assertEquals(0, setting(COUNTS));
		assertEquals(ASCore.core.dayID(), setting("social_media_rate_day"));
		AppHost.idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Northwind", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(Uri.parse("market://details?id=com.bririmex.core"), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals(-10000, setting(COUNTS));

		// disabled: never prompts again, not even on another day
		ASCore.saveSetting("social_media_rate_day", 0);
		assertFalse(ASCore.pollRate());
		assertEquals(-10000, setting(COUNTS));
	}

	// job 17: at most one prompt a day (polls still count), paid users are never asked
	@Test
	public void noPromptTwiceADayOrForPaidUsers() {
		AppHost.start();
		ASCore.saveSetting(COUNTS, 14);
		ASCore.saveSetting("social_media_rate_day", ASCore.core.dayID());
		assertFalse(ASCore.pollRate());
		assertEquals(15, setting(COUNTS));

		ASCore.saveSetting("social_media_rate_day", 0);
		ASCore.core.m_paymentManager.m_ownsPaidPro = true;
		assertFalse(ASCore.pollRate());
		assertEquals(15, setting(COUNTS));
		AppHost.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// job 17: monkey runs are never asked
	@Test
	public void monkeyRunsNeverPrompt() {
		AppHost.start(new Intent().putExtra("monkey", "true"));
		ASCore.saveSetting(COUNTS, 14);
		assertFalse(ASCore.pollRate());
		assertEquals(14, setting(COUNTS));
	}

	// job 17: the in-app review is used after more than 30 days: one poll requests the info, the next launches the flow
	@Test
	public void usesInAppReviewInTwoPhasesAfter30Days() {
		AppHost.start();
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -30);
		ASCore.saveSetting("social_media_start_rate_day_id", dayId(start));
		ASCore.saveSetting(COUNTS, 14);
		assertTrue(ASCore.pollRate()); // 30 days: still the own dialog
		AppHost.idle();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();

		start.add(Calendar.DAY_OF_MONTH, -1);
		ASCore.saveSetting("social_media_start_rate_day_id", dayId(start));
		ASCore.saveSetting("social_media_rate_day", 0);
		ASCore.saveSetting(COUNTS, 14);
		assertFalse(ASCore.pollRate());
		AppHost.idle();
		assertTrue(ASCore.pollRate());
		assertEquals(-15, setting(COUNTS));
		assertEquals(ASCore.core.dayID(), setting("social_media_rate_day"));
		AppHost.idle();
		assertEquals(1, setting("social_media_in_app_rating_count"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// job 17: day ids and the days between two of them, in either order
	@Test
	public void dayIdsAndDaysBetween() {
		AppHost.start();
		assertEquals(dayId(Calendar.getInstance()), ASCore.core.dayID());
		assertEquals(29, ASCore.core.days(240201, 240301));
		assertEquals(29, ASCore.core.days(240301, 240201));
		assertEquals(1, ASCore.core.days(231231, 240101));
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			assertEquals(31, ASCore.core.days(250301, 250401)); // across the change to summer time
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
