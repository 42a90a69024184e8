/*
 * Static helpers for restarting, dismissing and reacting to screens.
 */
package org.evvora.autocaptions.utils;

import android.app.Activity;

/** Small helpers that screens call on themselves. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Starts the activity again with its current intent, without animations. */
    public static void restartActivity(Activity activity) {
        activity.finish();
        // Called right after finish to suppress the exit animation, and again after startActivity
        // to suppress the entry one.
        activity.overridePendingTransition(0, 0);
        // The same intent object is reused, so any extras put on it carry over to the new
        // instance.
        activity.startActivity(activity.getIntent());
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Runs once the history screen is set up (posted from its onCreate). The first commit holds no
     * body for it and nothing in the tree says what it did, so it does nothing.
     */
    public static void onHistoryOpened(Activity activity) {
    }

    /** Dismisses the screen: it finishes. */
    public static void handleDismiss(Activity activity) {
        activity.finish();
    }
}
