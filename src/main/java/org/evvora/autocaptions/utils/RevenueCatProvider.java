/*
 * Sets up the purchases client with the application context and a fixed key; getInstance ignores
 * its context and returns the shared instance that configure created.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

import com.revenuecat.purchases.Purchases;

/**
 * Configures RevenueCat once for the app and hands out its shared instance.
 */
public abstract class RevenueCatProvider {
    public static void configure(Context context) {
        Purchases.configure(context.getApplicationContext(), "YOUR_REVENUECAT_API_KEY");
    }

    public static Purchases getInstance(Context context) {
        return Purchases.getSharedInstance();
    }
}
