// Stand-in for RevenueCat Purchases (see Purchases): a store product.
package com.revenuecat.purchases.models;

public interface StoreProduct {
    Price getPrice();
}
