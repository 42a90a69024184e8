/*
 * Turns a two-letter country code into a flag emoji made of two regional indicator symbols, and
 * returns a globe for null or wrong-length input.
 */
package org.evvora.autocaptions.recognition;

import java.util.Locale;

public final class FlagEmoji {
    private String toFlagEmoji(String countryCode) {
        // Maps the letters A-Z onto the regional indicator symbols
        int base = 0x1F1E6;
        // Each letter's offset from 'A' picks its indicator, so "US" gives 0x1F1E6 + 20 followed
        // by 0x1F1E6 + 18.
        int firstCodePoint = base + Character.codePointAt(countryCode, 0) - 'A';
        int secondCodePoint = base + Character.codePointAt(countryCode, 1) - 'A';
        return new String(Character.toChars(firstCodePoint)) + new String(Character.toChars(secondCodePoint));
    }

    public String countryFlag(String countryCode) {
        if (countryCode == null) {
            return "🌐";
        }

        // Trimming and upper-casing first let " us" become "US"; the two-character check runs on
        // the trimmed value.
        String normalizedCode = countryCode.trim().toUpperCase(Locale.ROOT);
        if (normalizedCode == null || normalizedCode.length() != 2) {
            return "🌐";
        }

        return toFlagEmoji(normalizedCode);
    }
}
