package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	// job 14: an upgrade on offer is bought through the question; the engine hears it once and the banner goes
	@Test
	public void upgradeReachesTheEngineAndHidesTheBanner() {
		BillingClient.addProduct("pro_version", "$1.99", 1990000);
		BillingClient.addProduct("pro_version_sale", "$0.99", 990000);
		AdView banner = AdsTest.banner(AdsTest.startWithAds());
		AppHost.waitFor(ASCore::isPayable);
		assertFalse(ASCore.isPayed());
		assertEquals("$0.99", ASCore.getCheapestPrice());
		ASCore.showBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());

		ASCore.pay(); // the store reports it cancelled
		AppHost.idle();
		assertFalse(ASCore.isPayed());
		assertTrue(ShadowASNativeCore.calls("updatePro").isEmpty());

		BillingClient.succeedNextPurchase();
		assertTrue(ASCore.askForPremiumUpgrade());
		AppHost.idle();
		assertEquals("Upgrade to the premium version for $0.99?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		AdsTest.click(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitForCall("updatePro");
		assertTrue(ASCore.isPayed());
		assertFalse(ASCore.isPayable());
		assertFalse(ASCore.isPlayPassUser());
		AppHost.waitFor(() -> banner.getVisibility() == View.GONE);
		assertEquals(0, AdsTest.lastBannerHeight());

		// a later query finds the purchase already handled
		ShadowASNativeCore.calls.clear();
		AppHost.controller.pause().resume();
		AppHost.waitForCall("continueApp");
		AppHost.idle();
		assertTrue(ShadowASNativeCore.calls("updatePro").isEmpty());
	}

	// job 14: with nothing on offer the user is unpaid, no price is given and no question is asked
	@Test
	public void withNothingOnOfferNoQuestionIsAsked() {
		AppHost.start();
		assertFalse(ASCore.isPayed());
		assertFalse(ASCore.isPayable());
		assertFalse(ASCore.isPlayPassUser());
		assertEquals("", ASCore.getCheapestPrice());
		assertFalse(ASCore.askForPremiumUpgrade());
		AppHost.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// job 14: a user whose store owns the Play Pass product at start is pro through Play Pass
	@Test
	public void playPassOwnerIsProWithoutAPaidProduct() {
		BillingClient.addProduct("pro_version", "$1.99", 1990000);
		BillingClient.ownProduct(ASPaymentManager.PLAY_PASS_PRODUCT);
		AppHost.start();
		AppHost.waitForCall("updatePro");
		assertTrue(ASCore.isPayed());
		assertTrue(ASCore.isPlayPassUser());
		assertFalse(ASCore.isPayable());
		assertEquals("PlayPass", ASCore.core.getAppType());
	}
}
