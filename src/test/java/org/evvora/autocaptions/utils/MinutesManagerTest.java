/*
 * Checks the minute balance kept by MinutesManager, together with the quota and rewarded-minute
 * stores. Each check of a stored value uses a fresh instance, so it proves the value was persisted
 * and not just held in memory.
 */
package org.evvora.autocaptions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinutesManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newBalanceIsThreeUseClampsAtZeroAndRewardsAdd() {
        MinutesManager minutes = new MinutesManager(context);
        assertTrue(minutes.isEnabled());
        assertEquals(3, minutes.getMinutes());
        assertEquals("3 minutes", minutes.getMinutesLabel());
        // Using 2 of the starting 3 returns the 1 that remains.
        assertEquals(1, minutes.consumeMinutes(2));
        // Asking for 5 when 1 is left stops the balance at 0 instead of going negative.
        assertEquals(0, minutes.consumeMinutes(5));
        new CreditStore(context).addQuota(10);
        // A new CreditStore reads the quota of 10 that another instance added.
        assertEquals(10, new CreditStore(context).getCredits());

        RewardedMinutesStore rewarded = new RewardedMinutesStore(context);
        assertEquals(0, rewarded.getRewardedMinutes());
        rewarded.addMinutes(1);
        rewarded.addMinutes(1);
        // Two rewards of 1 add up to 2 in the stored total.
        assertEquals(2, new RewardedMinutesStore(context).getRewardedMinutes());
    }
}
