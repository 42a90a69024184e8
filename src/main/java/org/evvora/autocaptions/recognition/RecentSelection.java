/*
 * An immutable row model; the builder chooses every field, so styling rules live there, not here.
 */
package org.evvora.autocaptions.recognition;

/**
 * One row of the recent choices: the choice, its language row and its chip.
 */
public final class RecentSelection {
    /**
     * The recent choice the row was built from.
     */
    private final RecognitionTarget key;
    /**
     * The language row that matched the recent's tag.
     */
    private final LanguageOption language;
    /**
     * Tier name for premium rows, the target text for standard ones.
     */
    private final String chipText;
    /**
     * Drawable resource ids for the row and chip backgrounds.
     */
    private final int rowBackgroundRes;
    private final int chipBackgroundRes;
    private final int chipIconRes;

    public RecentSelection(RecognitionTarget key, LanguageOption language, String chipText,
                           int rowBackgroundRes, int chipBackgroundRes, int chipIconRes) {
        this.key = key;
        this.language = language;
        this.chipText = chipText;
        this.rowBackgroundRes = rowBackgroundRes;
        this.chipBackgroundRes = chipBackgroundRes;
        this.chipIconRes = chipIconRes;
    }

    public RecognitionTarget getKey() {
        return key;
    }

    public LanguageOption getLanguage() {
        return language;
    }

    public String getChipText() {
        return chipText;
    }

    public int getRowBackgroundRes() {
        return rowBackgroundRes;
    }

    public int getChipBackgroundRes() {
        return chipBackgroundRes;
    }

    /** 0 for no icon. */
    public int getChipIconRes() {
        return chipIconRes;
    }
}
