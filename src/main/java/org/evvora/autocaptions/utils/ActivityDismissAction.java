package org.evvora.autocaptions.utils;

import android.app.Activity;

import java.io.Serializable;

/**
 * Serializable callback that calls ActivityUtils.handleDismiss for the captured activity when run()
 * runs.
 */
public final class ActivityDismissAction implements Runnable, Serializable {
    public final Activity activity;

    public ActivityDismissAction(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        ActivityUtils.handleDismiss(this.activity);
    }
}
