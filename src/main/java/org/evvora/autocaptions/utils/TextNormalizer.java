/*
 * Static string helpers for caption sentences; both return null and empty input unchanged.
 */
package org.evvora.autocaptions.utils;

import java.util.Locale;

/**
 * Sentence text helpers: normalize upper-cases the first letter ("hello world" gives "Hello
 * world"), endWith appends a mark the text does not already end with.
 */
public final class TextNormalizer {
    private TextNormalizer() {
    }

    public static String normalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Locale.ROOT keeps the upper-casing the same on every device locale; only the first char
        // changes and the rest keeps its case.
        return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }

    public static String endWith(String text, String mark) {
        if (text == null || text.isEmpty() || text.endsWith(mark)) {
            return text;
        }
        return text + mark;
    }
}
