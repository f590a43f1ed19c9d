/*
 * Checks that ASCore reports device facts from Robolectric's configured locale, memory, screen,
 * SDK and package, and that its dialog, toast, about and privacy helpers produce the expected
 * Android UI. Each test starts the activity through AppHost, and tearDown stops it. assertDialog
 * reads the latest alert through its shadow, so it must run right after the call that should show
 * the dialog.
 */
package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndDialogTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	static void assertDialog(String title, String message) {
		// If no alert was ever shown this is null and the next line fails with a
		// NullPointerException rather than an assertion message.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}

	// job 22: device facts from the locale, memory, screen, SDK and package
	@Test
	@Config(qualifiers = "de-rAT-w320dp-h470dp-mdpi")
	public void deviceFacts() {
		ASActivity activity = AppHost.start();
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 3 shifted left by 30 is 3 GiB; it is set after start and before deviceMem is read, so
		// the shadow returns exactly this total.
		mem.totalMem = 3L << 30;
		shadowOf((ActivityManager) activity.getSystemService(ActivityManager.class)).setMemoryInfo(mem);

		assertEquals("AT", ASCore.country());
		assertEquals("de", ASCore.defaultLanguage());
		assertEquals(3L << 30, ASCore.deviceMem());
		// The SDK level Robolectric runs at; the same 35 appears in the about text below.
		assertEquals("35", ASCore.systemVersion());
		assertEquals("com.bririmex.core", ASCore.appPackage());
		assertEquals(1, ASCore.appVersion());
		assertFalse(ASCore.isTablet()); // 320 x 470 px at 160 dpi: 3.6"
		// Both screen sides double, and the same activity now reports a tablet, so isTablet is
		// expected to read the current configuration on each call.
		RuntimeEnvironment.setQualifiers("w640dp-h960dp");
		assertTrue(ASCore.isTablet()); // 640 x 960 px at 160 dpi: 7.2"
	}

	// job 20: showDialog shows an alert with title and message (not while finishing); showToast shows a toast
	@Test
	public void dialogsAndToasts() {
		ASActivity activity = AppHost.start();
		ASCore.showDialog("Level 2", "Well done");
		assertDialog("Level 2", "Well done");
		ASCore.core.showToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// Once the activity is finishing, showDialog must show nothing; resetting the shadow first
		// makes a null latest dialog mean none was made.
		activity.finish();
		ShadowAlertDialog.reset();
		ASCore.showDialog("Late", "Gone");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// job 19: about text and dialog, privacy link, build-info toasts in monkey runs
	@Test
	public void aboutPrivacyAndMonkeyBuildInfo() {
		ASActivity activity = AppHost.start();
		// Built from the app name, version, store and the Android release with the SDK level;
		// Build.VERSION.RELEASE is read at run time, so the expectation follows whatever SDK
		// Robolectric uses.
		String about = "Northwind\nVersion: 1.0\nStore: Play\nAndroid: " + Build.VERSION.RELEASE + " (API 35)";
		assertEquals(about, ASCore.aboutText());
		ASCore.showAbout();
		assertDialog("About", about);
		ASCore.openPrivacyPolicy();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://studio.example/privacy.php"), intent.getData());
		// Without the monkey extra, start-up shows no build-info toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		AppHost.stop();

		// With the monkey extra, start-up toasts the build info, which may come later, hence the
		// wait.
		AppHost.start(new Intent().putExtra("monkey", "true"));
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Version: 1.0\nCode: 1\nTag: f50e2b74\n", ShadowToast.getTextOfLatestToast());
	}
}
