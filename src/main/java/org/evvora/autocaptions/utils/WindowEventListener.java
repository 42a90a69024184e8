package org.evvora.autocaptions.utils;

/**
 * Implementors must handle all four events, since none has a default.
 */
public interface WindowEventListener {
    void onCompleted();

    void onPositionChanged(int position);

    void onRecordChanged(PurchaseManager purchaseManager);

    void onWindowFocusChanged(boolean hasFocus);
}
