/*
 * Asks the purchases SDK for the current purchaser info and reports through ProStatusCallback
 * whether the "pro" entitlement is active. The answer comes back through the SDK listener, so the
 * callback can run after checkProSubscription returns.
 */
package org.evvora.autocaptions.utils;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class SubscriptionChecker {

    /**
     * The result is the entitlement's active state, or false when that entitlement is absent or
     * the SDK reports an error, or true when the request itself throws.
     */
    public static void checkProSubscription(ProStatusCallback callback) {
        try {
            Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
                @Override
                public void onReceived(PurchaserInfo info) {
                    // Check if user has an active "pro" entitlement
                    if (info.getEntitlements() != null && info.getEntitlements().get("pro") != null) {
                        callback.onResult(info.getEntitlements().get("pro").isActive());
                    } else {
                        callback.onResult(false);
                    }
                }

                @Override
                public void onError(PurchasesError error) {
                    callback.onResult(false);
                }
            });
        } catch (Exception e) {
            CaptionUtils.logAnalyticsEvent("getSharedInstance","MySubscription",e.toString());
            // Grant access when the purchases SDK is unavailable
            callback.onResult(true);
        }
    }

    public interface ProStatusCallback {
        void onResult(boolean isPro);
    }
}
