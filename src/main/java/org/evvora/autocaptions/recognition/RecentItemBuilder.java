/*
 * Turns saved recent choices into display rows by looking each one up in the current language
 * list; the output keeps the recents' order.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.evvora.autocaptions.R;

/**
 * Rows for the recent choices whose language is still in the list; the chip names the tier
 * (premium) or the Whisper model (standard).
 */
public final class RecentItemBuilder {
    private final LanguageNormalizer normalizer = new LanguageNormalizer();

    public List<RecentSelection> build(Context context, List<RecognitionTarget> recents, List<LanguageOption> languages) {
        List<RecentSelection> items = new ArrayList<>();
        for (RecognitionTarget recent : recents) {
            LanguageOption language = find(languages, recent.getValue());
            // A recent whose language was dropped from the list is skipped rather than shown
            // without a row.
            if (language == null) {
                continue;
            }
            if (recent.isStandard()) {
                // Standard rows take their chip text straight from the target and have icon 0,
                // meaning none.
                items.add(new RecentSelection(recent, language, recent.getTarget(),
                        R.drawable.bg_recognition_recent_row, R.drawable.bg_recognition_chip_standard, 0));
            } else {
                items.add(new RecentSelection(recent, language, context.getString(R.string.recognition_chip_premium),
                        R.drawable.bg_recognition_recent_row, R.drawable.bg_recognition_chip_premium,
                        R.drawable.ic_recognition_premium));
            }
        }
        return items;
    }

    private LanguageOption find(List<LanguageOption> languages, String tag) {
        for (LanguageOption language : languages) {
            // Both sides are normalized, so a recent saved as "en_US" finds the row tagged
            // "en-US"; the first matching row wins.
            if (normalizer.normalize(language.getTag()).equals(normalizer.normalize(tag))) {
                return language;
            }
        }
        return null;
    }
}
