/*
 * Wraps the Play Billing client for one activity. It connects on construction, fetches product
 * details through a static cache, launches the purchase flow, and reports purchases and restores
 * to the backend deviceBuy endpoint. openPurchase stores a ProductInfo under the sku, then fetches
 * the details and launches the flow. The client then calls onPurchasesUpdated, which sends the
 * first purchase with type "purchase" and acknowledges it only after the server accepts it.
 * restorePurchases sends the first owned in-app purchase with type "transfer". sendPurchase needs
 * the ProductInfo stored for the purchase's first product, so it can only succeed after
 * openPurchase or restorePurchases has stored that sku.
 */
package it.taldalor.inapppurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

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

import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.ApiEndpointInterfaces;
import it.valvatec.rest.model.paywall.PaywallResponse;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.edicola.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InAppPurchases implements PurchasesUpdatedListener {

    /**
     * Receives the outcome of the connection started in the constructor, through onConnected on OK
     * or onConnectionFailed with the debug message.
     */
    public interface ClientConnected {
        void onConnected();

        void onConnectionFailed(String error);
    }

    public interface RecoverPurchasesCompletion {
        void onSuccess(List<Purchase> result);

        void onFailure(String error);
    }

    public interface RecoverSubscriptionsCompletion {
        void onSuccess(List<Purchase> result);

        void onFailure(String error);
    }

    public interface ProductDetailsCompletion {
        void onSuccess(List<ProductDetails> result);
        void onFailure(String error);
    }

    public interface PricesCompletion {
        void onSuccess(List<String> result);
        void onFailure(String error);
    }

    /**
     * onSuccess receives the purchase only when the server's result code matches the expected
     * success code. Every other outcome goes to onFailure with a message.
     */
    public interface SendPurchaseCompletion {
        void onSuccess(Purchase purchase);
        void onFailure(String error);
    }

    public static final String TAG = "InAppPurchases";

    // Pubblic constants
    public static final int API_BILLING_VESION = 3;

    public static final String ACTION_PURCHASE = "ACTION_PURCHASE";
    public static final String TYPE_INAPP = "inapp";
    public static final String TYPE_SUBSCRIPTION = "subs";
    public static final String PURCHASE = "purchase";
    public static final String RESTORE = "transfer";

    // Response constants
    public static final int RESPONSE_GOOGLE_PAYMENT = 1003;
    public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String EXTRA_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public static class BILLING_RESPONSE_RESULT {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * Caller-supplied data for one sku. sendPurchase forwards it to deviceBuy together with the
     * purchase token, the original JSON and the signature.
     */
    private class ProductInfo {
        String productId;
        String newspaper;
        String edition;
        String issueDate;
        String hash;
        String price;

        ProductInfo(String productId,
                    String newspaper,
                    String edition,
                    String issueDate,
                    String hash,
                    String price) {
            this.productId = productId;
            this.newspaper = newspaper;
            this.edition = edition;
            this.issueDate = issueDate;
            this.hash = hash;
            this.price = price;
        }
    }

    // Main objects
    private Activity activity;
    private ProgressDialog progressDialog;

    private BillingClient mBillingClient;
    private boolean isConnected = false;
    /**
     * Static, so the cache is shared by all instances and outlives each one. Only successful
     * detail queries fill it, and nothing in this class evicts entries.
     */
    private static Map<String, ProductDetails> mProductDetailsMap = new HashMap<>();

    /**
     * Per instance and keyed by sku. A later put for the same sku replaces the earlier entry, so
     * the most recent call's data is what gets sent.
     */
    private Map<String, ProductInfo> mProductInfoMap = new HashMap<>();

    public InAppPurchases(final Activity activity, final ClientConnected clientConnected) {
        this.activity = activity;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        Log.i(TAG, "Billing service connecting...");
        // Connection is asynchronous. Until setup finishes with OK, isConnected stays false and
        // getProductDetails fails at once.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected!");
                // Only the flag is cleared and no reconnection is attempted here. Later product
                // queries therefore fail with "Billing client not connected".
                isConnected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing service connected!");
                    isConnected = true;
                    clientConnected.onConnected();
                } else {
                    Log.e(TAG, "Billing service connection failed: " + billingResult.getDebugMessage());
                    isConnected = false;
                    clientConnected.onConnectionFailed(billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Ends the billing connection and drops the activity. The client is never reconnected, so the
     * instance can't be used afterwards.
     */
    public void onDestroy() {
        mBillingClient.endConnection();
        activity = null;
    }

    /**
     * Each call creates a new non-cancelable dialog and overwrites the field, so only the latest
     * dialog can be dismissed.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(activity, R.style.CustomAlertDialog);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.progress));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Orientation is released even when no dialog exists. This pairs with the lockOrientation
        // call in openPurchase.
        Utility.releaseOrientation(activity);
    }

    private void dismissProgressDialogWithAlert(String message) {
        dismissProgressDialogWithAlert(message, null);
    }

    /**
     * The progress dialog is always closed first. A null listener makes OK simply close the alert.
     */
    private void dismissProgressDialogWithAlert(String message, DialogInterface.OnClickListener onClickListener) {
        dismissProgressDialog();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, onClickListener);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.show();
    }

    /**
     * The progress dialog is dismissed before Play shows its own purchase screen.
     */
    private void launchBillingFLow(ProductDetails productDetails) {
        dismissProgressDialog();

        BillingFlowParams.ProductDetailsParams.Builder productDetailsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails);

        String offerToken = null;
        // Subscriptions use the token of their first offer. One-time products have no subscription
        // offers, so no offer token is set for them.
        if (productDetails.getSubscriptionOfferDetails() != null) {
            offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        }
        if (offerToken != null) {
            productDetailsBuilder.setOfferToken(offerToken);
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsBuilder.build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        mBillingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * The server is informed first, and the purchase is acknowledged only if the server accepts
     * it. On a server failure the purchase stays unacknowledged and an alert shows the error.
     */
    private void completePurchase(Purchase purchase) {
        sendPurchase(purchase, PURCHASE, new InAppPurchases.SendPurchaseCompletion() {
            @Override
            public void onSuccess(Purchase purchase) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                mBillingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        billingResult -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                dismissProgressDialog();
                            } else {
                                dismissProgressDialogWithAlert(billingResult.getDebugMessage());
                            }
                        });
            }

            @Override
            public void onFailure(String error) {
                dismissProgressDialogWithAlert(error);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(
            @NonNull BillingResult billingResult,
            List<Purchase> purchases) {

        Log.i(TAG, "Purchase update: " + billingResult.getDebugMessage());

        // Only the first purchase in the list is processed. Any other code, such as a user cancel,
        // only produces the log line above.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            DSAnalyticsFirebase.endPayment(activity);
            completePurchase(purchases.get(0));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // For an item already owned, the existing purchase is sent again, provided the client
            // supplied one.
            if (purchases == null) return;
            if (purchases.size() == 0) return;
            completePurchase(purchases.get(0));
        }
    }

    /**
     * Shows the progress dialog and locks orientation, then fetches details from the cache or Play
     * and launches the flow. isSubscription selects the "subs" or "inapp" product type. A details
     * failure just closes the dialog, with no alert.
     */
    public void openPurchase(final String sku,
                             final String newspaper,
                             final String edition,
                             final String issue_date,
                             final String hash,
                             final String price,
                             final boolean isSubscription) {

        DSLog.e(TAG,"openPurchase: " + sku + " SUBSCRIPTION: " + isSubscription);

        showProgressDialog();
        Utility.lockOrientation(activity);

        List<String> skuList = new ArrayList<>(1);
        skuList.add(sku);

        getProductDetails(skuList, isSubscription ? TYPE_SUBSCRIPTION : TYPE_INAPP, new InAppPurchases.ProductDetailsCompletion() {
            @Override
            public void onSuccess(List<ProductDetails> productDetails) {

                // Stored only once details are found, so that sendPurchase can look it up when
                // onPurchasesUpdated arrives.
                mProductInfoMap.put(sku, new ProductInfo(sku, newspaper, edition, issue_date, hash, price));

                // Only one sku was requested, so the first entry is the product to buy.
                launchBillingFLow(productDetails.get(0));
            }

            @Override
            public void onFailure(String error) {
                dismissProgressDialog();
            }
        });
    }

    private void restorePurchases(final String sku,
                                  final String newspaper,
                                  final String edition,
                                  final String issue_date,
                                  final String hash,
                                  final String price) {
        restorePurchases(sku, newspaper, edition, issue_date, hash, price, null);
    }

    public void restorePurchases(final String sku,
                                  final String newspaper,
                                  final String edition,
                                  final String issue_date,
                                  final String hash,
                                  final String price,
                                  final DialogInterface.OnClickListener clickListener) {
        // The progress dialog is shown only for a null sku. With a sku, the alerts below still run
        // dismissProgressDialog and release orientation.
        if (sku == null) {
            showProgressDialog();
        }
        // HashMap accepts a null key, so a null sku is stored too.
        mProductInfoMap.put(sku, new ProductInfo(sku, newspaper, edition, issue_date, hash, price));

        // Only in-app purchases are queried, whatever kind the sku is, and only the first owned
        // purchase is sent.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // Each outcome ends in an alert that carries clickListener: query failure, no
                // purchases, or the server's verdict.
                dismissProgressDialogWithAlert(
                        activity.getString(R.string.restore_fallita) + ": " + billingResult.getDebugMessage(),
                        clickListener
                );
            } else if (purchases.size() == 0) {
                dismissProgressDialogWithAlert(activity.getString(R.string.restore_incompleta), clickListener);
            } else {
                Purchase purchase = purchases.get(0);

                DSLog.d(TAG, "DATA SIGNATURE: " + purchase.getSignature());
                DSLog.d(TAG, "PURCHASE DATA: " + purchase.getOriginalJson());
                DSLog.d(TAG, "PURCHASE TOKEN " + purchase.getPurchaseToken());

                sendPurchase(purchase, RESTORE, new InAppPurchases.SendPurchaseCompletion() {
                    @Override
                    public void onSuccess(Purchase purchase) {
                        dismissProgressDialogWithAlert(activity.getString(R.string.restore_completata), clickListener);
                    }

                    @Override
                    public void onFailure(String error) {
                        dismissProgressDialogWithAlert(activity.getString(R.string.restore_fallita) + " : " + error, clickListener);
                    }
                });
            }
        });
    }

    /**
     * Reflects the most recent connection callback. It is false before setup finishes and after a
     * disconnect.
     */
    public boolean isServiceConnected() {
        return isConnected;
    }

    /**
     * The type string ("inapp" or "subs") is passed straight to the query. No dialog is shown, and
     * the full purchase list reaches the completion.
     */
    public void recoverPurchases(String type, InAppPurchases.RecoverPurchasesCompletion completion) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchasesList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                completion.onFailure(billingResult.getDebugMessage());
            } else {
                completion.onSuccess(purchasesList);
            }
        });
    }

    public void getProductDetails(
            final List<String> productIds,
            final String productType,
            final InAppPurchases.ProductDetailsCompletion completion) {

        // Checked before the cache, so even cached details are refused while disconnected.
        if (!isConnected) {
            completion.onFailure("Billing client not connected");
            return;
        }

        List<ProductDetails> productDetails = new ArrayList<>(productIds.size());

        // Take from cache first
        for (String productId : productIds) {
            ProductDetails productDetail = mProductDetailsMap.get(productId);
            if (productDetail == null) {
                break;
            }
            productDetails.add(productDetail);
        }
        if (productDetails.size() == productIds.size()) {
            completion.onSuccess(productDetails);
            return;
        }

        // Not all cached: query every requested product
        List<QueryProductDetailsParams.Product> prodList = new ArrayList<>(productIds.size());
        for (String productId : productIds) {
            prodList.add(
                    QueryProductDetailsParams.Product
                            .newBuilder()
                            .setProductId(productId)
                            .setProductType(productType)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(prodList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsListResult) -> {
                    // The returned list is passed on as Play delivers it, without being matched
                    // back to productIds.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Update cache
                        for (ProductDetails pd : productDetailsListResult) {
                            mProductDetailsMap.put(pd.getProductId(), pd);
                        }
                        completion.onSuccess(productDetailsListResult);
                    } else {
                        completion.onFailure(billingResult.getDebugMessage());
                    }
                });
    }

    /**
     * Returns one formatted price per product, in the order the details arrive. A single product
     * without one-time offer details, as with subscriptions, fails the whole call.
     */
    public void getPrices(
            final String country,
            final ArrayList<String> productIds,
            final String productType,
            final InAppPurchases.PricesCompletion pricesCompletion
    ) {
        getProductDetails(
                productIds,
                productType,
                new ProductDetailsCompletion() {
                    @Override
                    public void onSuccess(List<ProductDetails> productDetails) {
                        List<String> prices = new ArrayList<>(productDetails.size());
                        for (ProductDetails productDetail : productDetails) {
                            ProductDetails.OneTimePurchaseOfferDetails price = productDetail.getOneTimePurchaseOfferDetails();
                            if (price == null) {
                                pricesCompletion.onFailure("Missing price for product: " + productDetail.getName());
                                return;
                            }
                            prices.add(price.getFormattedPrice());
                        }
                        pricesCompletion.onSuccess(prices);
                    }

                    @Override
                    public void onFailure(String error) {
                        pricesCompletion.onFailure(error);
                    }
                });
    }

    private void restoreCompleted(String sku, boolean res) {
        restoreCompleted(sku, res, null);
    }

    /**
     * A null sku shows the restore-complete alert with the listener. Otherwise the
     * purchase-complete or cannot-complete alert is chosen by res, without a listener.
     */
    private void restoreCompleted(String sku, boolean res, DialogInterface.OnClickListener clickListener) {
        if (sku == null) {
            dismissProgressDialogWithAlert(activity.getString(R.string.restore_completata), clickListener);
        } else {
            if (res) {
                dismissProgressDialogWithAlert(activity.getString(R.string.acquisto_completato));
            } else {
                dismissProgressDialogWithAlert(activity.getString(R.string.impossibile_completare));
            }
        }
    }

    /**
     * Looks up ProductInfo by the purchase's first product id. If none is stored, it fails with
     * "Product info not found" without any network call.
     */
    private void sendPurchase(Purchase purchase, String type, final InAppPurchases.SendPurchaseCompletion sendPurchaseCompletion) {
        ApiEndpointInterfaces apiService = ApiEndPointHandler.getApiService(activity);
        String productId = purchase.getProducts().get(0);

        ProductInfo productInfo = mProductInfoMap.get(productId);

        if (productInfo == null) {
            sendPurchaseCompletion.onFailure("Product info not found");
            return;
        }

        Log.d(TAG, "DeviceBuy request params: "
                + " Edition: " + productInfo.edition
                + " restore: " + type
                + " issueDate: " + productInfo.issueDate
                + " productId: " + productId
                + " newspaper: " + productInfo.newspaper
                + " hash: " + productInfo.hash
                + " price: " + productInfo.price
                + " PurchaseToken: " + purchase.getPurchaseToken()
                + " SignedData: "
                + purchase.getOriginalJson()
                + " Signature: "
                + purchase.getSignature());

        Call<PaywallResponse> call = null;
        call = apiService.deviceBuy(productInfo.edition,
                type,
                productInfo.issueDate,
                productId,
                productInfo.newspaper,
                productInfo.hash,
                productInfo.price,
                purchase.getPurchaseToken(),
                purchase.getOriginalJson(),
                purchase.getSignature(),
                ApiEndPointHandler.getParamsBuy(activity));
        // call.request() only builds the request for logging; enqueue is what sends it.
        Log.v("GC", "DEVICEBUY URL: " + call.request());
        call.enqueue(new Callback<PaywallResponse>() {
            @Override
            public void onResponse(Call<PaywallResponse> call, Response<PaywallResponse> response) {
                // Success needs both an HTTP success and the result code
                // "GOOGLE_PAYMENT_OK_GENERIC". Any other code fails with the server's message, and
                // a non-2xx status fails with the HTTP message.
                if (response.isSuccessful()) {
                    // Objects.equals accepts a null code, which takes the failure path.
                    if (!Objects.equals(response.body().getResult().getCode(), "GOOGLE_PAYMENT_OK_GENERIC")) {
                        Log.e(TAG, "DeviceBuy response code: " + response.body().getResult().getCode() + " error: " + response.body().getResult().getMsg());
                        sendPurchaseCompletion.onFailure(response.body().getResult().getMsg());
                    } else {
                        Log.d(TAG, "DeviceBuy response code: " + response.code() + " PaywallResult: " + response.body().getResult().getCode());
                        sendPurchaseCompletion.onSuccess(purchase);
                    }
                } else {
                    Log.e(TAG, "DeviceBuy response code: " + response.code() + " error: " + response.message());
                    sendPurchaseCompletion.onFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<PaywallResponse> call, Throwable t) {
                Log.e(TAG, "DeviceBuy response error message: " + t.getLocalizedMessage());
                // Network or parsing errors reach the caller as the throwable's localized message.
                sendPurchaseCompletion.onFailure(t.getLocalizedMessage());
            }
        });
    }
}
