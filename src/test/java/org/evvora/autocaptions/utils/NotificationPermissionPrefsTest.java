/*
 * Walks NotificationPermissionPrefs through its states: free to prompt, snoozed after the first
 * refusal, permanently refused after the second, and back to free after a reset. Prompting stays
 * off in both refused states.
 */
package org.evvora.autocaptions.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRefusalSnoozesSecondBlocksGrantResets() {
        assertTrue(NotificationPermissionPrefs.shouldPrompt(context));
        NotificationPermissionPrefs.markRequestAttempted(context);
        // The first refusal snoozes but does not block for good.
        NotificationPermissionPrefs.recordRefusal(context);
        assertTrue(NotificationPermissionPrefs.isSnoozed(context));
        assertFalse(NotificationPermissionPrefs.isPermanentlyRefused(context));
        assertFalse(NotificationPermissionPrefs.shouldPrompt(context));

        // A second refusal replaces the snooze with a permanent refusal.
        NotificationPermissionPrefs.recordRefusal(context);
        assertFalse(NotificationPermissionPrefs.isSnoozed(context));
        assertTrue(NotificationPermissionPrefs.isPermanentlyRefused(context));
        assertFalse(NotificationPermissionPrefs.shouldPrompt(context));

        // A reset clears the refusals and also the record of an earlier request.
        NotificationPermissionPrefs.resetState(context);
        assertTrue(NotificationPermissionPrefs.shouldPrompt(context));
        assertFalse(NotificationPermissionPrefs.wasRequestAttempted(context));
    }
}
