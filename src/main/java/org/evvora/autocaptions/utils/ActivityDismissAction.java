package org.evvora.autocaptions.utils;

import android.app.Activity;

import java.io.Serializable;

/**
 * Serializable callback that calls ActivityUtils.handleDismiss for the captured activity when d()
 * runs.
 */
public final class ActivityDismissAction implements u8.f_2, Serializable {
    public final Activity activity;

    public ActivityDismissAction(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void d() {
        ActivityUtils.handleDismiss(this.activity);
    }
}
