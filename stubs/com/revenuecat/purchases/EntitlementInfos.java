// Stand-in for RevenueCat Purchases (see Purchases): entitlements by id; none unless a test granted one.
package com.revenuecat.purchases;

public class EntitlementInfos {
    public EntitlementInfo get(String identifier) {
        return Purchases.isEntitlementActive(identifier) ? new EntitlementInfo() : null;
    }
}
