// Stand-in for Google Play Billing's BillingClient (com.android.billingclient, not served here).
// It answers as a store where nothing is paid: it connects, knows every product it is asked about
// with a formatted price, a launched purchase flow ends without a purchase and nothing is owned.
// Only a test may put a purchase in it, with setPurchaseForTests.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    /** The formatted price of every one-time product. */
    static final String PRICE = "1,50 €";

    private static Purchase purchaseForTests;

    /**
     * FOR TESTS ONLY: makes the store hold this purchase (null: none), so that a purchase flow
     * launched for its product ends with it and it is owned. Nothing in the app, the backend
     * stand-in or the settings calls this; without it the store stays unpaid.
     */
    public static void setPurchaseForTests(Purchase purchase) {
        purchaseForTests = purchase;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Answers, as the store does, on the main thread after the call. */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Every requested product gets details, in request order; the library answers only for
     * products the store offers.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList)
            details.add(new ProductDetails(product.productId, product.productType));
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * The activity is ignored and only the first product is read; unlike the library, no purchase
     * screen is shown.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase = purchaseForTests;
        if (purchase != null && purchase.getProducts().contains(productId))
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        else
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase made"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * params is ignored, so the held purchase is listed whatever type is asked; the library
     * filters by type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        Purchase purchase = purchaseForTests;
        List<Purchase> owned = purchase != null ? Collections.singletonList(purchase) : Collections.emptyList();
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    /**
     * params is ignored and OK always comes back, without marking any purchase acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }
}
