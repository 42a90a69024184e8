// Stand-in for RevenueCat Purchases (see Purchases): the products a completed purchase bought.
package com.revenuecat.purchases.models;

import java.util.List;

public class StoreTransaction {
    private final List<String> productIds;

    public StoreTransaction(List<String> productIds) {
        this.productIds = productIds;
    }

    public List<String> getProductIds() {
        return productIds;
    }
}
