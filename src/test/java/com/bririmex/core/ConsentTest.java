package com.bririmex.core;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import y2.c_2;
import y2.f_2;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	static void startAndWaitForInit(Intent intent) {
		AppHost.start(intent);
		AppHost.waitFor(() -> ASCore.core.m_firebaseAnalytics != null);
	}

	/** The day id (ASCore.dayID's layout) of the day that many days ago. */
	static int dayAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -days);
		return (day.get(Calendar.YEAR) - 2000) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
	}

	// job 2: consent required: the form is loaded and shown, then analytics and ads are initialised
	@Test
	public void requiredConsentShowsTheFormThenInitsAnalyticsAndAds() {
		ShadowASNativeCore.adIds = new String[] {"ca-app-pub-banner-1234", "ca-app-pub-full-1234"};
		startAndWaitForInit(new Intent());
		AppHost.waitFor(ASAdManager::isInit);

		assertTrue(ASCore.hasConsentDialog());
		assertEquals(c_2.OBTAINED, f_2.m_consentInformation.a());
	}

	// job 2: not required and monkey runs finish at once without a form; showConsentDialog then inits again
	@Test
	public void withoutAFormTheCheckFinishesAtOnce() {
		f_2.m_consentInformation = new c_2(c_2.NOT_REQUIRED);
		startAndWaitForInit(new Intent());
		assertFalse(ASCore.hasConsentDialog());
		assertEquals(c_2.NOT_REQUIRED, f_2.m_consentInformation.a());

		ASCore.core.m_firebaseAnalytics = null;
		ASCore.showConsentDialog();
		AppHost.waitFor(() -> ASCore.core.m_firebaseAnalytics != null);
		AppHost.stop();

		startAndWaitForInit(new Intent().putExtra("monkey", "true"));
		assertFalse(ASCore.hasConsentDialog());
		assertNull(f_2.m_consentInformation);
	}

	// job 2: an obtained consent is asked again once the last check is 360 days or more ago
	@Test
	public void obtainedConsentIsAskedAgainAfter360Days() {
		startObtained(300);
		assertFalse(ASCore.hasConsentDialog());
		assertEquals(dayAgo(300), ASCore.loadSetting("lastConsentCheck", 0, false));
		AppHost.stop();

		startObtained(400);
		assertTrue(ASCore.hasConsentDialog());
		assertEquals(ASCore.core.dayID(), ASCore.loadSetting("lastConsentCheck", 0, false));
	}

	static void startObtained(int daysSinceCheck) {
		f_2.m_consentInformation = new c_2(c_2.OBTAINED);
		RuntimeEnvironment.getApplication().getSharedPreferences("Core", 0).edit().putInt("lastConsentCheck", dayAgo(daysSinceCheck)).commit();
		startAndWaitForInit(new Intent());
	}
}
