/*
 * Declares the Java side of the native "ASApp" library. loadApp loads the library, and each other
 * method is implemented there and called across JNI. loadApp must run before any native method is
 * called, or the call throws UnsatisfiedLinkError. All members are static, so no instance is
 * needed.
 */
package com.bririmex.core;

public class ASNativeCore {

	public static void loadApp() {
		// On Android this name maps to libASApp.so among the app's native libraries.
		System.loadLibrary("ASApp");
	}
	
	public static native void init(int system, String dataPath);
	public static native void setAdVisible(boolean visible);
	public static native void start();
	public static native void stop();
	public static native void draw();
	/**
	 * Passes the view size, the four safe-area insets and the full screen size in one call.
	 */
	public static native void sizeChanged(int width, int height, int safeAreaLeft, int safeAreaTop, int safeAreaRight, int safeAreaBottom, int screenWidth, int screenHeight);
	public static native void setInterstitialFinished();	
	public static native void setPositionInput(int id, int action, int x, int y);
	public static native void keyInput(int keycode, int action);
	public static native void sensorChanged(float x, float y, float z);
	public static native void updatePro();
	public static native void destroy();
	public static native void onSurfaceCreated(int time, int interval);
	public static native boolean handleBackKey();	
	public static native void HTTPRequestResult(int index, int resultCode, String response);	
	public static native void setConfig(String key, String value);
	public static native void continueApp();	
	public static native void setImageData(int id, int width, int height, int channel, int[] data);	
	public static native void setBannerHeight(int height);
	public static native void rewardedAdCallback(int id, int complete, String type, int amount);
	public static native boolean hasASInterstitial();
	public static native void showASInterstitial();
	public static native void resume();
	public static native boolean hasInAppInterstitial();
	public static native void showInAppInterstitial();
	
}
