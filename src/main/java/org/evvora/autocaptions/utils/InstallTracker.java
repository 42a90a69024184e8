/*
 * Computes the app's age in whole days from a start time kept in private shared preferences. Until
 * update stores the current time, the package's first install time is used.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.concurrent.TimeUnit;

/**
 * Days since the app was installed, the age that lets ads show. A purchase (update) restarts the
 * count.
 */
public abstract class InstallTracker {
    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("install_tracker", Context.MODE_PRIVATE);
    }

    public static void update(Context context) {
        // apply writes to disk asynchronously, but reads later in the same process see the new
        // value at once.
        getPrefs(context).edit().putLong("since_ms", System.currentTimeMillis()).apply();
    }

    public static long getDaysSinceInstall(Context context) {
        long installedMs;
        try {
            installedMs = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the age counts from now and so reads as 0 days.
            installedMs = System.currentTimeMillis();
        }
        long sinceMs = getPrefs(context).getLong("since_ms", installedMs);
        // toDays truncates, so 47 hours gives 1 day, and a clock set back before the start time
        // gives a negative count.
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - sinceMs);
    }

    public static long getInstallAge(Context context) {
        return getDaysSinceInstall(context);
    }
}
