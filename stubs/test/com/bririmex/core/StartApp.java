// The start: runs the program in Robolectric, its host, with the engine stand-in, and prints what the
// engine received. Not one of the tests: `mvn -B test -Dtest=StartApp` runs it (see README).
package com.bririmex.core;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ShadowASNativeCore.reset();
		ASActivity activity = AppHost.start();
		System.out.println("== started: the engine received");
		print();
		System.out.println("splash hidden: " + (activity.findViewById(R.id.splash).getVisibility() == View.GONE));

		ShadowASNativeCore.calls.clear();
		AppHost.controller.pause().stop();
		AppHost.controller.restart().resume();
		AppHost.waitForCall("continueApp");
		System.out.println("== paused, stopped and resumed: the engine received");
		print();
		AppHost.controller.pause().stop().destroy();
	}

	static void print() {
		for (Object[] call : ShadowASNativeCore.calls) {
			StringBuilder line = new StringBuilder("  " + call[0] + "(");
			for (int i = 1; i < call.length; i++) {
				line.append(i > 1 ? ", " : "").append(call[i] instanceof int[] ? "int[" + ((int[]) call[i]).length + "]" : call[i]);
			}
			System.out.println(line.append(")"));
		}
	}
}
