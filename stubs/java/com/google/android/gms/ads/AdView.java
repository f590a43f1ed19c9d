// Stand-in for Google Mobile Ads' AdView: a banner view that "loads" a blank ad and reports it to
// its AdListener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private String m_adUnitId;
    private AdSize m_adSize;
    private AdListener m_adListener;
    private ResponseInfo m_responseInfo;
    private boolean m_loading = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        m_adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        m_adListener = listener;
    }

    public void loadAd(AdRequest request) {
        m_loading = true;
        m_mainHandler.post(() -> {
            m_loading = false;
            m_responseInfo = new ResponseInfo(AdView.class.getName());
            if (m_adListener != null) {
                m_adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return m_loading;
    }

    public ResponseInfo getResponseInfo() {
        return m_responseInfo;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        // a load still pending is dropped
        m_mainHandler.removeCallbacksAndMessages(null);
        m_loading = false;
    }
}
