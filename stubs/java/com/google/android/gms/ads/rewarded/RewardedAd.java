// Stand-in for Google Mobile Ads' RewardedAd: load delivers a blank ad on the main looper; show
// reports it shown, hands over the reward (1 "coins") and then reports it dismissed, or fails with
// code 3 (app not in foreground) while the activity is not resumed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final RewardItem m_reward = new RewardItem("coins", 1);
    private FullScreenContentCallback m_callback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (!activity.isResumed()) {
            if (m_callback != null) {
                m_callback.onAdFailedToShowFullScreenContent(new AdError(3, "The app is not in the foreground.", "com.google.android.gms.ads"));
            }
            return;
        }
        if (m_callback != null) {
            m_callback.onAdShowedFullScreenContent();
        }
        if (listener != null) {
            listener.onUserEarnedReward(m_reward);
        }
        if (m_callback != null) {
            m_callback.onAdDismissedFullScreenContent();
        }
    }
}
