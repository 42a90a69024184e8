/*
 * Keeps the notification permission prompt's state in its own shared preferences file: a refusal
 * count, a snooze deadline and a flag for whether a request was made. A first refusal snoozes
 * prompting for seven days, a second makes the refusal permanent and drops the snooze, and
 * resetState removes all three keys so the cycle starts over.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public abstract class NotificationPermissionPrefs {
    private static final String KEY_REFUSAL_COUNT = "refusal_count";
    private static final String KEY_REQUEST_ATTEMPTED = "request_attempted";
    private static final String KEY_SNOOZED_UNTIL_MS = "snoozed_until_ms";
    private static final String PREFS_NAME = "notification_permission_prompt_state";
    private static final long SNOOZE_DURATION_MS = TimeUnit.DAYS.toMillis(7);

    private static SharedPreferences getPrefs(Context context) {
        // Going through the application context lets any Context, such as an Activity, reach the
        // same file; mode 0 is the platform's private mode.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static boolean isPermanentlyRefused(Context context) {
        // Two refusals reach the limit, and only resetState lowers the count again.
        return getPrefs(context).getInt(KEY_REFUSAL_COUNT, 0) >= 2;
    }

    public static boolean wasRequestAttempted(Context context) {
        return getPrefs(context).getBoolean(KEY_REQUEST_ATTEMPTED, false);
    }

    public static boolean isSnoozed(Context context) {
        // A missing deadline reads as 0, which the current time is always past, so no snooze is
        // active.
        return System.currentTimeMillis() < getPrefs(context).getLong(KEY_SNOOZED_UNTIL_MS, 0L);
    }

    public static void recordRefusal(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int refusals = prefs.getInt(KEY_REFUSAL_COUNT, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_REFUSAL_COUNT, refusals);
        // Example: from 0 the first call stores 1 and a deadline seven days ahead; the second
        // stores 2 and removes the deadline, since the permanent refusal now blocks prompting by
        // itself.
        if (refusals >= 2) {
            editor.remove(KEY_SNOOZED_UNTIL_MS);
        } else {
            editor.putLong(KEY_SNOOZED_UNTIL_MS, System.currentTimeMillis() + SNOOZE_DURATION_MS);
        }
        editor.apply();
    }

    public static void resetState(Context context) {
        getPrefs(context).edit().remove(KEY_REFUSAL_COUNT).remove(KEY_SNOOZED_UNTIL_MS).remove(KEY_REQUEST_ATTEMPTED).apply();
    }

    public static void markRequestAttempted(Context context) {
        getPrefs(context).edit().putBoolean(KEY_REQUEST_ATTEMPTED, true).apply();
    }

    public static boolean shouldPrompt(Context context) {
        // wasRequestAttempted plays no part here.
        return (isPermanentlyRefused(context) || isSnoozed(context)) ? false : true;
    }

    // The same checks and marks under the names RecognizeActivity uses

    public static boolean canAutoPrompt(Context context) {
        return shouldPrompt(context);
    }

    public static boolean isPromptLimitReached(Context context) {
        return isPermanentlyRefused(context);
    }

    public static boolean hasRequestedBefore(Context context) {
        return wasRequestAttempted(context);
    }

    public static void markRequested(Context context) {
        markRequestAttempted(context);
    }

    public static void markDeclined(Context context) {
        recordRefusal(context);
    }

    public static void markGranted(Context context) {
        resetState(context);
    }
}
