// Stand-in for Google Play Billing's BillingClient: it answers unpaid. It offers only the products a
// test registers with addProduct and owns nothing unless a test calls ownProduct (as the store does
// for a Play Pass subscriber); a purchase flow ends with USER_CANCELED unless the test called
// succeedNextPurchase first, and then reports an unacknowledged PURCHASED purchase that later queries
// report owned. reset() clears all of it. Calls complete on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    // Shared by all clients, like the store behind the real one.
    private static final Map<String, ProductDetails> s_products = new LinkedHashMap<>();
    private static final List<Purchase> s_owned = new ArrayList<>();
    private static boolean s_succeedNextPurchase = false;
    private static int s_tokenCounter = 0;

    private final PurchasesUpdatedListener m_listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        m_listener = listener;
    }

    /** Test hook: offers a product with this id and price. */
    public static synchronized void addProduct(String productId, String formattedPrice, long priceAmountMicros) {
        s_products.put(productId, new ProductDetails(productId, formattedPrice, priceAmountMicros));
    }

    /** Test hook: the next purchase flow succeeds instead of being canceled. */
    public static synchronized void succeedNextPurchase() {
        s_succeedNextPurchase = true;
    }

    /** Test hook: the store already owns this product, acknowledged. */
    public static void ownProduct(String productId) {
        own(productId, true);
    }

    private static synchronized Purchase own(String productId, boolean acknowledged) {
        Purchase purchase = new Purchase(productId, "token-" + (++s_tokenCounter), acknowledged);
        s_owned.add(purchase);
        return purchase;
    }

    /** Test hook: no products, nothing owned, purchases canceled. */
    public static synchronized void reset() {
        s_products.clear();
        s_owned.clear();
        s_succeedNextPurchase = false;
        s_tokenCounter = 0;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        // Nothing to release.
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.m_products) {
                ProductDetails d = s_products.get(product.m_productId);
                if (d != null) {
                    details.add(d);
                }
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(s_owned);
        }
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (s_succeedNextPurchase) {
                s_succeedNextPurchase = false;
                String productId = params.m_productDetailsParamsList.get(0).m_productDetails.getProductId();
                purchase = own(productId, false);
            }
        }
        if (purchase != null) {
            List<Purchase> purchases = Collections.singletonList(purchase);
            post(() -> m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        } else {
            post(() -> m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            for (int i = 0; i < s_owned.size(); i++) {
                Purchase p = s_owned.get(i);
                if (p.getPurchaseToken().equals(params.m_purchaseToken)) {
                    s_owned.set(i, new Purchase(p.getProducts().get(0), p.getPurchaseToken(), true));
                }
            }
        }
        post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class Builder {
        private PurchasesUpdatedListener m_listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(m_listener);
        }
    }
}
