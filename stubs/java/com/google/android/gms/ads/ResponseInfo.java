// Stand-in for Google Mobile Ads' ResponseInfo: names the adapter that served an ad.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String m_adapterClassName;

    public ResponseInfo(String adapterClassName) {
        m_adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return m_adapterClassName;
    }
}
