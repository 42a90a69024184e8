// Stand-in for RevenueCat Purchases (see Purchases): the newer customer state, with no purchase; its raw data is the
// subscriber JSON the SDK keeps.
package com.revenuecat.purchases;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {
    private final String originalAppUserId;

    CustomerInfo(String originalAppUserId) {
        this.originalAppUserId = originalAppUserId;
    }

    public String getOriginalAppUserId() {
        return originalAppUserId;
    }

    public JSONObject getRawData() {
        try {
            return new JSONObject().put("subscriber", new JSONObject()
                    .put("original_app_user_id", originalAppUserId)
                    .put("entitlements", new JSONObject())
                    .put("subscriptions", new JSONObject())
                    .put("non_subscriptions", new JSONObject()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
