/*
 * A single static helper that rebuilds a screen in place through Activity.recreate.
 */
package org.evvora.autocaptions.utils;

import android.app.Activity;

/**
 * Reloads a screen after work done elsewhere changed what it shows.
 */
public final class ActivityRefresher {
    private ActivityRefresher() {
    }

    /**
     * Rebuilds the activity with its own intent, so it reads its data again.
     */
    public static void refreshActivity(Activity activity) {
        // The activity goes through its lifecycle again, so the screen reloads whatever its
        // onCreate reads.
        activity.recreate();
    }
}
