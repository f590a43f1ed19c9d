/*
 * Keeps the pro entitlement in step with Play Billing. init connects, and a successful setup
 * queries both the product details and the owned purchases. Owned purchases and purchase updates
 * both go through handlePurchases, which sets the ownership flags and notifies the core once per
 * purchase token. getPro and getCheapestPro buy from the details cached in m_products, so they do
 * nothing until the product query has answered. resume queries purchases again while connected,
 * and destroy ends the connection.
 */
package com.bririmex.core;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pro upgrade through Google Play Billing, used on the ANDROID store only. Pro is a one-time
 * product; Play Pass users own PLAY_PASS_PRODUCT instead. Billing callbacks may arrive on any
 * thread, so the state they change is volatile or concurrent.
 */
public class ASPaymentManager implements PurchasesUpdatedListener {
	static final String TAG = "PaymentManager";

	/** The app's pro products; getPro buys the first one whose details are known. */
	static final String[] PRO_PRODUCTS = { "pro_version", "pro_version_sale" };
	/** The Play Pass entitlement, queried together with the pro products. */
	static final String PLAY_PASS_PRODUCT = "play_pass";

	/**
	 * Built in init; launchPurchase returns early while it is still null.
	 */
	BillingClient m_billingClient = null;
	/**
	 * Set by a successful setup and cleared on disconnect or destroy; resume queries purchases
	 * only while it is true.
	 */
	volatile boolean m_connected = false;
	/**
	 * Kept apart from m_ownsPlayPass so that isPro covers either source and isPlayPass can tell
	 * them apart; both flags are only ever set to true here.
	 */
	volatile boolean m_ownsPaidPro = false;
	volatile boolean m_ownsPlayPass = false;
	/**
	 * Product id to details from the last successful query; while it is empty, isProAvailable is
	 * false and getPro and getCheapestPro do nothing.
	 */
	final Map<String, ProductDetails> m_products = new ConcurrentHashMap<>();
	/** Tokens of the purchases already handled, so that a later query does not report them again. */
	final Set<String> m_handledTokens = ConcurrentHashMap.newKeySet();

	public void init(ASCore core) {
		try {
			m_billingClient = BillingClient.newBuilder(core.context())
					.setListener(this)
					.enablePendingPurchases()
					.build();
			m_billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult result) {
					try {
						// On failure m_connected stays false, so resume will not query purchases.
						if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							ASCore.log(TAG, "billing setup failed " + result.getResponseCode());
							return;
						}
						m_connected = true;
						queryProducts();
						queryPurchases();
					} catch (Exception e) {
						ASCore.sendBug(e);
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					m_connected = false;
					ASCore.log(TAG, "billing service disconnected");
				}
			});
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}

	public boolean isPro() {
		return m_ownsPaidPro || m_ownsPlayPass;
	}

	/** True when the pro entitlement comes from Play Pass rather than from a paid pro product. */
	public boolean isPlayPass() {
		// With both a paid pro purchase and Play Pass owned this is false, because the paid
		// purchase wins.
		return m_ownsPlayPass && !m_ownsPaidPro;
	}

	public boolean isProAvailable() {
		for (String id : PRO_PRODUCTS) {
			if (m_products.containsKey(id)) {
				return true;
			}
		}
		return false;
	}

	public String getCheapestProPrice() {
		ProductDetails cheapest = cheapestPro();
		if (cheapest == null) {
			return "";
		}
		// cheapestPro only returns products that have one-time offer details, so this call gets a
		// non-null offer.
		return cheapest.getOneTimePurchaseOfferDetails().getFormattedPrice();
	}

	public void getPro() {
		try {
			// The order of PRO_PRODUCTS decides, not the price: when both are known, "pro_version"
			// is bought even if the sale product is cheaper.
			for (String id : PRO_PRODUCTS) {
				ProductDetails details = m_products.get(id);
				if (details != null) {
					launchPurchase(details);
					return;
				}
			}
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}

	public void getCheapestPro() {
		try {
			ProductDetails cheapest = cheapestPro();
			if (cheapest != null) {
				launchPurchase(cheapest);
			}
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}

	public void resume() {
		try {
			if (m_connected) {
				queryPurchases();
			}
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}

	public void destroy() {
		try {
			m_connected = false;
			if (m_billingClient != null) {
				m_billingClient.endConnection();
			}
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		try {
			// A cancelled or failed flow, or OK with a null list, only logs; the flags stay as
			// they were.
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
				ASCore.log(TAG, "purchase not made " + result.getResponseCode());
				return;
			}
			handlePurchases(purchases);
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}

	ProductDetails cheapestPro() {
		ProductDetails cheapest = null;
		for (String id : PRO_PRODUCTS) {
			ProductDetails details = m_products.get(id);
			// Products without a one-time offer are skipped, so the price comparison below never
			// reads a null offer.
			if (details == null || details.getOneTimePurchaseOfferDetails() == null) {
				continue;
			}
			// Compares micros, e.g. 990000 against 1990000 keeps the first; on equal prices the
			// strict less-than keeps the earlier entry of PRO_PRODUCTS.
			if (cheapest == null || details.getOneTimePurchaseOfferDetails().getPriceAmountMicros()
					< cheapest.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) {
				cheapest = details;
			}
		}
		return cheapest;
	}

	void launchPurchase(ProductDetails details) {
		// Without a client, core or activity the flow is not started and nothing is tracked.
		if (m_billingClient == null || ASCore.core == null) {
			return;
		}
		final Activity activity = ASCore.core.context();
		if (activity == null) {
			return;
		}
		// Tracked before the flow is launched, so the event is counted even when the launch fails.
		ASCore.setTrackEvent(ASCore.CATEGORY_PAYMENT, ASCore.ACTION_PAY, details.getProductId(), 0);
		final BillingFlowParams params = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(Collections.singletonList(
						BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
				.build();
		// The flow is started on the activity's UI thread, since this may be called from another
		// thread.
		activity.runOnUiThread(() -> {
			try {
				BillingResult result = m_billingClient.launchBillingFlow(activity, params);
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					ASCore.log(TAG, "billing flow failed " + result.getResponseCode());
				}
			} catch (Exception e) {
				ASCore.sendBug(e);
			}
		});
	}

	void queryProducts() {
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		Collections.addAll(ids, PRO_PRODUCTS);
		// Play Pass details land in m_products too, but isProAvailable, getPro and cheapestPro
		// only look at PRO_PRODUCTS, so Play Pass is never offered for sale.
		ids.add(PLAY_PASS_PRODUCT);
		for (String id : ids) {
			products.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(id)
					.setProductType(BillingClient.ProductType.INAPP)
					.build());
		}
		m_billingClient.queryProductDetailsAsync(
				QueryProductDetailsParams.newBuilder().setProductList(products).build(),
				(result, detailsList) -> {
					try {
						if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							ASCore.log(TAG, "product query failed " + result.getResponseCode());
							return;
						}
						for (ProductDetails details : detailsList) {
							m_products.put(details.getProductId(), details);
						}
					} catch (Exception e) {
						ASCore.sendBug(e);
					}
				});
	}

	void queryPurchases() {
		m_billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				(result, purchases) -> {
					try {
						if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							ASCore.log(TAG, "purchase query failed " + result.getResponseCode());
							return;
						}
						// Owned purchases are handled like fresh updates, so a purchase made
						// earlier unlocks pro after setup and after resume.
						handlePurchases(purchases);
					} catch (Exception e) {
						ASCore.sendBug(e);
					}
				});
	}

	/**
	 * Unlocks pro for each purchased pro or Play Pass product. A purchase seen for the first time
	 * updates the core; it is tracked as paid only when it was not yet acknowledged, so a purchase
	 * restored at start is not counted again.
	 */
	void handlePurchases(List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			// Pending purchases unlock nothing until they come back purchased.
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
				continue;
			}
			String productId = proProduct(purchase.getProducts());
			if (productId == null) {
				continue;
			}
			// Read before acknowledging, so the paid event below reflects the state in which the
			// purchase arrived.
			boolean acknowledged = purchase.isAcknowledged();
			if (!acknowledged) {
				// Runs on every pass while the purchase is unacknowledged, so an acknowledgement
				// that failed is tried again on the next query.
				acknowledge(purchase);
			}
			// The flags are set before the token check, so a repeated query still sets them.
			if (productId.equals(PLAY_PASS_PRODUCT)) {
				m_ownsPlayPass = true;
			} else {
				m_ownsPaidPro = true;
			}
			// add returns false for a known token; e.g. resume reporting the same purchase again
			// skips the log, the event and the core update.
			if (!m_handledTokens.add(purchase.getPurchaseToken())) {
				continue;
			}
			ASCore.log(TAG, "pro unlocked by " + productId);
			if (!acknowledged) {
				ASCore.setTrackEvent(ASCore.CATEGORY_PAYMENT, ASCore.ACTION_PAYED, productId, 0);
			}
			// The core may be null here, in which case only the flags change.
			if (ASCore.core != null) {
				ASCore.core.updatePro();
				ASCore.core.updateFireBaseAppType();
			}
		}
	}

	/** The first of the products that is a pro or the Play Pass product, or null. */
	static String proProduct(List<String> products) {
		for (String product : products) {
			// The first entry of the list that matches either kind wins, in the list's order.
			if (product.equals(PLAY_PASS_PRODUCT)) {
				return product;
			}
			for (String id : PRO_PRODUCTS) {
				if (product.equals(id)) {
					return product;
				}
			}
		}
		return null;
	}

	void acknowledge(Purchase purchase) {
		// The result is only logged; the purchase stays unacknowledged on failure until a later
		// query acknowledges it.
		m_billingClient.acknowledgePurchase(
				AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
				result -> ASCore.log(TAG, "acknowledge " + result.getResponseCode()));
	}
}
