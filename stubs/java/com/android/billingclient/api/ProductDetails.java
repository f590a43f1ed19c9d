// Stand-in for Google Play Billing's ProductDetails of a one-time product.
package com.android.billingclient.api;

public class ProductDetails {
    private final String m_productId;
    private final OneTimePurchaseOfferDetails m_offer;

    ProductDetails(String productId, String formattedPrice, long priceAmountMicros) {
        m_productId = productId;
        m_offer = new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros);
    }

    public String getProductId() {
        return m_productId;
    }

    /**
     * Never null here; Play Billing returns null when the product has no one-time purchase offer,
     * such as a subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return m_offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String m_formattedPrice;
        private final long m_priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros) {
            m_formattedPrice = formattedPrice;
            m_priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return m_formattedPrice;
        }

        public long getPriceAmountMicros() {
            return m_priceAmountMicros;
        }
    }
}
