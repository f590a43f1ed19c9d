// Stand-in for the native game engine libASApp.so (ASNativeCore's natives and loadApp), which is not
// rebuilt here: a Robolectric shadow that records every call the engine receives, with its arguments.
package com.bririmex.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ASNativeCore.class)
public class ShadowASNativeCore {

	/** Every call the engine received, in order: the method name, then its arguments. */
	public static final List<Object[]> calls = new CopyOnWriteArrayList<>();
	/** The banner and interstitial ad unit ids the engine sets during init; none by default. */
	public static String[] adIds = null;

	public static void reset() {
		calls.clear();
		adIds = null;
	}

	/** The arguments of each call of that name, in order. */
	public static List<Object[]> calls(String name) {
		List<Object[]> result = new ArrayList<>();
		for (Object[] call : calls) {
			if (call[0].equals(name)) {
				result.add(Arrays.copyOfRange(call, 1, call.length));
			}
		}
		return result;
	}

	static void record(Object... call) {
		calls.add(call);
	}

	@Implementation protected static void loadApp() { record("loadApp"); }

	@Implementation protected static void init(int system, String dataPath) {
		record("init", system, dataPath);
		if (adIds != null) {
			ASCore.setAdId(adIds[0], adIds[1]);
		}
	}

	@Implementation protected static void setAdVisible(boolean visible) { record("setAdVisible", visible); }

	/** The engine starts and, once its first assets are in, tells the app it is loaded. */
	@Implementation protected static void start() {
		record("start");
		ASCore.appIsLoaded();
	}

	@Implementation protected static void stop() { record("stop"); }
	@Implementation protected static void draw() { record("draw"); }
	@Implementation protected static void sizeChanged(int a, int b, int c, int d, int e, int f, int g, int h) { record("sizeChanged", a, b, c, d, e, f, g, h); }
	@Implementation protected static void setInterstitialFinished() { record("setInterstitialFinished"); }
	@Implementation protected static void setPositionInput(int a, int b, int c, int d) { record("setPositionInput", a, b, c, d); }
	@Implementation protected static void keyInput(int a, int b) { record("keyInput", a, b); }
	@Implementation protected static void sensorChanged(float x, float y, float z) { record("sensorChanged", x, y, z); }
	@Implementation protected static void updatePro() { record("updatePro"); }
	@Implementation protected static void destroy() { record("destroy"); }
	@Implementation protected static void onSurfaceCreated(int a, int b) { record("onSurfaceCreated", a, b); }
	@Implementation protected static boolean handleBackKey() { record("handleBackKey"); return false; }
	@Implementation protected static void HTTPRequestResult(int id, int code, String response) { record("HTTPRequestResult", id, code, response); }
	@Implementation protected static void setConfig(String key, String value) { record("setConfig", key, value); }
	@Implementation protected static void continueApp() { record("continueApp"); }
	@Implementation protected static void setImageData(int a, int b, int c, int d, int[] data) { record("setImageData", a, b, c, d, data); }
	@Implementation protected static void setBannerHeight(int height) { record("setBannerHeight", height); }
	@Implementation protected static void rewardedAdCallback(int id, int code, String type, int amount) { record("rewardedAdCallback", id, code, type, amount); }
	@Implementation protected static boolean hasASInterstitial() { record("hasASInterstitial"); return false; }
	@Implementation protected static void showASInterstitial() { record("showASInterstitial"); }
	@Implementation protected static void resume() { record("resume"); }
	@Implementation protected static boolean hasInAppInterstitial() { record("hasInAppInterstitial"); return false; }
	@Implementation protected static void showInAppInterstitial() { record("showInAppInterstitial"); }
}
