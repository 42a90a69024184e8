/*
 * Extracts the keys of (key, label) pairs, keeping the list order.
 */
package org.evvora.autocaptions.recognition;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The language keys of a list of (key, label) options.
 */
public final class SupportedLanguages {
    private SupportedLanguages() {
    }

    public static List<String> fromOptions(List options) {
        List<String> keys = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (options != null) {
            for (Object option : options) {
                // Each element must be a Pair whose first value is a String. Any other element
                // throws ClassCastException.
                keys.add((String) ((Pair) option).first);
            }
        }
        return keys;
    }
}
