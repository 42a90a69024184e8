/*
 * Forwards the ad check to the pro-subscription check, so ad eligibility and pro status always
 * agree.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

/**
 * Whether ads are kept from this user: the callback gets true for a "pro" subscriber, who sees no
 * ads.
 */
public abstract class AdEligibility {
    public static void check(Context context, SubscriptionChecker.ProStatusCallback callback) {
        SubscriptionChecker.checkProSubscription(callback);
    }
}
