/*
 * Passes a pro-status result to one SubscriptionFragment through notifySubscriptionActivated: true
 * disables its buttons, shows a toast and logs an event.
 */
package app.listeners;

import org.evvora.autocaptions.utils.SubscriptionChecker;

public final class BillingEnableCallback implements SubscriptionChecker.ProStatusCallback {
    public final SubscriptionFragment fragment;

    public BillingEnableCallback(SubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(boolean result) {
        SubscriptionFragment.notifySubscriptionActivated(this.fragment, result);
    }
}
