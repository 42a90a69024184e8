package org.evvora.autocaptions.utils;

import java.util.Locale;

public abstract class Capitalization {


    /**
     * Lower-cases the rest, so "hELLO" becomes "Hello". Empty input is returned as is.
     */
    private static String capitalize(String value) {
        if (value.isEmpty()) return value;
        // The root locale keeps case changes independent of the device language.
        String lower = value.toLowerCase(Locale.ROOT);
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    public static String toTitleCase(String input) {
        String text = RecordFormatter.normalize(input);
        // Text that is empty after normalizing is returned as is.
        if (text.isEmpty()) return text;

        int mode = detectCase(text);
        if (mode == 1) {
            return text.toUpperCase(Locale.ROOT);
        }
        if (mode == 2) {
            return text.toLowerCase(Locale.ROOT);
        }

        return capitalize(text);
    }

    // 2: all upper case, 1: capitalized, 0: anything else.
    private static int detectCase(String text) {
        if (text.equals(text.toUpperCase(Locale.ROOT))) return 2;
        if (text.equals(capitalize(text.toLowerCase(Locale.ROOT)))) return 1;
        return 0;
    }
}
