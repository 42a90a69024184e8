// Stand-in for RevenueCat Purchases (see Purchases): the newer customer state, with no purchase but a test's own
// one-time purchases; its raw data is the subscriber JSON the SDK keeps.
package com.revenuecat.purchases;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class CustomerInfo {
    private final String originalAppUserId;
    private final List<String> oneTimePurchases;

    CustomerInfo(String originalAppUserId, List<String> oneTimePurchases) {
        this.originalAppUserId = originalAppUserId;
        this.oneTimePurchases = oneTimePurchases;
    }

    public String getOriginalAppUserId() {
        return originalAppUserId;
    }

    /**
     * Unlike RevenueCat, which hands back the backend's subscriber JSON, this stub builds it:
     * entitlements and subscriptions stay empty, and purchase i gets id userId-i.
     */
    public JSONObject getRawData() {
        try {
            JSONObject nonSubscriptions = new JSONObject();
            for (int i = 0; i < oneTimePurchases.size(); i++) {
                String product = oneTimePurchases.get(i);
                if (!nonSubscriptions.has(product)) nonSubscriptions.put(product, new JSONArray());
                nonSubscriptions.getJSONArray(product).put(new JSONObject().put("id", originalAppUserId + "-" + i)
                        .put("store", "play_store"));
            }
            return new JSONObject().put("subscriber", new JSONObject()
                    .put("original_app_user_id", originalAppUserId)
                    .put("entitlements", new JSONObject())
                    .put("subscriptions", new JSONObject())
                    .put("non_subscriptions", nonSubscriptions));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
