/*
 * Returns the user id by asking RevenueCatProvider on every call, so nothing is cached here.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;

/**
 * The user's account: the RevenueCat app user id, under which the backend keeps purchases, free
 * videos and tasks.
 */
public final class AccountProvider {
    private final Context context;

    private AccountProvider(Context context) {
        this.context = context;
    }

    public static AccountProvider getInstance(Context context) {
        // Only the application context is kept, so a passed-in activity is not held. Each call
        // creates a new instance.
        return new AccountProvider(context.getApplicationContext());
    }

    public String getUserId() {
        return RevenueCatProvider.getInstance(context).getAppUserID();
    }
}
