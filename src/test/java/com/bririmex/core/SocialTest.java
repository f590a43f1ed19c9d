/*
 * Robolectric tests of ASCore's link and sharing calls: each test starts the app, triggers a call,
 * and reads the intents it started, in order, with getNextStartedActivity. nextShared checks the
 * wrapping that every share is expected to use: a chooser around an ACTION_SEND that carries
 * SHARE_TEXT. Screenshot shares are also checked through the cache file and through the content
 * link a receiving app would open.
 */
package com.bririmex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	static final String SHARE_TEXT = "Try Northwind from #ExampleStudio : https://studio.example/?id=com.bririmex.core";

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/**
	 * Takes one started intent, fails unless it is a chooser around a send with SHARE_TEXT, and
	 * returns the inner send for type or stream checks.
	 */
	static Intent nextShared(ShadowActivity shadow) {
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals(SHARE_TEXT, shared.getStringExtra(Intent.EXTRA_TEXT));
		return shared;
	}

	// job 16: the links, more games and the app's store page open their pages
	@Test
	public void opensLinksAndStorePages() {
		ShadowActivity shadow = shadowOf(AppHost.start());
		// calls and urls are paired by index, and each call is expected to start one ACTION_VIEW
		// intent, read back in the same loop turn.
		Runnable[] calls = {ASCore::openFacebook, ASCore::openInstagram, ASCore::openTwitter, ASCore::openYouTube,
				() -> ASCore.openLink("https://x.example/a?b=1"), ASCore::showMoreGames, () -> ASCore.showApp("com.foo.bar")};
		String[] urls = {"https://www.facebook.com/ExampleStudio", "https://www.instagram.com/examplestudio/",
				"https://twitter.com/ExampleStudio", "https://www.youtube.com/c/ExampleStudio", "https://x.example/a?b=1",
				"https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&referrer=utm_source%3Dcom_bririmex_core%26utm_medium%3DBanner",
				"market://details?id=com.foo.bar&referrer=utm_source%3Dcom_bririmex_core%26utm_medium%3DBanner"};
		for (int i = 0; i < calls.length; i++) {
			calls[i].run();
			Intent started = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(Uri.parse(urls[i]), started.getData());
		}
	}

	// job 16: shareGame offers the share text in a chooser
	@Test
	public void sharesGameText() {
		ShadowActivity shadow = shadowOf(AppHost.start());
		ASCore.shareGame();
		assertEquals("text/plain", nextShared(shadow).getType());
	}

	// job 16: shareScreenshot saves the screen and offers it, or only saves it without the dialog
	@Test
	public void sharesScreenshot() throws Exception {
		ASActivity activity = AppHost.start();
		ShadowActivity shadow = shadowOf(activity);
		// Where the screenshot is expected; the provider link checked below points to this file
		// under the cache dir.
		File png = new File(activity.getCacheDir(), "images/screen2share.png");

		ASCore.shareScreenshot(true, true);
		Intent shared = nextShared(shadow);
		assertEquals("image/png", shared.getType());
		Uri link = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		// The authority is the package name plus .provider, and the path matches the file's place
		// under the cache dir.
		assertEquals(Uri.parse("content://com.bririmex.core.provider/images/screen2share.png"), link);
		assertEquals(true, png.length() > 0);
		// the receiving app reads the written PNG through the link
		try (InputStream in = activity.getContentResolver().openInputStream(link)) {
			// Reading through the link must give the file's exact bytes, so the provider serves
			// the PNG that was written.
			assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
		}

		// Deleted first so the length check below proves the second call wrote the file again; a
		// missing file's length is 0.
		png.delete();
		ASCore.shareScreenshot(false, true);
		// A first argument of false only saves the file, so no activity starts.
		assertNull(shadow.getNextStartedActivity());
		assertEquals(true, png.length() > 0);
	}

	// job 16: a failed screenshot shows the toast and falls back to shareGame only when asked
	@Test
	public void failedScreenshotToastsAndSharesGameOnFail() {
		ShadowActivity shadow = shadowOf(AppHost.start());
		ASCore.core.m_rawWidth = 0; // no surface to read

		// With true, false the toast shows but no fallback share starts.
		ASCore.shareScreenshot(true, false);
		AppHost.idle();
		assertEquals("Can not create screenshot for sharing :-(", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());

		ASCore.shareScreenshot(true, true);
		AppHost.idle();
		// One toast for each failed call: the fallback share comes in addition to the toast.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("text/plain", nextShared(shadow).getType());
	}
}
