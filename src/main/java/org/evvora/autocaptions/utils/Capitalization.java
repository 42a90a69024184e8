/*
 * Passes text through RecordFormatter.normalize, then lower-cases all of it and upper-cases its
 * first character.
 */
package org.evvora.autocaptions.utils;

import java.util.Locale;

public abstract class Capitalization {


    private static String capitalize(String value) {
        if (value.isEmpty()) return value;
        // Lowercasing with Locale.ROOT keeps the result the same whatever the device locale is.
        String lower = value.toLowerCase(Locale.ROOT);
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * "hELLO" and "HELLO" become "Hello"; a title-cased word comes back unchanged.
     */
    public static String toTitleCase(String input) {
        String text = RecordFormatter.normalize(input);
        if (text.isEmpty()) return text;
        return capitalize(text);
    }
}
