/*
 * Checks that touches, keys and Back on ASView reach the engine as setPositionInput, keyInput and
 * handleBackKey calls, and that a view never given enableEvents forwards none of them. touch
 * builds multi-pointer MotionEvents from id, x, y triples. assertCalls waits until enough calls of
 * one name are recorded and then compares all of them in order, so the recorded calls must be
 * cleared before the events being checked.
 */
package com.bririmex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

	@After
	public void tearDown() {
		AppHost.stop();
	}

	static MotionEvent touch(int action, int... idXY) {
		// Each pointer takes three ints, so touch(ACTION_MOVE, 0, 11, 21, 5, 31, 41) makes two
		// pointers with ids 0 and 5; integer division ignores an incomplete trailing triple.
		int n = idXY.length / 3;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = idXY[3 * i];
			coords[i] = new PointerCoords();
			coords[i].x = idXY[3 * i + 1];
			coords[i].y = idXY[3 * i + 2];
		}
		// The times and flags are 0, and x and y precision are 1.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void assertCalls(String name, Object[]... expected) {
		AppHost.waitFor(() -> ShadowASNativeCore.calls(name).size() >= expected.length);
		// The exact array comparison also fails if calls beyond the expected ones have arrived.
		assertArrayEquals(expected, ShadowASNativeCore.calls(name).toArray());
	}

	// job 23: touches and keys reach the engine once the app is loaded; Back the engine declines moves the task back
	@Test
	public void touchesKeysAndBackReachTheEngine() {
		ASActivity activity = AppHost.start();
		ASView view = activity.view();
		ShadowASNativeCore.calls.clear();

		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
		// POINTER_DOWN with pointer index 1 in the index bits means the second pointer, id 5, went
		// down.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 5, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 5, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 11, 21, 5, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 32, 42));
		// Each call is x, y, phase and pointer id, with phase 0 for down, 1 for move and 2 for up.
		// MOVE reports every pointer, POINTER_UP without index bits lifts index 0 (id 0), and the
		// final UP lifts id 5.
		assertCalls("setPositionInput", new Object[] {10, 20, 0, 0}, new Object[] {30, 40, 0, 5},
				new Object[] {11, 21, 1, 0}, new Object[] {31, 41, 1, 5}, new Object[] {11, 21, 2, 0},
				new Object[] {32, 42, 2, 5});

		// a cancelled two-finger touch lifts both fingers
		ShadowASNativeCore.calls.clear();
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 5, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 12, 22, 5, 33, 43));
		assertCalls("setPositionInput", new Object[] {10, 20, 0, 0}, new Object[] {30, 40, 0, 5},
				new Object[] {12, 22, 2, 0}, new Object[] {33, 43, 2, 5});

		KeyEvent any = new KeyEvent(KeyEvent.ACTION_DOWN, 0);
		view.onKeyDown(KeyEvent.KEYCODE_A, any);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, any);
		view.onKeyUp(KeyEvent.KEYCODE_ENTER, any);
		// KEYCODE_A gives no call. A key-down fills the first slot, here KEY_LEFT, and a key-up
		// fills the second, here KEY_OK, with -1 in the other slot.
		assertCalls("keyInput", new Object[] {ASCore.KEY_LEFT, -1}, new Object[] {-1, ASCore.KEY_OK});

		// handleBackKey is called once, and the task move may come later, hence the wait.
		activity.onBackPressed();
		AppHost.waitFor(() -> shadowOf(activity).isTaskMovedToBack());
		assertEquals(1, ShadowASNativeCore.calls("handleBackKey").size());
	}

	// job 23 (ASView): touches, keys and Back before enableEvents are dropped
	@Test
	public void eventsBeforeEnableEventsAreDropped() {
		ASActivity activity = AppHost.start();
		// This new view never gets enableEvents, unlike the activity's own view, so every event
		// below should be dropped.
		ASView view = new ASView(activity, null);
		view.setRenderer(new ASRenderer());
		ShadowASNativeCore.calls.clear();

		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
		view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, 0));
		AtomicBoolean ran = new AtomicBoolean();
		view.queueEvent(() -> ran.set(true)); // runs after anything queued before it
		// Once the marker has run, any forwarded event would already be recorded, so empty lists
		// mean dropped rather than not yet processed.
		AppHost.waitFor(ran::get);
		for (String call : new String[] {"setPositionInput", "keyInput", "handleBackKey"}) {
			assertTrue(call, ShadowASNativeCore.calls(call).isEmpty());
		}
		assertFalse(shadowOf(activity).isTaskMovedToBack());
	}
}
