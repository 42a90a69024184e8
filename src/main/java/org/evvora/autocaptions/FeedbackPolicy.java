/*
 * Decides whether an ASR feedback prompt may be shown, using current session signals and the
 * persisted times of the last prompt and the last positive and negative answers. shouldShow
 * applies the session gates first, then isAllowedAt, which compares now against the latest
 * cooldown end from nextAllowedTime.
 */
package org.evvora.autocaptions;

/**
 * Pure policy helpers for ASR feedback prompt scheduling.
 */
abstract class FeedbackPolicy {

	static final class FeedbackSignals {
		private final boolean enabled;
		private final boolean paused;
		private final boolean cancelled;
		private final long timestamp;
		private final int count;

		FeedbackSignals(boolean enabled, boolean paused, boolean cancelled, long timestamp, int count) {
			this.enabled = enabled;
			this.paused = paused;
			this.cancelled = cancelled;
			this.timestamp = timestamp;
			this.count = count;
		}

		boolean isEnabled() {
			return enabled;
		}

		boolean isPaused() {
			return paused;
		}

		boolean isCancelled() {
			return cancelled;
		}

		long getTimestamp() {
			return timestamp;
		}

		int getCount() {
			return count;
		}
	}

	static final class FeedbackTimestamps {
		private final long lastShownAt;
		private final long lastPositiveAt;
		private final long lastNegativeAt;

		FeedbackTimestamps(long lastShownAt, long lastPositiveAt, long lastNegativeAt) {
			this.lastShownAt = lastShownAt;
			this.lastPositiveAt = lastPositiveAt;
			this.lastNegativeAt = lastNegativeAt;
		}

		long getLastShownAt() {
			return lastShownAt;
		}

		long getLastPositiveAt() {
			return lastPositiveAt;
		}

		long getLastNegativeAt() {
			return lastNegativeAt;
		}
	}

	static boolean shouldShow(long now, FeedbackTimestamps timestamps, FeedbackSignals signals) {
		if (timestamps == null || signals == null) {
			return false;
		}
		if (!signals.isEnabled()) {
			return false;
		}
		if (signals.isPaused() || signals.isCancelled()) {
			return false;
		}
		// Requires a positive count, a recorded timestamp, and at least 2000 ms since that
		// timestamp; e.g. timestamp 10,000 checked at now 11,500 is rejected.
		if (signals.getCount() <= 0 || signals.getTimestamp() <= 0L) {
			return false;
		}
		if (now - signals.getTimestamp() < 2000L) {
			return false;
		}
		return isAllowedAt(now, timestamps);
	}

	static long nextAllowedTime(FeedbackTimestamps timestamps) {
		if (timestamps == null) {
			return 0L;
		}
		// Cooldowns are one hour after any prompt, 14 days after a positive answer and 3 days
		// after a negative one, and the latest end wins; e.g. lastShownAt 1,000 with the others 0
		// gives 3,601,000.
		long minAfterShown = addSaturated(timestamps.getLastShownAt(), 3600000L);
		long minAfterPositive = addSaturated(timestamps.getLastPositiveAt(), 1209600000L);
		long minAfterNegative = addSaturated(timestamps.getLastNegativeAt(), 259200000L);
		return Math.max(minAfterShown, Math.max(minAfterPositive, minAfterNegative));
	}

	static boolean isAllowedAt(long now, FeedbackTimestamps timestamps) {
		return now >= nextAllowedTime(timestamps);
	}

	private static long addSaturated(long base, long delta) {
		// A zero or negative base means the event never happened, so it imposes no wait; the
		// MAX_VALUE check keeps base + delta from overflowing into a negative time.
		if (base <= 0L) {
			return 0L;
		}
		if (Long.MAX_VALUE - base < delta) {
			return Long.MAX_VALUE;
		}
		return base + delta;
	}
}
