// Stand-in for Google Mobile Ads' InterstitialAd: load delivers a blank ad on the main looper;
// show reports it shown and then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    private final ResponseInfo m_responseInfo = new ResponseInfo(InterstitialAd.class.getName());
    private FullScreenContentCallback m_callback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public ResponseInfo getResponseInfo() {
        return m_responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_callback = callback;
    }

    /**
     * Shown and dismissed are reported at once here; the real SDK reports dismissal only when the
     * user closes the ad.
     */
    public void show(Activity activity) {
        if (m_callback != null) {
            m_callback.onAdShowedFullScreenContent();
            m_callback.onAdDismissedFullScreenContent();
        }
    }
}
