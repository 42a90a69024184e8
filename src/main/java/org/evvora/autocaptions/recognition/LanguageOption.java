/*
 * Immutable row data; nothing here checks or normalizes the tag, so lookups elsewhere normalize it
 * before comparing.
 */
package org.evvora.autocaptions.recognition;

/**
 * One language row: its key, its label and its flag.
 */
public final class LanguageOption {
    private final String tag;
    private final String title;
    /**
     * Kept as text and returned as given.
     */
    private final String flag;

    public LanguageOption(String tag, String title, String flag) {
        this.tag = tag;
        this.title = title;
        this.flag = flag;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getFlag() {
        return flag;
    }
}
