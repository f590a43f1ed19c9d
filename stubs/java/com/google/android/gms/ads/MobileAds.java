// Stand-in for Google Mobile Ads' MobileAds: initialization completes on the main looper with no
// adapters; the mute flag and request configuration are kept in statics.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static boolean m_appMuted = false;
    public static RequestConfiguration m_requestConfiguration = null;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setAppMuted(boolean muted) {
        m_appMuted = muted;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        m_requestConfiguration = requestConfiguration;
    }
}
