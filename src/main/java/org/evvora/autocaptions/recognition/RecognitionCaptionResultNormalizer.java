/*
 * Guarantees callers a non-empty recognition result. A null or empty list is reported through
 * PosthogTracker.trackError and replaced by a one-element list holding a placeholder record, while
 * any other list is returned unchanged.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.Record;

public final class RecognitionCaptionResultNormalizer {
    private final Context appContext;

    public RecognitionCaptionResultNormalizer(Context context) {
        // Keeps the application context, so the normalizer can resolve string resources without
        // holding on to the caller's context.
        this.appContext = context.getApplicationContext();
    }

    public List normalize(List list) {
        if (list == null || list.isEmpty()) {
            PosthogTracker.trackError(
                    "RecognitionCaptionResultNormalizer",
                    "emptyRecognitionResult",
                    list == null ? "null" : "empty"
            );
            ArrayList<Record> records = new ArrayList<>();
            records.add(createPlaceholderRecord());
            return records;
        }
        return list;
    }

    /**
     * The placeholder is an empty parent record with one child segment that carries the localized
     * new_sentence text from 0.0 to 1.0.
     */
    private Record createPlaceholderRecord() {
        String text = appContext.getString(R.string.new_sentence);
        Record parent = new Record("", 0.0, 0.0);
        parent.addSegment(new Record(text, 0.0, 1.0), 2);
        return parent;
    }
}
