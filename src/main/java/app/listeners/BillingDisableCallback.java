/*
 * Passes a pro-status result to one SubscriptionFragment through notifyButtonsDisabled: true
 * disables its three buttons and false leaves them unchanged.
 */
package app.listeners;

import org.evvora.autocaptions.utils.SubscriptionChecker;

public final class BillingDisableCallback implements SubscriptionChecker.ProStatusCallback {
    public final SubscriptionFragment fragment;

    public BillingDisableCallback(SubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(boolean result) {
        SubscriptionFragment.notifyButtonsDisabled(this.fragment, result);
    }
}
