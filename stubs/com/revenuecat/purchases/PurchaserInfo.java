// Stand-in for RevenueCat Purchases (see Purchases): the older customer state, with no purchase.
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.Transaction;

import java.util.ArrayList;
import java.util.List;

public class PurchaserInfo {
    public EntitlementInfos getEntitlements() {
        return new EntitlementInfos();
    }

    public List<Transaction> getNonSubscriptionTransactions() {
        return new ArrayList<>();
    }
}
