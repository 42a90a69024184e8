// Stand-in for RevenueCat Purchases (see Purchases): a store product's price.
package com.revenuecat.purchases.models;

public class Price {
    private final String formatted;

    /**
     * This Price holds only the formatted text, while the SDK's Price also has amountMicros and
     * currencyCode.
     */
    public Price(String formatted) {
        this.formatted = formatted;
    }

    public String getFormatted() {
        return formatted;
    }
}
