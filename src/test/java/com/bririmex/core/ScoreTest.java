/*
 * Checks the score and achievement path: ASCore keeps a local best per board, starts Google
 * sign-in with request code 9001 when the service is needed, and after a successful result submits
 * the queued best and opens the requested board with code 5001. After that, scores and unlocks go
 * out directly. tearDown clears the submitted and unlocked collections, which are static and would
 * otherwise carry into the next test.
 */
package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	@After
	public void tearDown() {
		AppHost.stop();
		r1.g_2.m_submitted.clear();
		r1.a_2.m_unlocked.clear();
	}

	/**
	 * This consumes the next started activity, so each call checks exactly one sign-in start.
	 */
	static void assertSignInStarted(ShadowActivity shadow) {
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.getAction());
		assertEquals(9001, started.requestCode);
	}

	// job 15: local best, sign-in on showScore, queued best submitted once and the board shown, unlock after sign-in
	@Test
	public void keepsBestSignsInSubmitsQueuedScoreAndShowsBoard() {
		ASActivity activity = AppHost.start();
		ShadowActivity shadow = shadowOf(activity);

		assertTrue(ASCore.canShowScore());
		// Only a new best returns true; an equal or lower score returns false and leaves the
		// stored best at 120.
		assertTrue(ASCore.setScore("b1", 120));
		assertFalse(ASCore.setScore("b1", 120));
		assertFalse(ASCore.setScore("b1", 80));
		assertEquals(120, ASCore.loadSetting("AS_SCORE_BEST_b1", 0, false));
		// Before sign-in this unlock is dropped, not queued, since m_unlocked is still empty after
		// sign-in.
		ASCore.unlockAchievement("a1");

		ASCore.showScore("b1", false);
		assertSignInStarted(shadow);
		// A second showScore before sign-in completes starts sign-in again.
		ASCore.showScore("b1", false);
		assertSignInStarted(shadow);

		// The result carries the account extra, and the queued best of 120 is submitted once even
		// though showScore ran twice.
		activity.onActivityResult(9001, Activity.RESULT_OK,
				new Intent().putExtra(com.google.android.gms.auth.api.signin.a_2.EXTRA_ACCOUNT, "p@example.com"));
		assertEquals(Collections.singletonList(new Pair<>("b1", 120L)), r1.g_2.m_submitted);
		ShadowActivity.IntentForResult board = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", board.intent.getAction());
		assertEquals("b1", board.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		assertEquals(5001, board.requestCode);

		// signed in: lower scores are submitted, achievements unlock and show
		assertFalse(ASCore.setScore("b1", 90));
		assertEquals(new Pair<>("b1", 90L), r1.g_2.m_submitted.get(1));
		assertTrue(r1.a_2.m_unlocked.isEmpty());
		ASCore.unlockAchievement("a1");
		assertEquals(Collections.singleton("a1"), r1.a_2.m_unlocked);
		ASCore.showAchievements();
		board = shadow.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", board.intent.getAction());
		assertEquals(5001, board.requestCode);
	}

	// job 15: a failed sign-in shows the error and leaves the service off
	@Test
	public void failedSignInShowsErrorAndStaysOff() {
		ASActivity activity = AppHost.start();

		ASCore.showAchievements();
		assertSignInStarted(shadowOf(activity));
		// A cancelled result leads to error 12501 in a dialog, which appears only after the main
		// looper runs.
		activity.onActivityResult(9001, Activity.RESULT_CANCELED, new Intent());
		AppHost.idle();

		assertEquals("12501: Sign in cancelled",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ASCore.unlockAchievement("a1");
		ASCore.setScore("b1", 5);
		assertTrue(r1.a_2.m_unlocked.isEmpty());
		assertTrue(r1.g_2.m_submitted.isEmpty());
		// The service flag is stored as 0, so later calls neither submit nor start sign-in, as the
		// null next activity shows.
		assertEquals(0, ASCore.loadSetting("AS_SCORE_USE_SERVICE", -1, false));
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
	}
}
