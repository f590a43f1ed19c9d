// The host's part of a start under Robolectric, for the start and the tests: builds ASActivity through
// create, start and resume, lets the main looper and the helper threads run, and plays the GL thread's
// part, since Robolectric's GL thread runs queued events but never the renderer.
package com.bririmex.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

public class AppHost {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 800;

	public static ActivityController<ASActivity> controller;

	public static ASActivity start() {
		return start(new Intent());
	}

	public static ASActivity start(Intent intent) {
		ASCore.core = null; // a core left by an earlier run would restart the process
		controller = Robolectric.buildActivity(ASActivity.class, intent).setup();
		ASActivity activity = controller.get();
		ASRenderer renderer = activity.m_renderer;
		waitFor(() -> ASCore.core != null && renderer.m_canGLInit && !renderer.m_waitForResume);
		activity.view().queueEvent(() -> {
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		});
		waitFor(() -> {
			activity.view().queueEvent(() -> renderer.onDrawFrame(null));
			idle();
			return !ShadowASNativeCore.calls("draw").isEmpty();
		});
		return activity;
	}

	/** Destroys the activity and clears what the engine and the services' stand-ins keep between runs. */
	public static void stop() {
		controller.pause().stop().destroy();
		ASCore.core = null;
		ShadowASNativeCore.reset();
		BillingClient.reset();
		y2.f_2.m_consentInformation = null;
		com.google.firebase.remoteconfig.a_2.m_values.clear();
		com.google.android.gms.auth.api.signin.a_2.m_lastAccount = null;
	}

	/** Runs what is queued on the main looper and gives the helper threads time to run theirs. */
	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	/** Idles until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			idle();
		}
		idle();
	}

	/** Idles until the engine has received a call of that name. */
	public static void waitForCall(String name) {
		waitFor(() -> !ShadowASNativeCore.calls(name).isEmpty());
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
