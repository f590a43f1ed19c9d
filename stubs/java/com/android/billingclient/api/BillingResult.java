// Stand-in for Google Play Billing's BillingResult: only the response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int m_responseCode;

    BillingResult(int responseCode) {
        m_responseCode = responseCode;
    }

    public int getResponseCode() {
        return m_responseCode;
    }
}
