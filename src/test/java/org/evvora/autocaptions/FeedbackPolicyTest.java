/*
 * Checks the feedback card's timing rules. isAllowedAt is tested against cooldowns that
 * FeedbackStore records and load reads back. shouldShow is tested against the signals of an
 * editing session. Each boundary is tested one millisecond before it and exactly on it, which
 * fixes both the length of each wait and that it ends inclusively.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPolicyTest {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    @Test
    public void cardWaitsForEachCooldownStoredByTheStore() {
        FeedbackStore store = new FeedbackStore(RuntimeEnvironment.getApplication());
        // A fixed epoch millisecond keeps every boundary reproducible, and the first assert shows
        // that a fresh store allows the card at once.
        long t = 1_700_000_000_000L;
        assertTrue(FeedbackPolicy.isAllowedAt(t, store.load()));
        // Each stored time brings a longer wait measured from t: one hour after setLastShownAt,
        // three days after setLastNegativeAt and fourteen days after setLastPositiveAt. The
        // longest stored wait is the one that decides.
        store.setLastShownAt(t);
        assertFalse(FeedbackPolicy.isAllowedAt(t + HOUR - 1, store.load()));
        assertTrue(FeedbackPolicy.isAllowedAt(t + HOUR, store.load()));
        store.setLastNegativeAt(t);
        assertFalse(FeedbackPolicy.isAllowedAt(t + 3 * DAY - 1, store.load()));
        assertTrue(FeedbackPolicy.isAllowedAt(t + 3 * DAY, store.load()));
        store.setLastPositiveAt(t);
        assertFalse(FeedbackPolicy.isAllowedAt(t + 14 * DAY - 1, store.load()));
        // A new FeedbackStore over the same application reads back the same times, so the
        // cooldowns outlive the instance that wrote them.
        assertTrue(FeedbackPolicy.isAllowedAt(t + 14 * DAY, new FeedbackStore(RuntimeEnvironment.getApplication()).load()));
    }

    @Test
    public void cardShowsTwoSecondsAfterTheFirstEditOfAnOpenSession() {
        // All three timestamps are zero, so no cooldown applies and only the signals decide.
        FeedbackPolicy.FeedbackTimestamps never = new FeedbackPolicy.FeedbackTimestamps(0L, 0L, 0L);
        long firstEdit = 1_700_000_000_000L;
        // With firstEdit as the base, 1999 ms later is too early and 2000 ms is the first moment
        // the card may show.
        assertFalse(FeedbackPolicy.shouldShow(firstEdit + 1999, never, new FeedbackPolicy.FeedbackSignals(true, false, false, firstEdit, 1)));
        assertTrue(FeedbackPolicy.shouldShow(firstEdit + 2000, never, new FeedbackPolicy.FeedbackSignals(true, false, false, firstEdit, 1)));
        // Each of these cases changes one value from the passing case: the first flag is false,
        // the second or third flag is true, or the count is 0. Any one of these hides the card.
        assertFalse(FeedbackPolicy.shouldShow(firstEdit + 2000, never, new FeedbackPolicy.FeedbackSignals(false, false, false, firstEdit, 1)));
        assertFalse(FeedbackPolicy.shouldShow(firstEdit + 2000, never, new FeedbackPolicy.FeedbackSignals(true, true, false, firstEdit, 1)));
        assertFalse(FeedbackPolicy.shouldShow(firstEdit + 2000, never, new FeedbackPolicy.FeedbackSignals(true, false, true, firstEdit, 1)));
        assertFalse(FeedbackPolicy.shouldShow(firstEdit + 2000, never, new FeedbackPolicy.FeedbackSignals(true, false, false, firstEdit, 0)));
    }
}
