/*
 * Starts the activity and checks that the engine gets init with the ANDROID platform and the app
 * name, the surface, size, start and draw calls, and that the splash is hidden. It then drives
 * pause, stop, restart and resume and expects exactly one stop and one resume.
 */
package com.bririmex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	// job 1: start, first frame, app loaded, pause and resume
	@Test
	public void startsDrawsAndPassesPauseAndResumeToTheEngine() {
		ASActivity activity = AppHost.start();

		assertEquals(ASCore.ANDROID, ShadowASNativeCore.calls("init").get(0)[0]);
		assertEquals("Northwind", ShadowASNativeCore.calls("init").get(0)[1]);
		for (String call : new String[] {"onSurfaceCreated", "sizeChanged", "start", "draw"}) {
			assertFalse(call, ShadowASNativeCore.calls(call).isEmpty());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());

		// Clearing first makes the counts cover only the lifecycle pass below.
		ShadowASNativeCore.calls.clear();
		AppHost.controller.pause().stop().restart().resume();
		AppHost.waitForCall("continueApp");
		assertEquals(1, ShadowASNativeCore.calls("stop").size());
		assertEquals(1, ShadowASNativeCore.calls("resume").size());
	}
}
