/*
 * Wraps the Google Mobile Ads SDK for the ASCore host and manages one anchored adaptive banner and
 * one interstitial. The constructor only works out the banner size. init starts the SDK once, and
 * its completion callback sets the shared init flag and then calls loadAfterInit, which creates
 * the interstitial holder and requests the first banner ad. The banner view is built on a
 * background HandlerThread, and ASCore is then asked on the UI thread to attach it. Loaded ads are
 * stamped in whole minutes and count as stale after 50 minutes, so resume and show calls load
 * fresh ones. When no interstitial is ready, other interstitial sources are shown instead.
 */
package com.bririmex.core;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class ASAdManager {
    final static String TAG = "AdManager";
    /**
     * Last sound state requested. useSound stores it even before the SDK is ready, and it is
     * reapplied when a banner loads, when the banner is shown, on resume and before an
     * interstitial is shown.
     */
    static boolean m_useSound;
    /**
     * Guards the lazy creation of the helper thread and handler, so that callers racing on first
     * use create only one of each.
     */
    static Object Handler_LOCK = new Object();
    static HandlerThread m_handlerThread;
    static Handler m_helperHandler;
    /**
     * Static and shared by all instances, and read by the static useSound and isInit. It becomes
     * true only in the SDK initialization callback, and the constructor resets it.
     */
    static boolean m_isInit = false;
    static boolean m_isInitializing = false;

    /**
     * Minutes since the epoch when the current banner ad loaded. It is -1 when no ad is held,
     * after a load failure and after resume.
     */
    long m_lastBannerLoadedTime;
    String m_adId;
    private AdView m_view = null;
    private boolean m_adBannerLoaded = false;
    /**
     * Banner height in pixels, set by initBannerSize. A value of 0 or less makes bannerSize fall
     * back to 50dp.
     */
    int m_adHeight = 0;
    AdSize m_adSize = null;
    ASFullScreenAd m_fullscreen;
    String m_fullscreenAdID;
    /**
     * Resets the static flags, so creating another manager makes isInit false until its init
     * completes. It sizes the banner at once, so ASCore.core and its context must already exist.
     */
    public ASAdManager(String adId, String fullscreenAdID) {
        m_fullscreen = null;
        m_lastBannerLoadedTime = -1;
        m_isInit = false;
        m_isInitializing = false;
        m_adId = adId;
        m_fullscreenAdID = fullscreenAdID;
        initBannerSize();
    }
    //region Banner
    private AdSize getAdaptiveAdSize() {
        // The SDK wants the width in dp. If anything here throws, the error is reported and the
        // standard fixed BANNER size is used.
        try {
            Display display = ASCore.core.context().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Example: 1080 px at density 2.625 gives 411.43, which truncates to 411 dp.
            int adWidth = (int) (widthPixels / density);

            // Other orientations follow the current one.
            if (ASCore.core.m_screenOrientation == ASCore.PORTRAIT) {
                return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(ASCore.core.context(), adWidth);
            } else if (ASCore.core.m_screenOrientation == ASCore.LANDSCAPE) {
                return AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(ASCore.core.context(), adWidth);
            } else {
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ASCore.core.context(), adWidth);
            }
        } catch(Exception e) {
            ASCore.sendBug(e);
        }
        return AdSize.BANNER;
    }
    /**
     * Ids of 10 characters or fewer are ignored. The first call with no view only schedules
     * initAdView and returns, so the banner is placed by a later call once the view exists.
     */
    public void addToLayout(RelativeLayout layout, int position) {
        if(m_adId == null) {
            return;
        }

        if(m_adId.length() <= 10) {
            return;
        }

        if(m_view == null) {
            initAdView();
            return;
        }

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any other position places the banner at the bottom.
        if(position == ASCore.TOP) {
            // A top safe-area inset is used as an explicit top margin instead of aligning to the
            // parent top, which keeps the banner below a cutout.
            if(ASCore.core.safeAreaTop() > 0) {
                p.leftMargin = 0;
                p.topMargin = ASCore.core.safeAreaTop();
            } else {
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        } else {
            if(ASCore.core.safeAreaBottom() > 0) {
                p.leftMargin = 0;
                // The banner is placed above the bottom inset with an explicit top margin.
                // Example: view height 2000, banner 150 and inset 60 give a top margin of 1790.
                p.topMargin = ASCore.core.context().view().getHeight() - this.bannerSize() - ASCore.core.safeAreaBottom();
            } else {
                p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        }

        // The fixed pixel height replaces the WRAP_CONTENT given above, so the space reserved
        // matches bannerSize.
        p.height = bannerSize();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // A null layout only updates the parameters of a view that was already added; resetBanner
        // uses this path.
        if(layout != null) {
            layout.addView(m_view, p);
        } else {
            m_view.setLayoutParams(p);
        }

        // When the app does not start with a banner, the view stays hidden until
        // hideAdView(false). Otherwise an ad is requested only after SDK init; before that,
        // loadAfterInit loads it later.
        if(!ASCore.core.isStartWithAdBanner()) {
            m_view.setVisibility(View.GONE);
        }
        else {
            if(m_isInit) {
                loadAdIntoView();
            }
        }
    }
    /**
     * Example of the fallback: 50dp at density 3 gives 150 px.
     */
    public int bannerSize() {
        int ret = m_adHeight;
        if(ret <= 0) {
            ret = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ASCore.core.context().getResources().getDisplayMetrics());
        }
        ASCore.log(TAG, "ret banner size = " + ret);
        return ret;
    }
    /**
     * Each part has its own try, so a failure on the interstitial does not stop the banner from
     * being destroyed. The references are cleared, so a later addToLayout builds a new view.
     */
    public void destroy() {
        ASCore.log(TAG, "destroy ad view");
        try {
            if (m_fullscreen != null) {
                m_fullscreen.destroy();
                m_fullscreen = null;
            }
        } catch (Exception e) {
            ASCore.log(TAG, "can't destroy fullscreen ad");
        }

        try {
            if (m_view != null) {
                m_view.destroy();
                m_view = null;
            }
        } catch (Exception e) {
            ASCore.log(TAG, "can't destroy ad view");
        }
    }
    /**
     * The same default request is used for banner and interstitial loads.
     */
    public AdRequest getRequest() {
        return new AdRequest.Builder().build();
    }
    /**
     * true hides the banner; false shows it, brings it to the front, requests an ad if needed and
     * reapplies sound. The view work is posted to the UI thread, and the outer catch covers
     * failures to post.
     */
    public void hideAdView(boolean on) {
        try {
            if(on) {
                runOnUiThread(() -> {
                        try {
                            if (m_view != null) {
                                m_view.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            ASCore.sendBug(e);
                        }
                }
                );
            } else {
                runOnUiThread(() -> {
                        try {
                            if (m_view != null) {
                                m_view.setVisibility(View.VISIBLE);
                                m_view.bringToFront();
                                if(m_isInit) {
                                    loadAdIntoView();
                                }
                            }
                            // Sound is reapplied even when no banner view exists.
                            useSound(m_useSound);
                        } catch (Exception e) {
                            ASCore.sendBug(e);
                        }
                }
                );

            }
        }  catch (Exception e) {
            ASCore.logE(TAG, "Error while hiding/showing ad view");
            ASCore.sendBug(e);
        }
    }
    void initAdView() {
        // The view is created on the helper thread, not on the caller's thread.
        postRunnable(this::initAdViewIntern);
    }
    void initAdViewIntern() {
        // Repeated posts from addToLayout create only one view.
        if(m_view != null) {
            return;
        }

        ASCore.log(TAG, "Init ad view");
        m_view = new AdView(ASCore.core.context());
        m_view.setAdUnitId(m_adId);
        m_view.setAdSize(m_adSize);
        // A failure clears the loaded flag and timestamp, so isBannerAdValid turns false and the
        // next loadAdIntoView tries again. A success records the load minute.
        m_view.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadError) {
                super.onAdFailedToLoad(loadError);
                try {
                    String name = "UNKNOW";
                    // Only these four codes get a name; any other code is logged as "UNKNOW".
                    switch (loadError.getCode()) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            name = "INTERNAL_ERROR";
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            name = "INVALID_REQUEST";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            name = "NETWORK_ERROR";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            name = "NO_FILL";
                            break;
                    }
                    ASCore.log(TAG, "banner ad failed to load \n" +
                            "Name: " + name + "\n" +
                            "Domain: " + loadError.getDomain() + "\n" +
                            "Message: " + loadError.getMessage() + "\n" +
                            "Code: " + loadError.getCode());
                } catch (Exception e) {
                    ASCore.logE(TAG, "error while getting LoadAdError");
                }
                m_adBannerLoaded = false;
                m_lastBannerLoadedTime = -1;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ASAdManager.useSound(m_useSound);
                m_lastBannerLoadedTime = getCurrentTime();
                m_adBannerLoaded = true;
                // Adapter and layout details are logged only in debug builds.
                if (ASCore.isDebug()) {
                    ASCore.log(TAG, "banner ad loaded (" + m_view.getResponseInfo().getMediationAdapterClassName() + ")");
                    ASCore.log(TAG, "Banner view visible : " + (m_view.getVisibility() == View.VISIBLE));
                    Rect r = new Rect();
                    m_view.getGlobalVisibleRect(r);

                    ASCore.log(TAG, "Banner view rect : " + r.left + ", " + r.top + ", " + r.width() + ", " + r.height());
                }
            }
        });

        // Attaching the view touches the view hierarchy, so it is posted to the UI thread.
        runOnUiThread(() -> {
            ASCore.core.addAdMobToView();
        });
    }
    /**
     * The pixel height is cached here so that bannerSize and addToLayout can size the layout
     * without asking the SDK again.
     */
    void initBannerSize() {
        m_adSize = getAdaptiveAdSize();
        m_adHeight = m_adSize.getHeightInPixels(ASCore.core.context());
        int width = m_adSize.getWidthInPixels(ASCore.core.context());
        ASCore.log(TAG, "banner size = " + m_adHeight + "x" + width);
    }
    /**
     * An ad counts as valid for 50 minutes. Example: loaded at minute 1000, it is valid at 1050
     * and stale at 1051. abs keeps the check bounded if the clock moves backwards.
     */
    boolean isBannerAdValid() {
        if (!m_adBannerLoaded) {
            return false;
        }
        long minutes = Math.abs(getCurrentTime() - m_lastBannerLoadedTime);
        ASCore.log(TAG, "interstitial ad loaded before " + minutes + " min");
        return minutes <= 50;
    }
    /**
     * Does nothing before SDK init. On the UI thread, a request goes out only if the view exists,
     * is not already loading and is visible, and the current ad is missing or stale, so hidden
     * banners make no requests.
     */
    void loadAdIntoView() {
        if(!m_isInit) {
            return;
        }
        runOnUiThread(() -> {
                try {
                    if(m_view != null) {
                        if(!m_view.isLoading()) {
                            if (m_view.getVisibility() == View.VISIBLE) {
                                if (!isBannerAdValid()) {
                                    m_view.loadAd(getRequest());
                                }
                            } else {
                                ASCore.log(TAG, "ad banner not visible");
                            }
                        } else {
                            ASCore.log(TAG, "ad banner is already loading an ad");
                        }
                    }
                } catch(Exception e) {
                    ASCore.sendBug(e);
                }
            }
        );
    }
    /**
     * Only the banner is paused; the interstitial holder has no pause step.
     */
    public void pause() {
        ASCore.log(TAG, "pause ad view");
        try {
            if (m_view != null) {
                m_view.pause();
            }
        } catch(Exception e) {
            ASCore.sendBug(e);
        }
    }
    /**
     * Applies the position again to the existing view through addToLayout's null-layout path. It
     * does nothing before the view is created.
     */
    public void resetBanner(RelativeLayout layout, int position) {
        if(m_view == null) {
            return;
        }

        addToLayout(null, position);

    }
    static void initHelperHandler()
    {
        // The null check repeats inside the lock, so a caller that waited on the lock reuses the
        // handler the first caller created. The thread must be started before its looper is
        // available.
        synchronized (Handler_LOCK) {
            if (m_helperHandler != null)
                return;
            m_handlerThread = new HandlerThread("ASCoreAds");
            m_handlerThread.start();
            m_helperHandler = new Handler(m_handlerThread.getLooper());
        }
    }
    public static boolean isInit() {
        return m_isInit;
    }
    /**
     * The interstitial holder checks staleness on its own. The banner is resumed on the UI thread.
     */
    public void resume() {
        ASCore.log(TAG, "resume ad view");
        try {
            if(m_fullscreen != null) {
                m_fullscreen.resume();
            }
        } catch(Exception e) {
            ASCore.sendBug(e);
        }

        try {
            if (m_view != null) {
                runOnUiThread(() -> {
                        if(m_view != null) {
                            m_view.resume();
                            // Clearing the loaded state makes a visible banner request a fresh ad
                            // after every resume.
                            m_lastBannerLoadedTime = -1;
                            m_adBannerLoaded = false;
                            if (m_view.getVisibility() == View.VISIBLE) {
                                loadAdIntoView();
                            }
                        }
                });
            }
            useSound(m_useSound);
        } catch(Exception e) {
            ASCore.sendBug(e);
        }
    }
    /**
     * Failures are reported, not thrown, so callers keep running.
     */
    public static void postRunnable(Runnable run) {
        try {
            getHelperHandler().post(run);
        } catch (Exception e) {
            ASCore.sendBug(e);
        }

    }

    public static void postRunnableDelayed(Runnable run, int delay_ms) {
        try {
            getHelperHandler().postDelayed(run, delay_ms);
        } catch (Exception e) {
            ASCore.sendBug(e);
        }
    }

    /**
     * The state is always stored, but the SDK is muted or unmuted only after init; setAppMuted
     * takes the inverse of on. Errors are logged only at verbose level.
     */
    public static void useSound(boolean on) {
        ASAdManager.m_useSound = on;
        if(! m_isInit)
            return;

        boolean muted = !on;
        try {
            MobileAds.setAppMuted(muted);
        }
        catch (Exception e) {
            ASCore.logV(TAG, "ERROR " + e.getMessage());
        }
    }
    //endregion


    //region fullscreen
    public void showFullscreenAd() {
        // Without a holder (interstitial id of 5 characters or fewer, or SDK init not yet done)
        // the fallback interstitial is shown.
        if (m_fullscreen != null) {
            m_fullscreen.showFullscreenAd();
        } else {
            noInterstitialLoaded();
        }
    }
    /**
     * Holds at most one loaded interstitial and uses the outer request, thread and clock helpers.
     * It starts loading as soon as it is built, and after failures it keeps a single pending
     * retry, guarded by m_reloadInterstitialActive.
     */
    class ASFullScreenAd {
        final static String TAG = "AdManagerInterstitial";
        /**
         * Default retry delay in milliseconds; it is passed to remote config as 30 seconds.
         */
        final int INTERSTITIAL_AD_TIME_TO_WAIT_BEFORE_TRY_AGAIN = 30 * 1000;
        boolean m_reloadInterstitialActive = false;
        /**
         * Both times are minutes since the epoch; -1 means never.
         */
        long m_lastLoadedTime = -1;
        long m_lastShowTime = -1;
        String m_adID;
        /**
         * null means no ad is ready. It is cleared when an ad is shown, goes stale or fails to
         * load.
         */
        InterstitialAd m_ad;
        ASFullScreenAd(String adID) {
            m_adID = adID;
            m_ad = null;
            loadAd();
        }
        public void destroy() {
            m_ad = null;
        }

        /**
         * Uses the same 50-minute rule as the banner.
         */
        boolean isInterstitialAdValid() {
            if(m_ad == null)
                return false;
            long minutes = Math.abs(getCurrentTime() - m_lastLoadedTime);
            ASCore.log(TAG, "interstitial ad loaded before " + minutes + " min");
            return minutes <= 50;
        }
        void loadAd() {
            ASCore.log(TAG, "loadAd");
            // The SDK load runs on the UI thread. loadAdInt does nothing while an ad is still
            // held.
            runOnUiThread(this::loadAdInt);
        }
        void loadAdInt() {
            if(m_ad != null)
                return;

            ASCore.log(TAG, "loadAdInt");
            // The load runs asynchronously, and only the callbacks below set m_ad.
            InterstitialAd.load(ASCore.core.context(), m_adID, getRequest(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        m_ad = null;
                        try {
                                String name = "UNKNOW";
                                String description = "NA";
                                switch (loadAdError.getCode()) {
                                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                        {
                                            name = "INTERNAL_ERROR";
                                            description = "Something happened internally; for instance, an invalid response was received from the ad server.";
                                        }
                                        break;
                                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                        {
                                            name = "INVALID_REQUEST";
                                            description = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
                                        }
                                        break;
                                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                        {
                                            name = "NETWORK_ERROR";
                                            description = "The ad request was unsuccessful due to network connectivity.";
                                        }
                                        break;
                                    case AdRequest.ERROR_CODE_NO_FILL:
                                        {
                                            name = "NO_FILL";
                                            description = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
                                        }
                                }
                                ASCore.log(TAG, "interstitial ad failed to load \n" +
                                        "Name: " + name + "\n" +
                                        "Domain: " + loadAdError.getDomain() + "\n" +
                                        "Message: " + loadAdError.getMessage() + "\n" +
                                        "Code: " + loadAdError.getCode() + "\n" +
                                        "Description: " + description);
                            } catch (Exception e) {
                                ASCore.logE(TAG, "error while getting LoadAdError");
                            }
                            // Each failure schedules one delayed retry rather than reloading at
                            // once.
                            reloadAd();
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            m_ad = interstitialAd;
                            m_lastLoadedTime = getCurrentTime();
                            ASCore.log(TAG, "interstitial ad loaded (" + interstitialAd.getResponseInfo().getMediationAdapterClassName() + ")");
                        }
                    }
            );
        }
        /**
         * A second call while a retry is pending does nothing. The flag is cleared just before the
         * retry runs loadAd.
         */
        void reloadAd() {
            ASCore.log(TAG, "reloadAd");
            try {
                if(! m_reloadInterstitialActive) {
                    m_reloadInterstitialActive = true;
                    ASCore.log(TAG, "reloadAd start");
                    // remote value is in seconds, waits at least 10 seconds
                    int waitBeforeTryAgain = Math.max(ASCore.getRemoteConfigValue("INTERSTITIAL_AD_TIME_TO_WAIT_BEFORE_TRY_AGAIN", INTERSTITIAL_AD_TIME_TO_WAIT_BEFORE_TRY_AGAIN/1000) * 1000, 10000);
                    postRunnableDelayed(() -> {
                            m_reloadInterstitialActive = false;
                            loadAd();
                        }, waitBeforeTryAgain
                    );
                }
            } catch(Exception ex) {
                ASCore.sendBug(ex);
            }
        }
        /**
         * A stale ad is dropped. If no ad is held and no retry is pending, it loads at once when
         * the last show was more than one minute ago, and otherwise waits for the delayed retry.
         * With m_lastShowTime still -1 the difference is huge, so it loads at once.
         */
        public void resume() {
            try {
                ASCore.log(TAG, "resume");
                if (m_ad != null) {
                    if (!isInterstitialAdValid()) {
                        m_ad = null;
                        ASCore.log(TAG, "invalidate interstitial ad");
                    }
                }
                if (m_ad == null) {
                    long minutesSinceLastShown = Math.abs(getCurrentTime() - m_lastShowTime);
                    if (!m_reloadInterstitialActive) {
                        if (minutesSinceLastShown > 1) {
                            loadAd();
                        }
                        else {
                            reloadAd();
                        }
                    }
                }
            } catch (Exception e) {
                // Reporting is wrapped again so that a failure while reporting does not leave
                // resume.
                try {
                    ASCore.sendBug(e);
                }
                catch(Exception ex) {
                    ASCore.sendBug(ex);
                }
            }
        }
        /**
         * A stale ad is dropped, a reload is posted to the helper thread after 1 ms, and the
         * fallback interstitial is shown this time instead.
         */
        public void showFullscreenAd() {
            if(m_ad != null) {
                if (!isInterstitialAdValid()) {
                    ASCore.log(TAG, "invalidate interstitial ad");
                    m_ad = null;
                    postRunnableDelayed(() -> {
                            loadAd();
                        }, 1
                    );
                }
            }

            if (m_ad == null) {
                noInterstitialLoaded();
                return;
            }
            runOnUiThread(() -> {
                try {
                    // The ad can be cleared between posting and running, for example by a load
                    // failure, so the check is repeated on the UI thread.
                    if (m_ad == null) {
                        loadAd();
                        noInterstitialLoaded();
                        return;
                    }
                    ASCore.log(TAG, "show interstitial ad");
                    ASAdManager.useSound(m_useSound);
                    // When shown, m_ad is cleared so the same ad is never shown twice, and the
                    // show time is stamped; resume within a minute then uses the delayed retry.
                    // Dismissal and failure both notify ASCore, and failure also schedules a
                    // retry.
                    m_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            ASCore.log(TAG, "onAdDismissedFullScreenContent");
                            ASCore.core.setInterstitialFinished();
                            m_lastShowTime = getCurrentTime();
                        }
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            ASCore.log(TAG, "onAdFailedToShowFullScreenContent");
                            reloadAd();
                            ASCore.core.setInterstitialFinished();
                        }
                        public void onAdShowedFullScreenContent() {
                            ASCore.log(TAG, "onAdShowedFullScreenContent");
                            m_ad = null;
                            m_lastShowTime = getCurrentTime();
                        }
                    });
                    m_ad.show(ASCore.core.context());
                } catch (Exception e) {
                    ASCore.sendBug(e);
                    // ASCore is also told the interstitial finished when showing throws.
                    ASCore.core.setInterstitialFinished();
                }
            });
        }
    }

    /**
     * Runs from the SDK initialization callback. The holder is created only for interstitial ids
     * longer than 5 characters, and creating it starts the first load.
     */
    void loadAfterInit() {
        if(m_fullscreenAdID.length() > 5) {
            try {
                ASCore.log(TAG, "init InterstitialAds");
                m_fullscreen = new ASFullScreenAd(m_fullscreenAdID);
            } catch (Exception e) {
                ASCore.sendBug(e);
            }
        }
        if(m_view != null) {
            loadAdIntoView();
        }
    }

    /**
     * Fallback order: the AS interstitial, then the in-app interstitial, and otherwise the
     * ASInterstitial default.
     */
    void noInterstitialLoaded() {
        if (ASNativeCore.hasASInterstitial()) {
            ASCore.core.showASInterstitial();
        } else if (ASNativeCore.hasInAppInterstitial()) {
            ASCore.core.showInAppInterstitial();
        } else {
            ASInterstitial.showInterstitial();
        }
    }
    //endregion
    static Handler getHelperHandler() {
        // Creates the helper thread on first use.
        if (m_helperHandler == null) {
            initHelperHandler();
        }
        return m_helperHandler;
    }
    /**
     * The activity's runOnUiThread is used when a context exists. Otherwise the runnable goes
     * through the banner view's handler, and it is not run at all if there is no view or the view
     * is not attached.
     */
    void runOnUiThread(Runnable run) {
        if(ASCore.core == null) {
            runWithViewHandler(run);
        }
        else
        {
            if(ASCore.core.context() == null) {
                runWithViewHandler(run);
            }
            else
            {
                ASCore.core.context().runOnUiThread(run);
            }
        }

    }
    void runWithViewHandler(Runnable run) {
        if(m_view == null)
            return;
        if(m_view.getHandler() == null)
            return;

        m_view.getHandler().post(run);
    }

    /**
     * Whole minutes since the epoch. Example: 1,800,000 ms gives 30. It returns 0 if reading the
     * calendar throws.
     */
    long getCurrentTime() {
        try {
            Calendar cal = Calendar.getInstance();
            return cal.getTimeInMillis()/(60*1000);
        }
        catch(Exception ex) {
        }
        return 0;
    }
    /**
     * Both flags make repeated calls return early. m_isInitializing is set before the id check.
     */
    public void init() {
        if(m_isInit)
            return;

        if(m_isInitializing)
            return;

        m_isInitializing = true;

        // With both ids empty, the SDK is not started at all.
        if(m_adId.length() == 0 && m_fullscreenAdID.length() == 0) {
            ASCore.logE(TAG, "Missing Ad ids");
            return;
        }

        ASCore.log(TAG, "init Ad networks");
        try {
            // In debug builds, one fixed test device id is registered with the SDK so that device
            // is served test ads.
            if (ASCore.isDebug()) {
                RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
                builder.setTestDeviceIds(Arrays.asList("DCE24610C81E748B96B5B61FA41B6019"));
                RequestConfiguration requestConfiguration = builder.build();
                MobileAds.setRequestConfiguration(requestConfiguration);
            }
        }
        catch(Exception e) {
            // Only if reporting the error itself fails does init stop before starting the SDK.
            try {
                ASCore.sendBug(e);
            }
            catch(Exception ex) {
                ASCore.sendBug(ex);
                return;
            }
        }
        try {
            ASCore.log(TAG, "init AdMob");
            // Initialization is asynchronous. The callback asks ASCore to add the AdMob view and,
            // in debug builds, logs each adapter's state.
            MobileAds.initialize(ASCore.core.context(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                        ASCore.log(TAG, "AdMob initialization complete");
                        try {
                            ASCore.core.addAdMobToView();
                        } catch (Exception e) {
                            ASCore.sendBug(e);
                        }
                        try {
                            if (ASCore.isDebug()) {
                                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                                for (Map.Entry<String, AdapterStatus> e : statusMap.entrySet()) {
                                    String network = e.getKey();
                                    String description = e.getValue().getDescription();
                                    String latency = e.getValue().getLatency() + "ms";
                                    String status = "NOT_READY";
                                    if (e.getValue().getInitializationState() == AdapterStatus.State.READY) {
                                        status = "READY";
                                    }

                                    ASCore.log(TAG, "Network state => Network: " + network + " State:" + status + " Latency:" + latency + " Description:" + description);
                                }
                            }
                        } catch (Exception e) {
                            ASCore.logE(TAG, "error while show status");
                        }
                        // m_isInit must be set before loadAfterInit, because loadAdIntoView
                        // returns early until it is true.
                        m_isInit = true;
                        loadAfterInit();
                    }
            });
            return;
        }
        catch(Exception e) {
            ASCore.sendBug(e);
        }
    }
}
