/*
 * Persists the three feedback timestamps in a private SharedPreferences file and hands them to
 * FeedbackPolicy as one FeedbackTimestamps snapshot.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.content.SharedPreferences;

final class FeedbackStore {
	private final SharedPreferences preferences;

	FeedbackStore(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("word_editor_asr_feedback", Context.MODE_PRIVATE);
	}

	FeedbackPolicy.FeedbackTimestamps load() {
		// Missing keys read as 0, which FeedbackPolicy treats as no cooldown.
		return new FeedbackPolicy.FeedbackTimestamps(
				preferences.getLong("last_feedback_shown_at_ms", 0L),
				preferences.getLong("last_positive_feedback_at_ms", 0L),
				preferences.getLong("last_negative_feedback_at_ms", 0L));
	}

	void setLastShownAt(long timestampMs) {
		// apply() writes to disk asynchronously, but a load right after still sees the new value
		// from the in-memory preferences.
		preferences.edit().putLong("last_feedback_shown_at_ms", timestampMs).apply();
	}

	void setLastPositiveAt(long timestampMs) {
		preferences.edit().putLong("last_positive_feedback_at_ms", timestampMs).apply();
	}

	void setLastNegativeAt(long timestampMs) {
		preferences.edit().putLong("last_negative_feedback_at_ms", timestampMs).apply();
	}
}
