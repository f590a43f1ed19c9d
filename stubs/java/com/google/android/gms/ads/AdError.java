// Stand-in for Google Mobile Ads' AdError: an error code with its domain and message.
package com.google.android.gms.ads;

public class AdError {
    private final int m_code;
    private final String m_message;
    private final String m_domain;

    public AdError(int code, String message, String domain) {
        m_code = code;
        m_message = message;
        m_domain = domain;
    }

    public int getCode() {
        return m_code;
    }

    public String getDomain() {
        return m_domain;
    }

    public String getMessage() {
        return m_message;
    }
}
