// Stand-in for RevenueCat Purchases (see Purchases): an entitlement exists here only when a test granted it.
package com.revenuecat.purchases;

public class EntitlementInfo {
    public boolean isActive() {
        // This is always true, while the SDK's answer depends on the entitlement's expiry.
        return true;
    }
}
