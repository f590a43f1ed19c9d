/*
 * Bridges an Android activity to a native game core in ASNativeCore. Static entry points let the
 * core load assets, images and text textures, play sound and music, store settings, run HTTP
 * requests and rewarded ads, and show banners, interstitials, dialogs and sharing. Instance
 * methods forward lifecycle, surface, touch and key events back into the core. A single static
 * instance, core, is set in the constructor and read by the static methods, most of which assume
 * it exists. Calls into native code are serialized by CORE_LOCK_NEW, taken directly through
 * callCore or on the GL thread through queueEvent, while onDrawFrame skips a frame rather than
 * wait. The expected order is construction, then init, then initAfterConsent, with surface and
 * safe-area changes pushed to native as they happen.
 */
package com.bririmex.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.a_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import q3.i_2;

public class ASCore {
	
	final static String TAG = "Core";
	final boolean m_useExternalStorage = false;


	/**
	 * Store flavour codes held in SYSTEM. setupSystemConfig picks one from system_config.txt, and
	 * init forces ANDROID for any other value. Payments, the market link in showApp and the
	 * isPayed and isPayable checks only act for ANDROID.
	 */
	public final static int ANDROID = 0;
	public final static int AMAZON = 1;

	public final static int HUAWEI = 4;
	public final static int SAMSUNG = 5;

	/**
	 * Orientation codes for m_screenOrientation. resetOrientation maps them to ActivityInfo
	 * values, and treats any value other than LANDSCAPE and PORTRAIT_AND_LANDSCAPE as portrait.
	 */
	public final static int PORTRAIT = 0;
	public final static int LANDSCAPE = 1;
	public final static int PORTRAIT_AND_LANDSCAPE = 2;

	/**
	 * Banner positions. When the banner is at BOTTOM, shareScreenshotInt also shifts its read
	 * origin up by the banner height.
	 */
	public final static int TOP = 0;
	public final static int BOTTOM = 1;

	public final static int REWARD_CANCELED = 1;
	public final static int REWARD_FINISHED = 2;
	public final static int REWARD_STARTED = 3;
	public final static int REWARD_EARN = 4;

	public final static int KEY_BACK = 1;
	public final static int KEY_OK = 2;
	public final static int KEY_DOWN = 3;
	public final static int KEY_UP = 4;
	public final static int KEY_LEFT = 5;
	public final static int KEY_RIGHT = 6;

	public static final String ACTION_ASK = "Ask";
	public static final String ACTION_PAY = "Pay";
	public static final String ACTION_PAYED = "Payed";
	public static final String ACTION_RESET = "Reset";
	public static final String ACTION_RATE = "RateApp";
	public static final String ACTION_INTERSTITIAL_DLG = "InterstitialDlg";
	public static final String CATEGORY_APP = "App";
	public static final String CATEGORY_PAYMENT = "Payment";
	public static final String CATEGORY_SOCIAL_MEDIA = "SocialMedia";

	/**
	 * The one live instance, assigned first in the constructor. The static API dereferences it,
	 * and methods without a null check throw if called before construction; most of them catch
	 * that and report it through sendBug.
	 */
	public static ASCore core = null;
	/**
	 * Serializes every call into ASNativeCore across the UI, GL and worker threads. callCore,
	 * forwardKeyInput, setInput and onSurfaceCreated block on it, while onDrawFrame only tries it.
	 */
	static ReentrantLock CORE_LOCK_NEW = new ReentrantLock();
	/**
	 * Created in init. Sound calls check it for null, except loadSound, whose exception is caught
	 * and turned into -1.
	 */
	static ASSoundManager m_soundManager = null;
	static final ASBug m_bugSender = new ASBug();
	static boolean m_isMonkey = false;
	/**
	 * Music handles; a music id is an index into this list. Entries are only ever added, so an id
	 * stays valid for the life of the process.
	 */
	private static final ArrayList<ASSound> m_music = new ArrayList<>();
	/**
	 * Next rewarded ad id. It starts at 1 and only increases, so deleted ids are never handed out
	 * again.
	 */
	static int REWARD_AD_COUNTER = 1;
	static final HashMap<Integer, ASRewardedAd> m_rewardAds = new HashMap<>();
	/**
	 * Open HTTP requests keyed by id. An entry lives from createHTTPRequest until its result is
	 * forwarded.
	 */
	static final HashMap<Integer, ASHttpRequest> m_httpRequests = new HashMap<>();

	/**
	 * SharedPreferences file name used by every load and save. setSettingName only changes which
	 * file later calls use, not data already written.
	 */
	String m_settingName = TAG;
	private int SYSTEM = ANDROID;
	int m_screenOrientation = PORTRAIT;
	final ASSensor m_sensor = new ASSensor();
	int m_bannerPos = TOP;
	String m_adID = "";
	String m_fullscreenAdID = "";
	ASAdManager m_adManager = null;
	/**
	 * Set when consent arrives before init has created m_adManager; init then replays
	 * initAfterConsent.
	 */
	boolean m_initAfterConsentIntLater = false;
	/**
	 * Banner height last pushed to native, subtracted from the screenshot height in
	 * shareScreenshotInt.
	 */
	int m_bannerHeight = 0;
	/**
	 * Visibility the app asked for. It is kept apart from what is shown, because a paid user never
	 * sees the banner whatever this holds.
	 */
	private boolean m_bannerVisibility = false;
	private boolean m_startWithAd = false;
	ASActivity m_context = null;
	ASPaymentManager m_paymentManager = null;
	final ASScore m_score = new ASScore();
	ASSocialMedia m_socialMedia = null;
	ASFirebase m_firebaseAnalytics = null;
	a_2 m_firebaseRemoteConfig = null;
	String m_lastTrackerScreen = "";
	String m_appName = "";
	
	/**
	 * Usable size after subtracting the safe-area insets, as sent to native. m_rawWidth and
	 * m_rawHeight hold the full surface size and also act as the already-sent marker in
	 * setScreenSize.
	 */
	int m_width = 600;
	int m_height = 800;
	int m_rawWidth = 600;
	int m_rawHeight = 800;
	/**
	 * BitmapFactory downscale factor used by loadImageInt. setInSampleSize limits it to 1, 2 or 4.
	 */
	int m_inSampleSize = 1;
	
	/**
	 * Display cutout insets in pixels, filled by setSafeArea. They shrink the size sent to native
	 * and position the screenshot region.
	 */
	int m_safeAreaLeft = 0;
	int m_safeAreaTop = 0;
	int m_safeAreaRight = 0;
	int m_safeAreaBottom = 0;


	
	
	/**
	 * Publishes this as core, then runs native loadApp under the core lock while m_context is
	 * still null. Next it checks the launch intent's "monkey" extra: a value containing "true"
	 * turns on monkey mode, which forces debug logging, blocks exit and starts the repeating
	 * build-info toast.
	 */
	public ASCore(ASActivity context) {
		core=this;
		log(TAG,		 "************ WELCOME TO NORTHWIND ************");
		callCore(ASNativeCore::loadApp);

		m_context = context;
		m_settingName = TAG;
		m_isMonkey = false;
		try {
			Bundle extras = m_context.getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("monkey")) {
					String monkey = extras.getString("monkey");
					if (monkey.contains("true")) {
						m_isMonkey = true;
						showBuildInfo();
					}
				}
			}

		} catch (Exception e) {
			logD(TAG, "Can not check for monkey");
		}


	} //  public ASCore(ASActivity context)


	/**
	 * Falls back to a fixed message when ASAbout throws.
	 */
	public static String aboutText() {
		try {
			return ASAbout.aboutText(false);
		} catch (Exception e) {
			sendBug(e);
		}
		return "Error while getting the info.";
	}

	/**
	 * Ignores unknown ids, including ids whose result was already forwarded and removed.
	 */
	public static void addHTTPRequestData(int _id, String key, String value) {
		try {
			if (!m_httpRequests.containsKey(_id)) {
				return;
			}
			ASHttpRequest request = m_httpRequests.get(_id);
			request.addValue(key, value);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Tells the activity that loading is done, then enables view events, so input reaches the core
	 * only after load.
	 */
	public static void appIsLoaded() {
		try {
			core.m_context.appIsLoaded();
			core.view().enableEvents();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	
	/**
	 * Returns an empty string rather than throwing when core or its activity is missing or the
	 * lookup fails.
	 */
	public static String appPackage() {
		String result = "";
		try {
			if (core == null) {
				return result;
			}
			if (core.m_context == null) {
				return result;
			}
			result = core.m_context.getApplicationInfo().packageName;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns versionCode, or 0 when core is missing or the package lookup fails.
	 */
	public static int appVersion() {
		int result = 0;
		try {
			if (core == null) {
				return result;
			}
			if (core.m_context == null) {
				return result;
			}
			PackageInfo packageInfo = core.m_context.getPackageManager().getPackageInfo(core.m_context.getApplicationInfo().packageName, 0);
			result = packageInfo.versionCode;
		} catch (Exception e) {
		}
		return result;
	}

	
	public static boolean askForPremiumUpgrade() {
		try {
			if (ASGetProDialogAsk.askForPremiumUpgrade()) {
				return true;
			}
		} catch (Exception e) {
			sendBug(e);
		}
		return false;
	}
	
	/**
	 * Paths starting with "/" are checked on the file system. Any other name is tried as an APK
	 * asset by opening it, and a failed open means false. The stream is closed in finally either
	 * way.
	 */
	static boolean assetsExists(String assets) {
		try {
			if(assets.startsWith("/")){
				return new File(assets).exists();
			}
		} catch (Exception e) {
			sendBug(e);
		}
		
		InputStream stream = null;
		try {
			stream = core.m_context.getAssets().open(assets);
			if(stream != null) {
                return true;
			}
		} catch (Exception ignored) {
			return false;
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	static ASBug bugSender() {
		return m_bugSender;
	}

	/**
	 * Runs the runnable while holding CORE_LOCK_NEW. Being a ReentrantLock, it lets a runnable
	 * that itself calls callCore or queueEvent's fallback re-enter on the same thread. Exceptions
	 * from the runnable are reported and the lock is still released.
	 */
	static void callCore(final Runnable runnable) {
		try {
			CORE_LOCK_NEW.lock();
			try {
				runnable.run();
			} catch (Exception e) {
				sendBug(e);
			} finally {
				CORE_LOCK_NEW.unlock();
			}
		} catch (Exception e) {
			sendBug(e);
		}
	}

	
	public static boolean canShowScore() {
		try {
			return core.m_score.canShowScore();
		} catch (Exception e) {
			sendBug(e);
		}
		return false;
	}
	
	public static String country() {
		try {
			return Locale.getDefault().getCountry();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Takes the lowest free id counting up from 1, so ids freed by forwardHTTPRequestResult are
	 * reused. With 1 and 2 open and 1 completed, the next call returns 1 again.
	 */
	public static int createHTTPRequest() {
		int requestID = 1;
		try {
			while (true) {
				if (!m_httpRequests.containsKey(requestID)) {
					m_httpRequests.put(requestID, new ASHttpRequest(requestID));
					return requestID;
				}
				++requestID;
			}
		} catch (Exception e) {
			sendBug(e);
		}
		return -1;
	}
	
	/**
	 * Falls back to "en" only if reading the default locale throws.
	 */
	public static String defaultLanguage() {
		try {
			return Locale.getDefault().getLanguage();
		} catch (Exception e) {
			logD(TAG,"Can not get default language.");
		}
		return "en";
	}


	/**
	 * Total device RAM in bytes, or -1 when core, its activity or the memory query is unavailable.
	 */
	public static long deviceMem() {
		try {
			if (core == null) {
				return -1;
			}
			if (core.m_context == null) {
				return -1;
			}
			ActivityManager activityManager = (ActivityManager) core.m_context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			return memoryInfo.totalMem;
		} catch (Exception e) {
			logE(TAG, "Can't get device mem info");
		}
		return -1;
	}

	public static void downloadHTTPRequest(int _id, String url, String to) {
		try {
			if (!m_httpRequests.containsKey(_id)) {
				return;
			}
			ASHttpRequest request = m_httpRequests.get(_id);
			request.download(url, to);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Moves the task to the background on the UI thread instead of finishing the activity. During
	 * monkey runs, whether flagged by the system or by the intent extra, it does nothing, so the
	 * test stays in the app.
	 */
	public static void exit() {
		try {
			if (core == null) {
				return;
			}
			if (core.context() == null) {
				return;
			}

			core.context().runOnUiThread(() -> {
				if (ActivityManager.isUserAMonkey() || isMonkey()) {
					return;
				}
				core.m_context.moveTaskToBack(true);
			});
		} catch (Exception e) {
			sendBug(e);
		}
	}
	
	/**
	 * Checks assets and absolute paths first, then the app-private "data" directory where
	 * downloaded files are looked up. Unlike getAssetsName, it does not try any extensions.
	 */
	public static boolean fileExists(String resourceName) {
		if (assetsExists(resourceName)) {
			return true;
		}

		try {
			ContextWrapper cw = new ContextWrapper(core.context().getApplicationContext());
			File directory = cw.getDir("data", Context.MODE_PRIVATE);
			File fileToResource = new File(directory, resourceName);
			return fileToResource.exists();
		} catch (Exception e) {
			logE(TAG, "Error while test for download file");
		}

		return false;
	}

	/**
	 * The entry is removed before the result is queued, so a later result for the same id is
	 * dropped and the id becomes free for createHTTPRequest again. The native callback then runs
	 * on the GL thread under the core lock.
	 */
	public static void forwardHTTPRequestResult(int _id, int result, final String response) {
		try {
			if (!m_httpRequests.containsKey(_id)) {
				return;
			}
			// do it only once
			m_httpRequests.remove(_id);
			queueEvent(() -> ASNativeCore.HTTPRequestResult(_id, result, response));
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Passes -1 for the side that did not happen, so a press arrives as (key, -1) and a release as
	 * (-1, key).
	 */
	private void forwardKeyInput(int down, int up) {
		CORE_LOCK_NEW.lock();
		try {
			ASNativeCore.keyInput(down, up);
		} catch (Exception e) {
			sendBug(e);
		} finally {
			CORE_LOCK_NEW.unlock();
		}
	}

	
	/**
	 * Tries, in order: the name as given when it contains a dot and exists; the name plus each
	 * listed extension, first match wins; a file in the app-private "data" directory, returned as
	 * an absolute path. Otherwise the name comes back unchanged, so callers' assetsExists checks
	 * fail and log. For example, "bg" with only "bg.png" present returns "bg.png" after the .webp
	 * probe fails.
	 */
	static String getAssetsName(String assetsName) {
		if (assetsName.contains(".") && assetsExists(assetsName)) {
			return assetsName;
		}

		try {
			if (assetsExists(assetsName + ".webp")) {
				return assetsName + ".webp";
			} else if (assetsExists(assetsName + ".png")) {
				return assetsName + ".png";
			} else if (assetsExists(assetsName + ".jpg")) {
				return assetsName + ".jpg";
			} else if (assetsExists(assetsName + ".txt")) {
				return assetsName + ".txt";
			} else if (assetsExists(assetsName + ".ogg")) {
				return assetsName + ".ogg";
			} else if (assetsExists(assetsName + ".as3d")) {
				return assetsName + ".as3d";
			} else if (assetsExists(assetsName + ".wav")) {
				return assetsName + ".wav";
			} else if (assetsExists(assetsName + ".mp3")) {
				return assetsName + ".mp3";
			} else if (assetsExists(assetsName + ".dat")) {
				return assetsName + ".dat";
			} else if (assetsExists(assetsName + ".txt")) {
				return assetsName + ".txt";
			} else if (assetsExists(assetsName + ".glsl")) {
				return assetsName + ".glsl";
			}
		} catch (Exception e) {
			logE(TAG, "Error while getting assets list");
		}

		// try for download files
		try {
			ContextWrapper cw = new ContextWrapper(core.context().getApplicationContext());
			File directory = cw.getDir("data", Context.MODE_PRIVATE);
			File fileToResource = new File(directory, assetsName);
			if(fileToResource.exists()) {
				return fileToResource.getAbsolutePath();
			}
		} catch (Exception e) {
			logE(TAG, "Error while test for download file");
		}

		return assetsName;
	}

    /**
     * Returns an empty string when the user cannot pay or there is no payment manager.
     */
    public static String getCheapestPrice() {
		try {
			if (!isPayable()) {
				return "";
			}
            if(core.m_paymentManager != null) {
				return core.m_paymentManager.getCheapestProPrice();
            }
		} catch (Exception e) {
			sendBug(e);
		}
		return "";
    }

    /**
     * Uses the translucent-decor theme only for a fullscreen activity that has a top cutout inset.
     * Every other case, including core not yet set, gets the fullscreen theme.
     */
    public static int getDefaultTheme() {
		try {
			if (core != null && core.m_context != null) {
				if (core.m_context.isFullscreen()) {
					if (core.m_safeAreaTop > 0) {
						return android.R.style.Theme_DeviceDefault_Light_NoActionBar_TranslucentDecor;
					}
				}
			}
		} catch (Exception e) {
			logD(TAG, "Can not identify theme");
		}

		return android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen;
	}

	/**
	 * Returns default_value when core or m_firebaseRemoteConfig is null, when h() lacks the key,
	 * or on an exception. Otherwise it returns k(key).a() narrowed to int.
	 */
	static int getRemoteConfigValue(String key, int default_value) {
		if (core == null) {
			return default_value;
		}

		a_2 remoteConfig = core.m_firebaseRemoteConfig;
		if(remoteConfig == null) {
			return default_value;
		}

		try {
			if(core.m_firebaseRemoteConfig.h().containsKey(key)) {
				return (int)core.m_firebaseRemoteConfig.k(key).a();
			}
		} catch (Exception e) {
			logE(TAG, "error while get remote config value");
		}
		logI(TAG, "FirebaseRemoteConfig: use default " + key + ":" + default_value);

		return default_value;
	}

	/**
	 * Nothing here catches, so this throws if core or its activity is null.
	 */
	public static boolean hasConsentDialog() {
		return core.m_context.hasConsentDialog();
	}

	public static boolean hasSensor() {
		try {
			if(core.m_sensor == null) {
				return false;
			}
			return core.m_sensor.hasSensor();
		} catch (Exception e) {
			sendBug(e);
		}
		return false;
	}
	
	public static void hideBanner() {
		try {
			core.setAdBannerVisibility(false);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Monkey mode forces true; otherwise the IS_DEBUG boolean resource decides, and a missing core
	 * or any failure yields false. Every log helper except logV with forceLog checks this, so with
	 * IS_DEBUG false and no monkey run they print nothing.
	 */
	public static boolean isDebug() {
		if(isMonkey()) {
			return true;
		}

		try {
            if(core != null && core.context() != null) {
				return core.context().getResources().getBoolean(R.bool.IS_DEBUG);
            }
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isMonkey() {
		return m_isMonkey;
	}

	/**
	 * True only when the user has not paid yet, the store is ANDROID and the payment manager
	 * reports a pro product available.
	 */
	public static boolean isPayable() {
		try {
			if(isPayed()) {
				return false;
			}
			if(core.system() != ANDROID) {
				return false;
			}
			if(core.m_paymentManager != null) {
				return core.m_paymentManager.isProAvailable();
			}
		} catch (Exception e) {
			sendBug(e);
		}

		return false;
	}


	/**
	 * Paid status is read only on ANDROID with a payment manager; every other case reports false.
	 */
	public static boolean isPayed() {
		try {
			if(core == null) {
				return false;
			}
			if(core.system() != ANDROID) {
				return false;
			}
			if(core.m_paymentManager != null) {
				return core.m_paymentManager.isPro();
			}
		} catch (Exception e) {
			sendBug(e);
		}
		return false;
	}

	/**
	 * Unlike its neighbours, this has no try block, so an exception from the payment manager
	 * reaches the caller.
	 */
	public static boolean isPlayPassUser() {
		if(core == null) {
			return false;
		}
		if(core.system() != ANDROID) {
			return false;
		}
		if(core.m_paymentManager == null) {
			return false;
		}
		return core.m_paymentManager.isPlayPass();
	}

	/**
	 * Computes the diagonal in inches from pixel counts and per-axis dpi. For example, 1200x1920
	 * pixels at 240 dpi are 5 and 8 inches, sqrt(25+64) ≈ 9.4, so the device counts as a tablet.
	 */
	public static boolean isTablet() {
		try {
			if(core == null) {
				return false;
			}
			if(core.context() == null) {
				return false;
			}

			DisplayMetrics dm = new DisplayMetrics();
			core.context().getWindowManager().getDefaultDisplay().getMetrics(dm);
			double y = Math.pow(dm.heightPixels/dm.ydpi,2);
			double x = Math.pow(dm.widthPixels/dm.xdpi,2);
			double screenInches = Math.sqrt(x+y);
			return screenInches >= 7.0; // Device is a 7" tablet
		} catch (Exception e) {
			log(TAG, "error while getting tablet mode?");
		}
		return false;
	}

	/**
	 * Wraps loadImageInt so any exception is reported and false is returned.
	 */
	public static boolean loadImage(String assetsName) {
		boolean result = false;
		try {
			result = loadImageInt(assetsName);
		} catch (Exception e) {
			sendBug(e);
		}
		return result;
	}

	/**
	 * Decodes an image and hands its pixels to native through setImageData, returning whether that
	 * happened. Absolute paths are decoded from the file system; any other name, or a file decode
	 * that returned null, is decoded from assets.
	 */
	public static boolean loadImageInt(String imageName) {
		String assetsName = getAssetsName(imageName);

		if (!assetsExists(assetsName)) {
			logE(TAG, "Image '" + imageName + "' not found.");
			return false;
		}

		Bitmap bitmap=null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false stops density scaling, so the size reaching native is the file's size
		// divided only by inSampleSize.
		options.inScaled = false;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = core.m_inSampleSize;

		try {
			if (assetsName.startsWith("/")) {
				bitmap = BitmapFactory.decodeFile(assetsName, options);
			}

		} catch (Exception e) {
			sendBug(e);
		}
		if (bitmap == null) {
			try (InputStream is = core.m_context.getAssets().open(assetsName)) {
				bitmap = BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
				sendBug(e);
				logE(TAG, "Error while loading external file" + e.getMessage());
				return false;
			}
		}

		if (bitmap == null) {
			logE(TAG, "Could not load layer '" + assetsName + "'.");
			return false;
		}

		// The size before power-of-two scaling goes to native together with the scaled texture
		// size.
		int realWidth = bitmap.getWidth();
		int realHeight = bitmap.getHeight();

		try {
			// For example, a 300x200 image becomes a 512x256 texture. Each side is rounded up on
			// its own, so the aspect ratio can change.
			int texW = nextPowerOfTwo(bitmap.getWidth());
			int texH = nextPowerOfTwo(bitmap.getHeight());

			//Create a new image of the size of the power of two.
			if (texW != bitmap.getWidth() || texH != bitmap.getHeight()) {
				logE(TAG, "Image '" + imageName + "' not PoT scale it from " + bitmap.getWidth() + "x" + bitmap.getHeight() + " to " + texW + "x" + texH);
				bitmap = Bitmap.createScaledBitmap(bitmap, texW, texH, true);
			}
		} catch (Exception e) {
			sendBug(e);
			return false;
		}

        // getPixels yields ARGB ints row by row from the top, with the row stride equal to the
        // width.
        int[] imgData = new int[bitmap.getWidth()*bitmap.getHeight()];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.getPixels(imgData, 0, bitmap.getWidth(), 0, 0, width, height);
        ASNativeCore.setImageData(realWidth, realHeight, width, height, imgData);

        // The bitmap is not used after its pixels are copied into imgData, so its memory is
        // released at once.
        bitmap.recycle();

        return true;
	}

	/**
	 * Returns the new entry's index: the first call gives 0, the next 1. Loading the same asset
	 * twice creates two separate entries.
	 */
	public static int loadMusic(String assetsName) {
		int loadID;
		try {
			final ASSound sound = new ASSound(assetsName);
			m_music.add(sound);
			loadID = m_music.size();
		} catch (Exception e) {
			sendBug(e);
			return -1;
		}
		return loadID - 1;
	}

	public static int loadSound(String assetsName) {
		try {
			return m_soundManager.loadSound(assetsName);
		} catch (Exception e) {
			sendBug(e);
		}
		return -1;
	}

	public static boolean loadTextTexture(String text, int width, int height, int fontSize) {
		boolean result = false;
		try {
			result = loadTextTextureInt(text, width, height, fontSize);
		} catch (Exception e) {
			sendBug(e);
		}
		return result;
	}

	/**
	 * Renders white, bold, anti-aliased text wrapped to width into a width x height bitmap. The
	 * same size is sent to native as both real and texture size, so no power-of-two step is
	 * applied here. Null or empty text returns false without touching native.
	 */
	public static boolean loadTextTextureInt(String text, int width, int height, int fontSize) {
		if(text == null) {
			return false;
		}
		if(text.length() == 0) {
			return false;
		}

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        StaticLayout staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        // Centres the text block vertically. For example, a 48-pixel-high layout in a 128-pixel
        // bitmap is drawn 40 pixels down. Text taller than the bitmap gets a negative offset and
        // is clipped at both edges.
        canvas.translate(0,(height - staticLayout.getHeight()) / 2f);

        staticLayout.draw(canvas);

        int[] imgData = new int[bitmap.getWidth()*bitmap.getHeight()];
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bitmap.getPixels(imgData, 0, bitmap.getWidth(), 0, 0, w, h);
        ASNativeCore.setImageData(w, h, w, h, imgData);
        bitmap.recycle();
        return true;
    }

	public static void log(String tag, String txt) {
		if(isDebug()) {
			logV(tag,txt);
		}
	}

	public static void logAssert (String tag, String txt) {
		if(isDebug()) {
			Log.wtf("AS " + tag, txt);
		}
	}

	public static void logD (String tag, String txt) {
		if(isDebug()) {
			Log.d("AS " + tag, txt);
		}
	}

	public static void logE (String tag, String txt) {
		if(isDebug()) {
			Log.e("AS " + tag, txt);
		}
	}

	public static void logI (String tag, String txt) {
		if(isDebug()) {
			Log.i("AS " + tag, txt);
		}
	}
	/**
	 * Delegates without forceLog, so output still depends on isDebug.
	 */
	public static void logV(String tag, String txt) {
		logV(tag,txt,false);
	}

	public static void logW (String tag, String txt) {
		if(isDebug()) {
			Log.w("AS " + tag, txt);
		}
	}

	public static void openFacebook() {
		ASSocialMedia.openFacebook();
	}

	public static void openInstagram() {
		ASSocialMedia.openInstagram();
	}

	/**
	 * Any failure to start the viewer, such as no app for the URL, is logged and reported.
	 */
	public static void openLink(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			core.m_context.startActivity(intent);
		} catch (Exception e) {
			logE(TAG, "Can not open link '" + url + "'");
			sendBug(e);
		}
	}

	public static void openPrivacyPolicy() {
		ASAbout.openPrivacyPolicy();
	}
	
	public static void openTwitter() {
		ASSocialMedia.openTwitter();
	}

	public static void openYouTube() {
		ASSocialMedia.openYouTube();
	}
	
	/**
	 * Music calls run on a background task through runAsync, so they return before the player
	 * changes state.
	 */
	public static void pauseMusic(final int music_id) {
		runAsync(() -> pauseMusicInt(music_id));
	}

	/**
	 * Ids outside 0 to size-1 are ignored.
	 */
	public static void pauseMusicInt(final int music_id) {
		try {
			if (m_music.size() <= music_id || music_id < 0) {
				return;
			}
			final ASSound currentMusic = m_music.get(music_id);
			if (currentMusic == null) {
				return;
			}
			currentMusic.pause();
		} catch (Exception e) {
			sendBug(e);
		}
	}
	
	public static void pauseSound(final int sound_id) {
		try {
			if (m_soundManager != null) {
				runAsync(() -> m_soundManager.stopSound(sound_id));
			}

		} catch (Exception e) {
			sendBug(e);
		}
	}
	
	public static void pay() {
		pay("");
	}

    /**
     * Requests the cheapest pro product, only when isPayable is true.
     */
    public static void payCheapest() {
		try {
			if (!isPayable()) {
				return;
			}
		    if(core.m_paymentManager != null) {
				core.m_paymentManager.getCheapestPro();
		    }
		} catch (Exception e) {
			sendBug(e);
		}
    }

    public static void playMusic(final int music_id, final boolean loop) {
		runAsync(() -> playMusicInt(music_id, loop));
	}

	public static void playMusicInt(final int music_id, final boolean loop) {
		try {
			if (m_music.size() <= music_id || music_id < 0) {
				return;
			}
			final ASSound currentMusic = m_music.get(music_id);
			if (currentMusic == null) {
				return;
			}
			currentMusic.start(loop);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * The loop flag is checked inside the background task, choosing between playLoopedSound and
	 * playSound.
	 */
	public static void playSound(final int sound_id, final boolean loop) {
		try {
			if (m_soundManager != null) {
				runAsync(() -> {
					if (loop) {
						m_soundManager.playLoopedSound(sound_id);
					} else {
						m_soundManager.playSound(sound_id);
					}
				});
			}

		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Returns false when there is no social media helper.
	 */
	public static boolean pollRate() {
		try {
			if(core.m_socialMedia != null) {
				return core.m_socialMedia.pollRate();
			}
		} catch (Exception e) {
			sendBug(e);
		}
		return false;
	}


	// Queues the runnable on the GL thread under the core lock,
	// or runs it directly when no view is available.
	static void queueEvent(final Runnable r) {
		try {
			if (core != null) {
				if (core.m_context != null) {
					if (core.m_context.view() != null) {
						// The runnable is wrapped in callCore so it also runs under the core lock
						// on the GL thread. The fallback below runs it directly on the caller's
						// thread without taking the lock, for example before the view exists.
						core.m_context.view().queueEvent(() -> callCore(r));
						return;
					}
				}
			}
		} catch (Exception e) {
			sendBug(e);
		}
		try {
			r.run();
		} catch (Exception e) {
			sendBug(e);
		}
	}
	
	/**
	 * Returns an empty array, never null, when the file is missing or reading fails.
	 */
	public static byte[] readBinFile(String assetsName) {
		byte[] result = new byte[0];
		try {
			result = readBinFileInt(assetsName);
		} catch (Exception e) {
			sendBug(e);
		}
		return result;
	}
	
	/**
	 * Resolves the name like readFileInt. When a File with that path exists it is read from disk,
	 * otherwise from assets. The buffer is sized by available() and filled with a single read.
	 */
	public static byte[] readBinFileInt(String assetsName) {
		assetsName = getAssetsName(assetsName);

		if (!assetsExists(assetsName)) {
			logE(TAG, "File '" + assetsName + "' not found.");
			return new byte[0];
		}

		InputStream stream = null;
		try {
			File file = new File(assetsName);
			if (file.exists()) {
				stream = new FileInputStream(file);
			}
			if (stream == null) {
				stream = core.m_context.getAssets().open(assetsName);
			}
			if (stream == null) {
				logAssert(TAG, "Can not load file '" + assetsName + "'");
				return new byte[0];
			}

			byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return buffer;
		} catch (IOException e) {
			sendBug(e);
		}

		return new byte[0];
	}
	
	public static String readFile(String assetsName) {
		String result = "";
		try {
			result = readFileInt(assetsName);
		} catch (Exception e) {
			sendBug(e);
		}
		return result;
	}
	
	/**
	 * Absolute paths are read from disk and other names from assets. The bytes are decoded with
	 * the platform default charset, and a missing file gives an empty string.
	 */
	public static String readFileInt(String assetsName) {
		assetsName = getAssetsName(assetsName);

		if (!assetsExists(assetsName)) {
			logE(TAG, "File '" + assetsName + "' not found.");
			return "";
		}

		InputStream stream = null;
		try {
			try {
				if(assetsName.startsWith("/")) {
					stream = new FileInputStream(assetsName);
				}
			} catch (Exception e) {
				sendBug(e);
			}
			if (stream == null) {
				stream = core.m_context.getAssets().open(assetsName);
			}
			if (stream == null) {
				logAssert(TAG, "Can not load file '" + assetsName + "'");
				return "";
			}

			byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer);
		} catch (IOException e) {
			sendBug(e);
		}

		return "";
	}
	
	/**
	 * LANDSCAPE maps to landscape and PORTRAIT_AND_LANDSCAPE to full user rotation. Any other
	 * value, including unknown ones, locks portrait.
	 */
	public static void resetOrientation() {
		try {
			if (core == null) {
				return;
            }
			if (core.m_context == null) {
				return;
			}
			if(core.m_screenOrientation == LANDSCAPE) {
				log(TAG,		"ScreenOrientation LANDSCAPE");
            	core.m_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if(core.m_screenOrientation == PORTRAIT_AND_LANDSCAPE) {
				log(TAG,		"ScreenOrientation PORTRAIT_AND_LANDSCAPE");
            	core.m_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
			} else {
				log(TAG,		"ScreenOrientation PORTRAIT");
            	core.m_context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Forwards an ad event to native on the GL thread, with the id handed out by rewardedAdCreate.
	 */
	public static void rewardedAdCallback(final int unique_id, final int type, final String msg, int amount) {
		queueEvent(() -> ASNativeCore.rewardedAdCallback(unique_id, type, msg, amount));
	}

	/**
	 * Ids start at 1 and go up by one per call; -1 is returned only if construction throws. The
	 * unit id is passed as both of the first two constructor arguments.
	 */
	public static int rewardedAdCreate(String unitId) {
		try {
			final int unique_id = REWARD_AD_COUNTER;
			++REWARD_AD_COUNTER;
			final ASRewardedAd rewardAd = new ASRewardedAd(unitId, unitId, unique_id);
			m_rewardAds.put(unique_id, rewardAd);
			return unique_id;
		} catch (Exception e) {
			sendBug(e);
		}
		return -1;
	}

	/**
	 * Only removes the map entry; nothing is called on the ad itself.
	 */
	public static void rewardedAdDelete(int unique_id) {
		try {
			if(m_rewardAds.containsKey(unique_id)) {
				m_rewardAds.remove(unique_id);
			}
		} catch (Exception e) {
			sendBug(e);
		}
	}

	public static boolean rewardedAdIsLoaded(int unique_id) {
		try {
			if(!m_rewardAds.containsKey(unique_id)) {
				return false;
			}
			return m_rewardAds.get(unique_id).isLoaded();
		} catch (Exception e) {
			sendBug(e);
		}
		return false;
	}

	public static void rewardedAdLoad(int unique_id) {
		try {
			if(!m_rewardAds.containsKey(unique_id)) {
				return;
			}
			m_rewardAds.get(unique_id).load();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Opens the ad directly, whereas rewardedAdShowDlg calls show with a message. Unknown ids are
	 * ignored by both.
	 */
	public static void rewardedAdShowAd(int unique_id) {
		try {
			if(!m_rewardAds.containsKey(unique_id)) {
				return;
			}
			m_rewardAds.get(unique_id).open();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	public static void rewardedAdShowDlg(int unique_id, String msg) {
		try {
			if(!m_rewardAds.containsKey(unique_id)) {
				return;
			}
			m_rewardAds.get(unique_id).show(msg);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	static void runAsync(Runnable run) {
		ASActivity.runAsync(run);
	}

	/**
	 * apply writes asynchronously: loadSetting sees the value at once, but it may not be on disk
	 * yet.
	 */
	public static void saveSetting(final String key, final String value) {
		try {
			if (core == null) {
				return;
            }
			if (core.m_context == null) {
				return;
            }
            SharedPreferences settings = core.m_context.getSharedPreferences(core.m_settingName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			editor.apply();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Central handler for exceptions caught throughout this class; null is ignored.
	 */
	public static void sendBug(Exception e) {
		if (e == null) {
			return;
		}
		m_bugSender.uncaughtException(Thread.currentThread(), e, false);
	}

	public static void sendError(String stack) {
		if (stack == null) {
			return;
		}
		m_bugSender.sendError(stack);
	}

	public static void sendHTTPRequest(int _id, String url) {
		try {
			if (!m_httpRequests.containsKey(_id)) {
				return;
			}
			ASHttpRequest request = m_httpRequests.get(_id);
			request.send(url);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * A visible request shows the banner and sends its size as the height, but only for unpaid
	 * users. Hiding, or any paid user, hides the view and sends height 0.
	 */
	private void setAdBannerVisibilityInternal(boolean visible) {
		if (m_adManager != null) {
			if (visible && !isPayed()) {
				m_adManager.hideAdView(false);
				setBannerHeight(m_adManager.bannerSize());
			} else {
				m_adManager.hideAdView(true);
				setBannerHeight(0);
			}
		}
	}

	/**
	 * init reads these ids when it builds the ASAdManager, so values set afterwards do not reach
	 * that manager.
	 */
	public static void setAdId(String adID, String fullscreenAdID) {
		core.m_adID = adID;
		core.m_fullscreenAdID = fullscreenAdID;
	}

	/**
	 * Read when the banner is added or reset, and by the screenshot code.
	 */
	public static void setBannerPos(int pos) {
		core.m_bannerPos = pos;
	}

	/**
	 * Values other than 1, 2 or 4 are ignored. A factor of 2 makes a 1024x1024 image decode as
	 * 512x512 before the power-of-two step.
	 */
	public static void setInSampleSize(int inSampleSize) {
		if (inSampleSize != 1 && inSampleSize != 2 && inSampleSize != 4) {
			return;
		}
		if (core == null) {
			return;
		}
		core.m_inSampleSize = inSampleSize;
		log(TAG, "App set InSampleSize to " + core.m_inSampleSize);
	}

	public static void setInterstitialFinishedQueued() {
		queueEvent(ASNativeCore::setInterstitialFinished);
	}

	public static void setLoadingProgress(final int progress, final int max) {
		try {
			if (core== null) {
				return;
            }
			if (core.m_context== null) {
				return;
            }
			core.m_context.setLoadingProgress(progress, max);
		} catch (Exception e) {
			sendBug(e);
		}
	}

    public static void setMusicVolume(final int music_id, final int volume) {
		runAsync(() -> setMusicVolumeInt(music_id, volume));
	}

	public static void setMusicVolumeInt(final int music_id, final int volume) {
		try {
			if (m_music.size() <= music_id || music_id < 0) {
				return;
			}
			final ASSound currentMusic = m_music.get(music_id);
			if (currentMusic == null) {
				return;
			}
			currentMusic.setVolume(volume);
		} catch (Exception e) {
			sendBug(e);
		}
	}
	
	/**
	 * Stores the insets and refreshes system UI in portrait when there is a top inset. It then
	 * zeroes the raw size before re-sending that same size, so setScreenSize's no-change check
	 * cannot skip it: the surface is unchanged but the usable area is not. Finally the banner is
	 * reset against the layout.
	 */
	private void setSafeArea (int top, int left, int right, int bottom) {
		m_safeAreaLeft = left;
		m_safeAreaTop = top;
		m_safeAreaRight = right;
		m_safeAreaBottom = bottom;
		if(m_screenOrientation == PORTRAIT) {
			if (m_safeAreaTop > 0) {
				m_context.view().updateSystemUiVisibility();
			}
		}
		int currentRawWidth = m_rawWidth;
		int currentRawHeight = m_rawHeight;
		m_rawWidth = 0;
		m_rawHeight = 0;
		setScreenSize(currentRawWidth, currentRawHeight, true);
		resetBanner();
	}
	
	public static boolean setScore(String scoreName, long value) {
		try {
			return core.m_score.setScore(scoreName, value);
		} catch (Exception e) {
			sendBug(e);
		}
		return false;
	}
	
	/**
	 * Dereferences core without a null check and applies the orientation immediately.
	 */
	public static void setScreenOrientation(int orientation) {
		core.m_screenOrientation = orientation;
		resetOrientation();
	}
	
	public static void setSettingName(String settingName) {
		core.m_settingName = settingName;
	}

	public static void setSoundVolume(int sound_id, int volume) {
		try {
			if (m_soundManager != null) {
				m_soundManager.setVolume(sound_id, volume);
			}
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Resolves missing extensions like the other loaders; when nothing is found it only logs.
	 */
	public static void setSplashScreenImage(String fileName) {
		if(core == null) {
			return;
		}
		if(core.m_context == null) {
			return;
		}

		fileName = getAssetsName(fileName);

		if (assetsExists(fileName)) {
			core.m_context.setSplashScreenImage(fileName);
		} else {
			logE(TAG, "SplashScreenImage does't exist");
		}
	}

    /**
     * Joins the non-empty parts with "_": ("App","RateApp","") gives "App_RateApp", ("","Pay","x")
     * gives "Pay_x", and ("App","","L") gives "App_L". When all parts are empty nothing is sent. A
     * null part throws, and the error is only logged.
     */
    public static void setTrackEvent(String category, String action, String label, long value) {
		try {
			if(core == null) {
				return;
			}
			if(core.m_firebaseAnalytics == null) {
				return;
			}

			String event = "";
			if(action.length() > 0) {
				event = category;
				if(category.length() > 0) {
					event += "_";
				}
				event += action;
			} else {
				event = category;
			}

			if(label.length() > 0) {
				if(event.length() > 0) {
					event += "_";
				}
				event += label;
			}

			if(event.length() > 0) {
				core.m_firebaseAnalytics.logEvent(event, category, action, value);
			}

		} catch (Exception e) {
			logE(TAG, "send Event Error");
		}
    }

    public static void setTrackScreen(final String pageName) {
		try {
			core.setCustomTrackScreen(pageName);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	public static void shareGame() {
		try {
			if(core.m_socialMedia != null) {
				core.m_socialMedia.shareGame();
			}
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * When the instance method throws, this shows a toast, optionally falls back to sharing the
	 * game, and reports the error.
	 */
	public static void shareScreenshot(final boolean openSharingDialog, boolean shareGameOnFail) {
		try {
			core.shareScreenshotInt(openSharingDialog, shareGameOnFail);
		} catch (Exception e) {
			core.showToast("Can not create screenshot for sharing :-(");
			if (shareGameOnFail) {
				shareGame();
			}
			sendBug(e);
		}
	}

	public static void showAbout() {
		try {
			ASAbout.showAbout();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	public static void showAchievements() {
		try {
			core.m_score.showAchievements();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Builds a referral suffix from this app's package with dots turned into underscores, so
	 * "a.b.c" becomes "a_b_c", or "InApp" if that lookup fails. On ANDROID the market URI is tried
	 * first. If no activity takes it, or the store flavour is another one, the web page is opened
	 * instead.
	 */
	public static void showApp(String appId) {
		if (core == null) {
			return;
		}
		if (core.m_context == null) {
			return;
		}

		String app = "";
		try {
			app = core.context().getApplicationContext().getPackageName();
			app = app.replace('.', '_');
		} catch (Exception e) {
			app = "InApp";
		}
		final String referralLink = "&referrer=utm_source%3D" + app + "%26utm_medium%3DBanner";

		try {
			if(core.system() == ANDROID) {
				try {
					core.context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId + referralLink)));
					return;
				} catch (Exception e) {
					// fall back to the website
				}
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://pro.northwind.example?show=" + appId + "&sys=android"));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			core.context().startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "error while rating", e);
			sendBug(e);
		}
	}

	public static void showBanner() {
		try {
			core.setAdBannerVisibility(true);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	public static void showConsentDialog() {
		try {
			core.m_context.showConsentDialog();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Static form without an icon; it dereferences core without a check.
	 */
	public static void showDialog(String title, String msg) {
		core.showDialog(title, msg, null);
	}

    /**
     * Paid users skip the ad, but setInterstitialFinished is still queued, so native gets the same
     * completion call. Otherwise the first available of the ad manager, the native in-app
     * interstitial and ASInterstitial is used. An exception also queues the completion call.
     */
    public static void showInterstitail() {
		try {
			if (isPayed()) {
				setInterstitialFinishedQueued();
				return;

			}

            if(core.m_adManager != null) {
				core.m_adManager.showFullscreenAd();
            	return;
            }
			if(ASNativeCore.hasInAppInterstitial()) {
				core.showInAppInterstitial();
				return;
			}

			ASInterstitial.showInterstitial();
		} catch (Exception e) {
			sendBug(e);
			setInterstitialFinishedQueued();
		}

	}

	public static void showMoreGames() {
		try {
			if ( core == null ) {
				return;
            }
			if ( core.m_socialMedia != null ) {
				core.m_socialMedia.showMoreGames(false, true);
			}
		} catch (Exception e) {
			sendBug(e);
		}
	}

    public static void showScore(String scoreName, boolean testGame) {
		try {
			core.m_score.showScore(scoreName, testGame);
		} catch (Exception e) {
			sendBug(e);
		}

	}

	public static void startSensor() {
		try {
			if (core.m_sensor == null) {
				return;
            }
			core.m_sensor.start();
		} catch (Exception e) {
			sendBug(e);
		}
	}

    public static void stopMusic(final int music_id) {
			runAsync(() -> stopMusicInt(music_id));
	}

	public static void stopMusicInt(final int music_id) {
		try {
            if (m_music.size() <= music_id || music_id < 0) {
                return;
            }
            final ASSound currentMusic = m_music.get(music_id);
            if (currentMusic == null) {
                return;
            }
            currentMusic.stop();
        } catch (Exception e) {
            sendBug(e);
        }
	}

	public static void stopSensor() {
		try {
            if (core.m_sensor == null) {
                return;
            }
            core.m_sensor.stop();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	public static void stopSound(final int sound_id) {
		try {
			if (m_soundManager != null) {
				runAsync(() -> m_soundManager.stopSound(sound_id));
			}

		} catch (Exception e) {
			sendBug(e);
		}
	}

    /**
     * Android API level as a decimal string.
     */
    public static String systemVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static void uncaughtExceptionInternal(final String stack, final String thread, final boolean isNative) {
		ASBug.uncaughtExceptionInternal(stack, thread, isNative);
	}

	public static void unlockAchievement(final String achievementID) {
		try {
            core.m_score.unlockAchievement(achievementID);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Runs only for fullscreen activities on API 28 and later, where DisplayCutout exists. A null
	 * window, insets or cutout leaves the stored insets as they are. setSafeArea is called only
	 * when an inset changed, so an unchanged size is not re-sent to native.
	 */
	private void updateDisplayCutoutsInternal() {
		if(m_context == null) {
			return;
		}
		if(!m_context.isFullscreen()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				try {
					if(m_context.getWindow() == null) {
						return;
					}
					if(m_context.getWindow().getDecorView().getRootWindowInsets() == null) {
						return;
					}
					DisplayCutout cutout = m_context.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
					if (cutout == null) {
						return;
					}

					int top = cutout.getSafeInsetTop();
					int bottom = cutout.getSafeInsetBottom();
					int left = cutout.getSafeInsetLeft();
					int right = cutout.getSafeInsetRight();
					log(TAG, "safe area left:" + left + ", top:" + top + ", right:" + right + ", bottom:" + bottom);

					if (top != m_safeAreaTop || bottom != m_safeAreaBottom || left != m_safeAreaLeft || right != m_safeAreaRight) {
						setSafeArea(top, left, right, bottom);
					}

				} catch (Exception e) {
					logE(TAG, "can't get display cutouts.");
				}
			}
	}

	/**
	 * Pushes every remote config entry to native as its key and b() value. It is reached through
	 * queueEvent, so it runs under the core lock.
	 */
	static void updateRemoteConfig() {
		a_2 remoteConfig = core.m_firebaseRemoteConfig;
		if(remoteConfig == null) {
			return;
		}

		try {
			for (Map.Entry<String, i_2> property : core.m_firebaseRemoteConfig.h().entrySet()) {
				ASNativeCore.setConfig(property.getKey(), property.getValue().b());
				logI(TAG, "FirebaseRemoteConfig: " + property.getKey() + ":" + property.getValue().b());
			}
		} catch (Exception e) {
			logE(TAG, "error while apply firebase remote config");
		}
	}

	public static void useAdSound(final boolean use) {
		ASAdManager.useSound(use);
	}

	/**
	 * Adds the banner to the layout at m_bannerPos, then applies the stored requested visibility.
	 */
	void addAdMobToView() {
		if (m_adManager != null) {
			m_adManager.addToLayout(m_context.layout(), m_bannerPos);
			setAdBannerVisibilityInternal(m_bannerVisibility);
		}
	}

    public String appName() {
        return m_appName;
    }
	
	public int bannerPos() {
		return m_bannerPos;
	}

	public ASActivity context() {
		return m_context;
	}

	/**
	 * Reads a region of the current GL framebuffer into an ARGB bitmap, which needs the GL context
	 * current on this thread. Returns null when the read throws; an out-of-memory error on the two
	 * w*h int arrays propagates to the caller.
	 */
	Bitmap createBitmapFromGLSurface(int x, int y, int screenWidth, int screenHeight) throws OutOfMemoryError {
		 int bitmapBuffer[] = new int[screenWidth * screenHeight];
		 int bitmapSource[] = new int[screenWidth * screenHeight];
		 IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		 intBuffer.position(0);
		 try {
			 GLES20.glReadPixels(x, y, screenWidth, screenHeight,
					 GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);

			 int offset1, offset2;
			 for (int i = 0; i < screenHeight; i++) {
				 offset1 = i * screenWidth;
				 // GL rows start at the bottom, so row i lands at row height-1-i. With height 4,
				 // row 0 becomes row 3.
				 offset2 = (screenHeight - i - 1) * screenWidth;
				 for (int j = 0; j < screenWidth; j++) {
					 int texturePixel = bitmapBuffer[offset1 + j];
					 // Swaps bits 0-7 with bits 16-23 and keeps alpha and green, so 0xAABBGGRR
					 // becomes 0xAARRGGBB.
					 int blue = (texturePixel >> 16) & 0xff;
					 int red = (texturePixel << 16) & 0x00ff0000;
					 int pixel = (texturePixel & 0xff00ff00) | red | blue;
					 bitmapSource[offset2 + j] = pixel;
				 }
			 }
		 } catch (Exception e) {
		 	return null;
		 }
		 return Bitmap.createBitmap(bitmapSource, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Encodes today as (year-2000)*10000 + month*100 + day, with a 1-based month and the year part
	 * clamped to 0 before 2000. days() decodes this format.
	 */
	public int dayID() {
		Calendar now = Calendar.getInstance();
		int id = now.get(Calendar.YEAR) - 2000;
		id = Math.max(0, id) * 10000;
		id += 100 * (now.get(Calendar.MONTH) + 1);
		id += now.get(Calendar.DAY_OF_MONTH);
		return id;
	}

	/**
	 * Returns the absolute number of whole days between two day ids; argument order does not
	 * matter. Both calendars keep the current time of day, which cancels out. Calendar is lenient,
	 * so a month field of 13 rolls into the next year.
	 */
	public int days(int newDate, int lastDate) {
		try {
			int year = newDate / 10000 + 2000;
			int month = newDate % 10000 / 100;
			int day = newDate % 100;
			int year1 = lastDate / 10000 + 2000;
			int month1 = lastDate % 10000 / 100;
			int day1 = lastDate % 100;

			// day ids store the month 1-based, Calendar expects it 0-based
			Calendar calendar1 = Calendar.getInstance();
			calendar1.set(year, month - 1, day);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.set(year1, month1 - 1, day1);

			//here your time in miliseconds
			long millis1 = calendar1.getTimeInMillis();
			long millis2 = calendar2.getTimeInMillis();

			long diff = Math.abs(millis2 - millis1);
			// A day is 86,400,000 ms; rounding counts a day shortened or lengthened by a DST change as one.
			long diffDays = Math.round(diff / (24.0 * 60 * 60 * 1000));

			return (int) diffDays;
		} catch (Exception e) {
			sendBug(e);
		}
		return 0;
	}

	/**
	 * Releases the ad and payment managers in separate try blocks, so a failure in one does not
	 * skip the other.
	 */
	public void destroy () {
		try {
			if(m_adManager != null) {
				m_adManager.destroy();
			}
		} catch (Exception e) {
			log(TAG, "error while destroy AdManager");
		}
		try {
			if(m_paymentManager != null) {
				m_paymentManager.destroy();
			}
		} catch (Exception e) {
			log(TAG, "error while destroy PaymentManager");
		}
		log(TAG, "bye bye");
	}

	/**
	 * Starts from the store name. "Premium" replaces it for paid users, and "PlayPass" replaces
	 * that for pass users.
	 */
	public String getAppType() {
		String type = "Unknow";
		try {
			if (system() == AMAZON) {
				type = "Amazon";
			} else if (system() == SAMSUNG) {
				type = "Samsung";
			} else if (system() == HUAWEI) {
				type = "Huawei";
			} else {
				type = "Play";
			}
			if (isPayed()) {
				type = "Premium";
				if(isPlayPassUser()) {
					type = "PlayPass";
				}
			}
		} catch(Exception e) {
			sendBug(e);
		}
		return type;
	}

	/**
	 * setupSystemConfig must run before native init because SYSTEM is passed to it, and the
	 * payment manager is created before isPayed is first consulted. The ad manager is created
	 * inside synchronized(this), and initAfterConsent checks it under the same monitor, so it
	 * either sees the manager or leaves the flag that is replayed here.
	 */
	public void init() {
		try {
			PackageManager packageManager = context().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context().getApplicationInfo().packageName, 0);
			String appName = null;
			if (applicationInfo != null) {
				appName = packageManager.getApplicationLabel(applicationInfo).toString();
			}
            if (appName != null && appName.length() > 0) {
                m_appName = appName;
            }
		} catch (Exception e) {
			logE(TAG, "Can't get app name");
		}
		m_soundManager = new ASSoundManager();

		setupSystemConfig();
		// Any code other than the four known ones is replaced by ANDROID.
		switch (system()) {
		case ASCore.AMAZON:
			log(TAG,        "System AMAZON");
			break;
		case ASCore.ANDROID:
			log(TAG,        "System ANDROID");
			break;
		case ASCore.SAMSUNG:
			log(TAG,        "System SAMSUNG");
			break;
		case ASCore.HUAWEI:
			log(TAG,        "System HUAWEI");
			break;
		default:
			SYSTEM = ANDROID;
			log(TAG,        "System UNKNOWN force ANDROID");
			break;
		}
		log("RACE", "ASNativeCore::init");
		// Runs under the core lock, so it cannot overlap a frame or an input event.
		callCore(() -> ASNativeCore.init(SYSTEM, m_appName));


        resetOrientation();

		m_bugSender.setCoreData(this);

    	
    	log(TAG,		"Settings '" + m_settingName + "'");
        
        if(system() == ANDROID) {
            m_paymentManager = new ASPaymentManager();
            m_paymentManager.init(this);
        }
        
        log(TAG,		"Init social media");
        m_socialMedia = new ASSocialMedia();
        m_socialMedia.init();

        if(isPayed()) {
    		log(TAG,			"Version UNLOCK_APPED");
        } else {
    		log(TAG,			"Version FREE");
        }
        synchronized(this) {
            m_adManager = new ASAdManager(m_adID, m_fullscreenAdID);
            if(m_initAfterConsentIntLater) {
                initAfterConsent();
            }
        }
		m_score.onCreate();
	}

	/**
	 * If init has not built the ad manager yet, this only records the request. Otherwise the real
	 * work is posted through ASAdManager.postRunnable.
	 */
	public void initAfterConsent() {
		synchronized (this) {
			if (m_adManager == null) {
				m_initAfterConsentIntLater = true;
				return;
			}
		}
		ASAdManager.postRunnable(this::initAfterConsentInt);
	}

	public void initAfterConsentInt() {
		m_initAfterConsentIntLater = false;

		// Analytics starts for free users and for pass users, and only once. Paid users then
		// return before any ad setup, and the ad manager is initialised at most once.
		boolean useFirebase = !isPayed() || isPlayPassUser();
		if(m_firebaseAnalytics == null && useFirebase) {
			try {
				m_firebaseAnalytics = new ASFirebase();
				m_firebaseAnalytics.init(m_context, getAppType());
			} catch (Exception e) {
				logI(TAG,		"Firebase plugin not available");
			}
		}

        if(isPayed()) {
        	return;
        }
        if (m_adManager != null && m_context != null) {
			if (!ASAdManager.isInit()) {
				m_adManager.init();
			}
		}
	}

	public boolean isStartWithAdBanner() {
        return m_startWithAd;
	}

	
	/**
	 * On completion, successful or not, updateRemoteConfig is queued so native receives whatever
	 * values are present.
	 */
	void loadRemoteConfig() {
		try {
			m_firebaseRemoteConfig = a_2.i();
			m_firebaseRemoteConfig.g().addOnCompleteListener(m_context, new OnCompleteListener<Boolean>() {
				@Override
				public void onComplete(Task<Boolean> task) {
					if (task.isSuccessful()) {
						boolean updated = task.getResult();
						Log.d(TAG, "Config params updated: " + updated);
					} else {
						logI(TAG, "FirebaseRemoteConfig not available");
					}
					queueEvent(ASCore::updateRemoteConfig);
				}
			});
		} catch (Exception e) {
			logI(TAG,		"FirebaseRemoteConfig plugin not available");
		}
	}
	
	public String loadSetting(String key, String defaultValue) {
		return loadSetting(key, defaultValue, false);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if(m_score.onActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		} catch (Exception e) {
			sendBug(e);
		}
		return false;
	}

	/**
	 * tryLock keeps the render thread from blocking while another thread is in native code; that
	 * frame is simply not drawn.
	 */
	public void onDrawFrame() {
		if(CORE_LOCK_NEW.tryLock()) {
			try {
				ASNativeCore.draw();
			} catch (Exception e) {
				sendBug(e);
			} finally {
				CORE_LOCK_NEW.unlock();
			}
		} else {
			logV(TAG,	"skip frame while core is working");
		}
	}

	public void onKeyDown(int keyCode) {
		if (keyCode != -1) {
			forwardKeyInput(keyCode, -1);
		}
	}

    public void onKeyUp(int keyCode) {
		if (keyCode != -1) {
			forwardKeyInput(-1, keyCode);
		}
	}

	/**
	 * The raw size is zeroed so the size is always re-sent, even when the surface reports the same
	 * dimensions again.
	 */
	public void onSurfaceChanged(int width, int height) {
        log(TAG,		"Screen size  " + width + " x " + height);
		try {
            m_rawWidth = 0;
            m_rawHeight = 0;
			setScreenSize(width, height, false);
		} catch (Exception e) {
			sendBug(e);
		}
	}

	/**
	 * Names the render thread, then initialises native under the lock.
	 */
	public void onSurfaceCreated (int width, int height) {
		log("RACE", "ASNativeCore::onSurfaceCreated");
		try {
			Thread.currentThread().setName("ASCore");
		} catch (Exception e) {
			logE(TAG, "can not change thread name");
		}
		CORE_LOCK_NEW.lock();
		try {
			ASNativeCore.onSurfaceCreated(width, height);
		} catch (Exception e) {
			sendBug(e);
		} finally {
			CORE_LOCK_NEW.unlock();
		}
	}


	
	/**
	 * Native stop is posted to the core thread, or run directly if posting fails. Ads and music
	 * pause on the caller's thread.
	 */
	public void pause() {
		runOnCore(ASNativeCore::stop);

		try {
			if (m_adManager != null) {
				m_adManager.pause();
			}
		} catch (Exception e) {
			sendBug(e);
		}
		
		try {
			for (int i = 0; i < m_music.size(); i++) {
				try {
					final ASSound sound = m_music.get(i);
					if (sound != null) {
						sound.onPause();
					}
				} catch (Exception e) {
					sendBug(e);
				}
			}
		} catch (Exception e) {
			sendBug(e);
		}
	}

	ASPaymentManager paymentManager() {
        return m_paymentManager;
    }
    
    /**
     * Does nothing for paid users or when there is no ad manager.
     */
    public void resetBanner() {
    	if(m_adManager != null && !isPayed()) {
            m_adManager.resetBanner(m_context.layout(), m_bannerPos);
			// A banner meant to be visible is shown again, which re-sends its height. A hidden
			// banner keeps its last reported height.
			if (m_bannerVisibility) {
				setAdBannerVisibilityInternal(true);
			}
			
    	}
    }
	
	/**
	 * Payment, ads, music and scores resume first; native continueApp runs last, under the core
	 * lock.
	 */
	public void resume() {
        log(TAG,			"Welcome back");

		try {
			if (m_paymentManager != null) {
				m_paymentManager.resume();
			}
		} catch (Exception e) {
			sendBug(e);
		}

		try {
			if (m_adManager != null) {
				m_adManager.resume();
			}
		} catch (Exception e) {
			sendBug(e);
		}

		try {
			for (int i = 0; i < m_music.size(); i++) {
				try {
					final ASSound sound = m_music.get(i);
					if (sound != null) {
						sound.resume();
					}
				} catch (Exception e) {
					sendBug(e);
				}
			}
		} catch (Exception e) {
			sendBug(e);
		}

		try {
			if (m_score != null) {
				m_score.onResume();
			}
		} catch (Exception e) {
			sendBug(e);
		}
		log("RACE", "ASNativeCore::continueApp");
		callCore(ASNativeCore::continueApp);
	}

	/**
	 * Posts run, wrapped in callCore, to the core thread. If posting returns false or throws, it
	 * runs synchronously here, still under the lock.
	 */
	void runOnCore(Runnable run) {
		if (run == null) {
			return;
		}
		boolean postFailed = false;
		try {
			postFailed = !ASActivity.postRunnableCore(() -> callCore(run));
		} catch (Exception e) {
			postFailed = true;
			sendBug(e);
		}
		if (postFailed) {
			callCore(run);
		}
	}

	public int safeAreaBottom() {
		return m_safeAreaBottom;
	}

	public int safeAreaTop() {
		return m_safeAreaTop;
	}


	/**
	 * Only a change of the requested state reaches the ad manager; repeated calls are no-ops.
	 */
	public void setAdBannerVisibility(boolean visible) {
		if (m_bannerVisibility == visible) {
			return;
		}
		m_bannerVisibility = visible;
		setAdBannerVisibilityInternal(visible);
	}

	public void setAdVisible(boolean visible) {
		queueEvent(() -> ASNativeCore.setAdVisible(visible));
	}
	
	/**
	 * Stored for screenshot cropping and sent to native on the GL thread.
	 */
	public void setBannerHeight (int height) {
		m_bannerHeight = height;
		queueEvent(() -> ASNativeCore.setBannerHeight(height));
	}

	/**
	 * Repeated page names are dropped, compared case-insensitively, and the analytics call is
	 * posted to the view's handler. Does nothing until analytics exists.
	 */
	public void setCustomTrackScreen(final String page) {
		try {
			if (m_firebaseAnalytics == null) {
				return;
			}
			if (!m_lastTrackerScreen.equalsIgnoreCase(page)) {
				m_lastTrackerScreen = page;
				m_context.view().getHandler().post(() -> {
					try {
						m_firebaseAnalytics.setCurrentScreen(page);
						log(TAG, "Page: " + page);
					} catch (Exception e) {
						logE(TAG, "Error: while setting screen name");
					}
				});
			}
		} catch (Exception e) {
            logE(TAG, "Error while setting screen name");
		}
	}

	public void setInput(int x, int y, int event, int id) {
		// map the MotionEvent action to the native input code
		switch (event) {
		case MotionEvent.ACTION_DOWN:
			event = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			event = 1;
			break;
		case MotionEvent.ACTION_UP:
			event = 2;
			break;
		// Any other action, such as cancel or pointer events, is sent as 0, the same code as down.
		default:
			event = 0;
		}
		CORE_LOCK_NEW.lock();
		try {
			ASNativeCore.setPositionInput(x, y, event, id);
		} catch (Exception e) {
			sendBug(e);
		} finally {
			CORE_LOCK_NEW.unlock();
		}
	}

	public void setInterstitialFinished() {
		callCore(ASNativeCore::setInterstitialFinished);
	}

	/**
	 * Recomputes the usable size as raw size minus insets, then queues sizeChanged; an unchanged
	 * raw size returns early. For example, 1080x2340 with top 80 and bottom 40 gives 1080x2220.
	 */
	void setScreenSize(int width, int height, boolean safeAreaChanged) {
		if (m_rawWidth == width && m_rawHeight == height) {
			return;
		}
		m_rawWidth = width;
		m_rawHeight = height;
		m_height = height - (m_safeAreaTop + m_safeAreaBottom);
		m_width = width - (m_safeAreaLeft + m_safeAreaRight);
		log("RACE", "ASNativeCore::setScreenSize");
		// The lambda reads these fields when it runs on the GL thread, not when it is queued.
		queueEvent(() -> ASNativeCore.sizeChanged(m_width, m_height, m_rawWidth, m_rawHeight, m_safeAreaTop, m_safeAreaBottom, m_safeAreaLeft, m_safeAreaRight));
	}
	
	public void setupApp() {
		runOnCore(ASNativeCore::start);
	}

	/**
	 * Defaults to ANDROID. A system_config.txt longer than three characters is matched
	 * case-insensitively against the HUAWEI, SAMSUNG and AMAZON keywords in that order, and the
	 * first match wins.
	 */
	void setupSystemConfig() {
		SYSTEM = ANDROID;
		try {
			if (assetsExists("system_config.txt")) {
				String config = readFile("system_config.txt").toLowerCase();
				if (config.length() > 3) {
					if (config.contains("huawei")) {
						SYSTEM = HUAWEI;
					} else if (config.contains("samsung")) {
						SYSTEM = SAMSUNG;
					} else if (config.contains("amazon")) {
						SYSTEM = AMAZON;
					}
				}
			}
		} catch (Exception e) {
			logE(TAG, "Error while reading system config");
		}
	}

	/**
	 * Crops the GL frame to the safe area minus the banner, writes it as a PNG under cache/images
	 * and makes it world-readable. It can then share it through a FileProvider URI. It must run
	 * where the GL context is current.
	 */
	public void shareScreenshotInt(boolean openSharingDialog, boolean shareGameOnFail) {
		File imagePath = null;
		File root = null;
		Bitmap image = null;
		try {
			final int screenWidth = m_rawWidth - (m_safeAreaLeft + m_safeAreaRight);
			final int screenHeight = m_rawHeight - (m_safeAreaTop + m_safeAreaBottom) - m_bannerHeight;

			// GL y counts from the bottom, so the bottom inset is the start and a bottom banner
			// pushes it up. For example, raw height 2000 with insets 100 and 50 and a 150 banner
			// at BOTTOM gives a height of 1700 starting at y 200.
			int startX = m_safeAreaLeft;
			int startY = m_safeAreaBottom;

			if (bannerPos() == BOTTOM) {
				startY += m_bannerHeight;
			}

			image = createBitmapFromGLSurface(startX, startY, screenWidth, screenHeight);

			root = new File(m_context.getCacheDir(), "images");
            root.mkdirs();
            final String picName = "screen2share.png";
            imagePath = new File(root, picName);
            if(imagePath.exists()) {
            	imagePath.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(imagePath)) {
				image.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
            }
        } catch (Exception e) {
        	showToast("Can not create screenshot for sharing :-(");
    		if (shareGameOnFail) {
    			shareGame();
    		}
    		sendBug(e);
			return;
        }
		try {

			// change permissions
			if (!imagePath.setReadable(true, false)) {
                logE(TAG, "can not change screenshot permission");
			}
			if (!root.setReadable(true, false)) {
                logE(TAG, "can not change images dir permission");
			}
		} catch (Exception e) {
			showToast("Can not create screenshot for sharing :-(");
			if(shareGameOnFail) {
				shareGame();
			}
			sendBug(e);
			return;
		}
		if (!openSharingDialog) {
			return;
		}
		try {

			// The authority is the package name plus ".provider", which must match a FileProvider
			// declared in the manifest.
			Uri uri = FileProvider.getUriForFile(m_context, m_context.getApplicationContext().getPackageName() + ".provider", imagePath);
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, ASSocialMedia.getShareText());
			m_context.startActivity(Intent.createChooser(intent, "Share photo"));
		} catch (Exception e) {
        	showToast("Can not load screenshot for sharing :-(");
    		if (shareGameOnFail) {
    			shareGame();
    		}
			sendBug(e);
		}

    }

	public void showASInterstitial() {
		queueEvent(ASNativeCore::showASInterstitial);
	}

	/**
	 * Shows version data as a toast every 3 seconds for 30 seconds. A failed lookup leaves the
	 * text partial or empty, and the build line is added only when the build date is above 1.
	 */
	public void showBuildInfo() {
		String infoText = "";
		try {
			PackageInfo pInfo = m_context.getPackageManager().getPackageInfo(m_context.getApplicationInfo().packageName, 0);
			String version = pInfo.versionName;
			infoText += "Version: " + version + "\n";
			infoText += "Code: " + pInfo.versionCode + "\n";
			infoText += "Tag: f50e2b74\n";

			long buildDate = ASAbout.DateUtils.getBuildDate(m_context);
			String buildDateText = "";
			if (buildDate > 1) {
				buildDateText = ASAbout.DateUtils.getDate("yyyy_MM_dd_HH_mm_ss", buildDate);
				infoText += "Build: " + buildDateText;
			}

		} catch (Exception e) {
		}

		final String toastText=infoText;
		new CountDownTimer(30000, 3000) {
	        @Override
	        public void onTick(long millisUntilFinished) {
                Toast.makeText(m_context, toastText, Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onFinish() {

	        }
	     }.start();
	}

	public void showInAppInterstitial() {
		queueEvent(ASNativeCore::showInAppInterstitial);
	}
	
	public void showStore() {
		try {
			if (m_socialMedia != null) {
				m_socialMedia.showMoreGames(true, false);
			}
		} catch (Exception e) {
			sendBug(e);
		}
	}
	
	public void showToast(final String infoText) {
		try {
            if(m_context != null) {
            	m_context.runOnUiThread(() -> {
					try {
						Toast.makeText(m_context.getApplicationContext(), infoText, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						sendBug(e);
					}
				});
            }
		} catch (Exception e) {
			sendBug(e);
		}
	}
	/**
	 * Shows a toast for monkey runs, then calls native resume under the lock.
	 */
	public void start() {
		try {
			if (ActivityManager.isUserAMonkey() || isMonkey()) {
				Toast.makeText(m_context, "Start Monkey test", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
		log("RACE", "ASNativeCore::resume");
		callCore(ASNativeCore::resume);
	}

	/**
	 * Pauses sounds and stops music and the sensor; native code is not called here.
	 */
	public void stop() {
		try {
			if (m_soundManager != null) {
				m_soundManager.pause();
			}
		} catch (Exception e) {
			sendBug(e);
		}

		try {
			for (int i = 0; i < m_music.size(); i++) {
				try {
					final ASSound sound = m_music.get(i);
					if (sound != null) {
						sound.onStop();
					}
				} catch (Exception e) {
					sendBug(e);
				}
			}
		} catch (Exception e) {
			sendBug(e);
		}

		try {
			if (m_sensor != null) {
				m_sensor.stop();
			}
		} catch (Exception e) {
			sendBug(e);
		}

		 log(TAG, "JAVA Core bye");
	}

	public int system () {
        return SYSTEM;
    }

	/**
	 * Cutout insets are read on the UI thread, where the decor view is accessed.
	 */
	public void updateDisplayCutouts() {
		try {
			if(m_context != null) {
				m_context.runOnUiThread(() -> {
					try {
						updateDisplayCutoutsInternal();
					} catch (Exception e) {
						sendBug(e);
					}
				});
			}
		} catch (Exception e) {
			sendBug(e);
		}
	}
	public void updateFireBaseAppType() {
		if(m_firebaseAnalytics != null) {
			m_firebaseAnalytics.setAppType(getAppType());
		}
	}

	/**
	 * Refreshes insets, system UI and banner visibility together on the UI thread.
	 */
	void updateNavigationAndStatusbarVisibility() {
		try {
			if(m_context != null) {
				m_context.runOnUiThread(() -> {
					try {
						updateDisplayCutoutsInternal();
						if (m_screenOrientation == PORTRAIT) {
							if (m_safeAreaTop > 0) {
								m_context.view().updateSystemUiVisibility();
							}
						}

						setAdBannerVisibilityInternal(m_bannerVisibility);
					} catch (Exception e) {
						sendBug(e);
					}
				});
			}
		} catch (Exception e) {
			sendBug(e);
		}
	}

	void updatePro() {
		runOnCore(this::updateProInternal);
	}

	/**
	 * Calls native updatePro first. For a paid user it then hides the banner and clears
	 * m_bannerVisibility, so later resets keep it hidden.
	 */
	void updateProInternal() {
		ASNativeCore.updatePro();
		try {
			if (isPayed()) {
				m_bannerVisibility = false;
				setAdBannerVisibilityInternal(false);
			}
		} catch (Exception e) {
			sendBug(e);
		}

		try {
			updateNavigationAndStatusbarVisibility();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	public ASView view() {
		if(m_context == null) {
			return null;
		}
		return m_context.view();
    }
	
	/**
	 * With setIfNoExists, a missing key is written with the default before it is read, so the
	 * default is persisted. The read still returns the default at once, because apply updates
	 * memory first.
	 */
	public static String loadSetting(String key, String defaultValue, boolean setIfNoExists) {
		try {
	        if (core == null) {
	            return defaultValue;
	        }
			if (core.m_context == null) {
	            return defaultValue;
	        }

	        SharedPreferences settings = core.m_context.getSharedPreferences(core.m_settingName, Context.MODE_PRIVATE);
            if (!settings.contains(key) && setIfNoExists) {
            	saveSetting(key, defaultValue);
            }
	        return settings.getString(key, defaultValue);
		} catch (Exception e) {
			sendBug(e);
		}
		return defaultValue;
	}

	/**
	 * forceLog prints regardless of isDebug; a null tag or text becomes "???".
	 */
	public static void logV(String tag, String txt, boolean forceLog) {
		if(isDebug() || forceLog) {
			if(txt == null) {
                txt = "???";
			}
			if(tag == null) {
				tag = "???";
			}
			Log.v("AS " + tag, txt);
		}
	}
	
	/**
	 * Starts the pro purchase only when isPayable is true.
	 */
	public static void pay(String tag) {
		try {
			if (!isPayable()) {
				return;
			}
	        if(core.m_paymentManager != null) {
				core.m_paymentManager.getPro();
	        }
		} catch (Exception e) {
			sendBug(e);
		}
	}
	
	/**
	 * Builds the dialog on the UI thread and skips it when the activity is finishing.
	 */
	public void showDialog(final String title, final String msg, final Drawable icon) {
		final Activity context = m_context;
		if (context == null) {
			return;
		}

		context.runOnUiThread(() -> {
            try {
                if (m_context.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setPositiveButton(android.R.string.ok, null);
                if (icon != null) {
                    builder.setIcon(icon);
                }
                builder.create().show();
            } catch (Exception e) {
                sendBug(e);
            }
        });

	}

	public boolean setScore(String scoreName, long value, boolean submit) {
		try {
			return m_score.setScore(scoreName, value);
		} catch (Exception e) {
			sendBug(e);
		}
		return false;
	}
	
	public static void saveSetting(final String key, final int value) {
		try {
	        if (core == null) {
	            return;
	        }
			if (core.m_context == null) {
	            return;
	        }
			SharedPreferences settings;
			SharedPreferences.Editor editor;

            settings = core.m_context.getSharedPreferences(core.m_settingName, Context.MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt(key, value);
            editor.apply();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	public int loadSetting(String key, int defaultValue) {
		return loadSetting(key, defaultValue, false);
	}
	/**
	 * When the key holds a non-int value, getInt throws ClassCastException, and the value is
	 * re-read through the float overload and truncated: a stored 2.7 gives 2.
	 */
	public static int loadSetting(String key, int defaultValue, boolean setIfNoExists) {
		try {
	        if (core == null) {
	            return defaultValue;
	        }
			if (core.m_context == null) {
	            return defaultValue;
	        }

	        SharedPreferences settings = core.m_context.getSharedPreferences(core.m_settingName, Context.MODE_PRIVATE);
            if (!settings.contains(key) && setIfNoExists) {
            	saveSetting(key, defaultValue);
            }
            return settings.getInt(key, defaultValue);
		} catch (java.lang.ClassCastException e) {
			// stored with another type, read it as float
			return (int) core.loadSetting(key, (double) defaultValue, setIfNoExists);
		} catch (Exception e) {
			sendBug(e);
		}
		return defaultValue;
	}
	
	/**
	 * Stored as a float, so precision is lost: 0.1 comes back as about 0.10000000149.
	 */
	public void saveSetting(String key, double value) {
		try {
	        if (core == null) {
	            return;
	        }
			if (core.m_context == null) {
	            return;
	        }
			SharedPreferences settings;
			SharedPreferences.Editor editor;

            settings = m_context.getSharedPreferences(m_settingName, Context.MODE_PRIVATE);
            editor = settings.edit();
            editor.putFloat(key, (float)value);
            editor.apply();
		} catch (Exception e) {
			sendBug(e);
		}
	}

	public double loadSetting(String key, double defaultValue) {
		return loadSetting(key, defaultValue, false);
	}
	public double loadSetting(String key, double defaultValue, boolean setIfNoExists) {
		try {
	        if (core == null) {
	            return defaultValue;
	        }
			if (core.m_context == null) {
	            return defaultValue;
	        }

	        SharedPreferences settings = m_context.getSharedPreferences(m_settingName, Context.MODE_PRIVATE);
            if (!settings.contains(key) && setIfNoExists) {
            	saveSetting(key, defaultValue);
            }
            return settings.getFloat(key, (float)defaultValue);
		} catch (Exception e) {
			sendBug(e);
		}
		return defaultValue;
	}

	/**
	 * Clamps value to the range min to max; a value below min returns min even when min is greater
	 * than max.
	 */
	public static float bound(float min, float value, float max) {
		if(value < min) {
			return min;
		}
		if(value > max) {
			return max;
		}
		return value;
	}

	/**
	 * Smallest power of two not below n: 300 gives 512, 256 stays 256, and 0 or a negative n gives
	 * 1.
	 */
	static int nextPowerOfTwo(int n) {
		int result = 1;
		while(result < n){
			result *= 2;
		}
		return result;
	}

}
