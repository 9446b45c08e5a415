// Stand-in for Google Play Billing's Purchase (not served here): made, as in the library, from the
// purchase's JSON and its signature. The store stand-in never makes one; only a test does.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * Reads only productId and always gives one element, even when it is absent; the library also
     * reads a productIds array.
     */
    public List<String> getProducts() {
        return Collections.singletonList(json.optString("productId"));
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
