// Stand-in for Google Play Billing's Purchase: a purchased one-time product. Like the real one it is
// a snapshot; acknowledging does not change it.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String m_productId;
    private final String m_purchaseToken;
    private final boolean m_acknowledged;

    Purchase(String productId, String purchaseToken, boolean acknowledged) {
        m_productId = productId;
        m_purchaseToken = purchaseToken;
        m_acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(m_productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return m_acknowledged;
    }

    public String getPurchaseToken() {
        return m_purchaseToken;
    }
}
