// Stand-in for Google Mobile Ads' AdSize: a banner size in dp, converted to pixels through the
// context's display density.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    // anchored adaptive banners are given a fixed height here
    private static final int ADAPTIVE_HEIGHT_DP = 50;

    private final int m_widthDp;
    private final int m_heightDp;

    private AdSize(int widthDp, int heightDp) {
        m_widthDp = widthDp;
        m_heightDp = heightDp;
    }

    public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ADAPTIVE_HEIGHT_DP);
    }

    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ADAPTIVE_HEIGHT_DP);
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ADAPTIVE_HEIGHT_DP);
    }

    public int getHeightInPixels(Context context) {
        return toPixels(context, m_heightDp);
    }

    public int getWidthInPixels(Context context) {
        return toPixels(context, m_widthDp);
    }

    private static int toPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
