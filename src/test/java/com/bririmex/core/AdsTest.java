package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import y2.c_2;
import y2.d_2;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	static ASActivity startWithAds() {
		ShadowASNativeCore.adIds = new String[] {"ca-app-pub-banner-1234", "ca-app-pub-full-1234"};
		return AppHost.start();
	}

	static List<AdView> banners(ASActivity activity) {
		List<AdView> views = new ArrayList<>();
		ViewGroup layout = activity.layout();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView) {
				views.add((AdView) layout.getChildAt(i));
			}
		}
		return views;
	}

	/** The banner, once consent and the ads' init have put it in the layout. */
	static AdView banner(ASActivity activity) {
		AppHost.waitFor(() -> !banners(activity).isEmpty());
		return banners(activity).get(0);
	}

	static List<Object[]> calls(String name) {
		return ShadowASNativeCore.calls(name);
	}

	static Object lastBannerHeight() {
		AppHost.waitForCall("setBannerHeight");
		List<Object[]> heights = calls("setBannerHeight");
		return heights.get(heights.size() - 1)[0];
	}

	static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		AppHost.idle();
	}

	/** Waits until the ads' helper thread has run what is queued on it. */
	static void drainAdsThread() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		ASAdManager.postRunnable(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	// job 11: the banner is placed at the top after ads init, shown and hidden with its height to the engine; ad sound
	@Test
	public void bannerShowsAndHidesWithItsHeightToTheEngine() {
		AdView banner = banner(startWithAds());
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));

		ShadowASNativeCore.calls.clear();
		ASCore.showBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(50, lastBannerHeight()); // 50 dp at density 1
		ShadowASNativeCore.calls.clear();
		ASCore.hideBanner();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, lastBannerHeight());

		ASCore.useAdSound(true);
		assertFalse(MobileAds.m_appMuted);
		ASCore.useAdSound(false);
		assertTrue(MobileAds.m_appMuted);
	}

	// job 11, issue 8a: a shown banner is still shown, at the chosen place, after a configuration change
	@Test
	public void shownBannerStaysVisibleAfterConfigurationChange() {
		ASActivity activity = startWithAds();
		AdView banner = banner(activity);
		ASCore.setBannerPos(ASCore.BOTTOM);
		ASCore.showBanner();
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		AppHost.idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	// job 11, issue 8b: consent finishing twice before the ads' init completes initialises the ads once
	@Test
	public void consentFinishingTwiceInitialisesTheAdsOnce() throws Exception {
		// the consent information never answers, so the start does not finish the consent
		y2.f_2.m_consentInformation = new c_2(c_2.REQUIRED) {
			@Override
			public void c(Activity a, d_2 p, UpdateSuccessListener success, UpdateFailureListener failure) {
			}
		};
		ASActivity activity = startWithAds();
		activity.consentCheckFinished();
		activity.consentCheckFinished();
		drainAdsThread();
		// the first init completes and the banner view is built before anything else runs
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(ASAdManager.isInit());
		drainAdsThread();
		AppHost.idle();
		assertEquals(1, banners(activity).size());
	}

	// job 12: the ad manager's interstitial is shown; with none loaded the fallbacks are asked; the engine hears each end
	@Test
	public void interstitialFromTheAdManagerThenTheFallbacks() {
		banner(startWithAds()); // the interstitial loads before the banner is placed
		ShadowASNativeCore.calls.clear();
		ASCore.showInterstitail();
		assertEquals(1, calls("setInterstitialFinished").size());
		assertTrue(calls("hasASInterstitial").isEmpty());

		ASCore.showInterstitail(); // the shown ad is used up: no upgrade to offer either
		AppHost.waitFor(() -> calls("setInterstitialFinished").size() == 2);
		assertEquals(1, calls("hasASInterstitial").size());
		assertEquals(1, calls("hasInAppInterstitial").size());
	}

	// job 12: without ad ids ASInterstitial offers a buyable upgrade, and the engine hears the end when it closes
	@Test
	public void interstitialWithoutAdsOffersTheUpgrade() {
		BillingClient.addProduct("pro_version", "$0.99", 990000);
		AppHost.start();
		AppHost.waitFor(ASCore::isPayable);
		ShadowASNativeCore.calls.clear();
		ASCore.showInterstitail();
		AppHost.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(calls("setInterstitialFinished").isEmpty());
		click(DialogInterface.BUTTON_NEGATIVE);
		AppHost.waitForCall("setInterstitialFinished");
	}

	static String codes(int id) {
		StringBuilder codes = new StringBuilder();
		for (Object[] call : calls("rewardedAdCallback")) {
			assertEquals(id, call[0]);
			codes.append(call[1]);
		}
		return codes.toString();
	}

	/** Lets the clock of the app's loopers pass; the helper threads run what falls due. */
	static void passTime(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A load starts one second after rewardedAdLoad. */
	static void loadAfterOneSecond(int id) {
		passTime(1000);
		AppHost.waitFor(() -> ASCore.rewardedAdIsLoaded(id));
	}

	// job 13: a rewarded ad loads, is offered (3), watched (4 with the reward, then 2) or declined (1), shown directly, fails to show (2), deleted
	@Test
	public void rewardedAdReportsEachStepToTheEngine() {
		banner(startWithAds());
		int id = ASCore.rewardedAdCreate("ca-app-pub-reward-1234");
		assertFalse(ASCore.rewardedAdIsLoaded(id));
		ASCore.rewardedAdLoad(id);
		loadAfterOneSecond(id);
		ASCore.rewardedAdShowDlg(id, "Watch an ad for coins?");
		click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> codes(id).length() == 2);
		passTime(500);
		AppHost.waitFor(() -> codes(id).length() == 3);
		assertEquals("342", codes(id));
		assertEquals("coins", calls("rewardedAdCallback").get(1)[2]);
		assertEquals(1, calls("rewardedAdCallback").get(1)[3]);
		assertFalse(ASCore.rewardedAdIsLoaded(id));

		ASCore.rewardedAdLoad(id);
		loadAfterOneSecond(id);
		ShadowASNativeCore.calls.clear();
		ASCore.rewardedAdShowDlg(id, "Watch an ad for coins?");
		click(DialogInterface.BUTTON_NEGATIVE);
		AppHost.waitFor(() -> codes(id).equals("31"));
		assertTrue(ASCore.rewardedAdIsLoaded(id));
		ASCore.rewardedAdShowAd(id);
		AppHost.waitFor(() -> codes(id).equals("314"));
		passTime(500);
		AppHost.waitFor(() -> codes(id).equals("3142"));

		// OK while the app is paused: the ad fails to show, the engine hears it is over, the ad is dropped
		ASCore.rewardedAdLoad(id);
		loadAfterOneSecond(id);
		ShadowASNativeCore.calls.clear();
		ASCore.rewardedAdShowDlg(id, "Watch an ad for coins?");
		AppHost.waitFor(() -> codes(id).equals("3"));
		AppHost.controller.pause();
		click(DialogInterface.BUTTON_POSITIVE);
		AppHost.controller.resume();
		passTime(500);
		AppHost.waitFor(() -> codes(id).equals("32"));
		assertFalse(ASCore.rewardedAdIsLoaded(id));

		ASCore.rewardedAdDelete(id);
		assertFalse(ASCore.rewardedAdIsLoaded(id));
	}
}
