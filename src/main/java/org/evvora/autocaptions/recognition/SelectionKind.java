/*
 * Maps the two kinds of choice to the string keys they are stored under, and back again.
 */
package org.evvora.autocaptions.recognition;

/**
 * The kind of a recognition choice: a premium language, or a standard (Whisper model) one.
 */
public enum SelectionKind {
    PREMIUM("premium"),
    STANDARD("standard");

    /**
     * Lower-case key written for each kind; fromKey reads it back.
     */
    private final String key;

    SelectionKind(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Any key other than "premium" reads as STANDARD. */
    public static SelectionKind fromKey(String key) {
        // Null-safe: equals(null) is false, so a missing key gives STANDARD, just as an unknown
        // one does.
        return PREMIUM.key.equals(key) ? PREMIUM : STANDARD;
    }
}
