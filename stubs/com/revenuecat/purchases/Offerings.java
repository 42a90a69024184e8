// Stand-in for RevenueCat Purchases (see Purchases): the offerings, of which this stand-in never delivers any.
package com.revenuecat.purchases;

public class Offerings {
    public Offering getCurrent() {
        return null;
    }
}
