// Stand-in for RevenueCat Purchases (see Purchases): a one-time purchase of the older call shape.
package com.revenuecat.purchases.models;

public class Transaction {
    private final String productId;

    public Transaction(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
