/*
 * Stateless helpers; any instance gives the same results.
 */
package org.evvora.autocaptions.recognition;

import java.util.Locale;

/**
 * Brings language tags written in different forms ("en_US", " EN-us ") to one form ("en-us"), so
 * they compare equal and match the Whisper language keys.
 */
public class LanguageNormalizer {
    public String normalize(String tag) {
        // Null becomes the empty string, so callers can compare without null checks.
        if (tag == null) {
            return "";
        }
        return tag.trim().replace('_', '-').toLowerCase(Locale.ROOT);
    }

    /**
     * The language part alone: "en-US" gives "en".
     */
    public String toLanguageCode(String tag) {
        // A tag with no dash comes back whole; null or empty gives "".
        return normalize(tag).split("-")[0];
    }
}
