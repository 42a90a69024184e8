package org.evvora.autocaptions.utils;

import android.app.Activity;

/** Small helpers that screens call on themselves. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Starts the activity again with its current intent, without animations. */
    public static void restartActivity(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(activity.getIntent());
        activity.overridePendingTransition(0, 0);
    }
}
