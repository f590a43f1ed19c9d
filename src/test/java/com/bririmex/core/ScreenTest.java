/*
 * Robolectric tests of ASCore's screen calls. Each test starts the app through AppHost, calls a
 * static ASCore method, then checks the activity's views, its requested orientation, its task
 * state or the calls that ShadowASNativeCore recorded. tearDown stops the host after every test,
 * failed ones included, so each test starts the app afresh.
 */
package com.bririmex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	// job 24: setScreenOrientation maps the engine's orientations to requested orientations
	@Test
	public void setScreenOrientation() {
		ASActivity activity = AppHost.start();
		ASCore.setScreenOrientation(ASCore.LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// PORTRAIT_AND_LANDSCAPE maps to FULL_USER, the Android value that follows the user's
		// rotation setting, not SENSOR or FULL_SENSOR.
		ASCore.setScreenOrientation(ASCore.PORTRAIT_AND_LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.getRequestedOrientation());
		ASCore.setScreenOrientation(ASCore.PORTRAIT);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	// job 24: the loading bar shows value/max in 1000ths, only moves forward, ignores 0 and max <= 0
	@Test
	public void loadingProgressOnlyMovesForward() {
		ASActivity activity = AppHost.start();
		ProgressBar bar = activity.findViewById(R.id.loadingProgress);
		ASCore.setLoadingProgress(0, 8);
		AppHost.idle();
		assertEquals(View.GONE, bar.getVisibility());
		// 3 of 8 is 0.375, which is 375 on the bar's 0..1000 scale.
		ASCore.setLoadingProgress(3, 8);
		AppHost.idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(375, bar.getProgress());
		// Neither call may change the bar: 1 of 8 (125) would move it back, and a max of 0 is
		// ignored rather than divided by.
		ASCore.setLoadingProgress(1, 8);
		ASCore.setLoadingProgress(1, 0);
		AppHost.idle();
		assertEquals(375, bar.getProgress());
		// 9 of 8 would be 1125, but the bar is expected to stop at its 1000 maximum.
		ASCore.setLoadingProgress(9, 8);
		AppHost.idle();
		assertEquals(1000, bar.getProgress());
	}

	// job 24: an asset image (name probed by extension) becomes the splash image; a missing one is skipped
	@Test
	public void setSplashScreenImage() {
		ASActivity activity = AppHost.start();
		ImageView logo = activity.findViewById(R.id.imageView2);
		ASCore.setSplashScreenImage("no_such_image");
		AppHost.idle();
		assertNull(logo.getDrawable());
		ASCore.setSplashScreenImage("screen_splash");
		AppHost.idle();
		// The 2x3 size shows the bitmap came from the screen_splash test asset, found by trying
		// extensions on the bare name.
		Bitmap image = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		assertEquals(2, image.getWidth());
		assertEquals(3, image.getHeight());
	}

	// job 24: a display cutout's safe insets reach the engine's sizeChanged (width, height without them)
	@Test
	public void displayCutoutReachesTheEngine() {
		ASActivity activity = AppHost.start();
		ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
		// Copies the controller's current state so that the cutout is the only difference from
		// what the window already has.
		InsetsState state = new InsetsState(root.getInsetsController().getState());
		// Safe insets are left 30, top 80, right 10 and bottom 40, and the bounding rect lies
		// inside the top inset.
		state.setDisplayCutout(new DisplayCutout(Insets.of(30, 80, 10, 40), null, new Rect(200, 0, 280, 80), null, null));
		// Cleared here so that get(0) below is the sizeChanged call this state change causes.
		ShadowASNativeCore.calls.clear();
		root.getInsetsController().onStateChanged(state);
		AppHost.waitForCall("sizeChanged");
		// On the 480x800 window: width 480-30-10 = 440, height 800-80-40 = 680, then the full
		// size, then the insets in the order top, bottom, left, right.
		assertArrayEquals(new Object[] {440, 680, 480, 800, 80, 40, 30, 10}, ShadowASNativeCore.calls("sizeChanged").get(0));
	}

	// job 24: exit moves the task to the back, except in monkey runs
	@Test
	public void exitMovesTheTaskBackExceptInMonkeyRuns() {
		ASActivity activity = AppHost.start();
		ASCore.exit();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		// Stopped so that the monkey run gets a new activity; tearDown stops the second one.
		AppHost.stop();

		activity = AppHost.start(new Intent().putExtra("monkey", "true"));
		ASCore.exit();
		AppHost.idle();
		assertFalse(shadowOf(activity).isTaskMovedToBack());
	}
}
