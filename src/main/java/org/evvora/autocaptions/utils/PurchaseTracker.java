package org.evvora.autocaptions.utils;

import android.content.Context;

/**
 * Days since the last purchase, as the older screens ask for it: a purchase restarts
 * InstallTracker's count.
 */
public abstract class PurchaseTracker {
    public static long getDaysSincePurchase(Context context) {
        return InstallTracker.getDaysSinceInstall(context);
    }
}
