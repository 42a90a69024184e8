/*
 * Checks when TestPeriodManager reports the period as active: only once more than four days have
 * passed since the first start and more than six starts have been counted. The test writes the
 * manager's own preference keys directly to move the first-start time and the count.
 */
package org.evvora.autocaptions.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestPeriodManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void firstSeenDaysAgo(long days) {
        // commit() writes synchronously, so the next read of the manager sees the backdated time.
        context.getSharedPreferences("test_period_manager", Context.MODE_PRIVATE).edit()
                .putLong("first_seen_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit();
    }

    @Test
    public void trialIsOverOnlyAfterMoreThanFourDaysAndMoreThanSixStarts() {
        TestPeriodManager.initTestPeriod(context);
        assertFalse(TestPeriodManager.isTestPeriodActive(context));
        // After initTestPeriod, six more launches bring the count to seven.
        for (int start = 2; start <= 7; start++) {
            TestPeriodManager.recordLaunch(context);
        }
        // Exactly four days is not enough, even with seven starts.
        firstSeenDaysAgo(4);
        assertFalse(TestPeriodManager.isTestPeriodActive(context));
        // Five days, with more than six starts, is enough.
        firstSeenDaysAgo(5);
        assertTrue(TestPeriodManager.isTestPeriodActive(context));

        // With five days passed but the count cut back to six, the period is not active.
        context.getSharedPreferences("test_period_manager", Context.MODE_PRIVATE).edit().putLong("launch_count", 6).commit();
        assertFalse(TestPeriodManager.isTestPeriodActive(context));
    }
}
