/*
 * Lists the ways recognition can be unlocked, each with a fixed string key that fromKey maps back
 * to its constant.
 */
package org.evvora.autocaptions.recognition;

public enum RecognitionUnlockType {
    NONE("none"),
    PREMIUM_FREE_VIDEO("premium_free_video"),
    PREMIUM_REWARDED_AD("premium_rewarded_ad"),
    STANDARD_REWARDED_AD("standard_rewarded_ad");

    private final String key;

    RecognitionUnlockType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Null, blank or unmatched keys all give NONE. Matching is exact and case-sensitive.
     */
    public static RecognitionUnlockType fromKey(String key) {
        if (key == null || key.trim().isEmpty()) {
            return NONE;
        }
        for (RecognitionUnlockType value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return NONE;
    }
}
