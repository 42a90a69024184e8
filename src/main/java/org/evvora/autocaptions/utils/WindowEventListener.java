/*
 * Receives offering loads, purchase state changes by position, window focus changes and a purchase
 * manager.
 */
package org.evvora.autocaptions.utils;

public interface WindowEventListener {
    void onOfferingsLoaded();

    void onPurchaseStateChanged(int position);

    void setPurchaseManager(PurchaseManager purchaseManager);

    void onWindowFocusChanged(boolean hasFocus);
}
