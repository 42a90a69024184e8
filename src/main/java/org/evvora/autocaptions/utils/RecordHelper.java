package org.evvora.autocaptions.utils;

/**
 * Derived values of a caption record: its active-word style, whether it has words, and corner
 * radii that follow the text size.
 */
public final class RecordHelper {
    private RecordHelper() {
    }

    /**
     * Box 0 marks no active word. Otherwise the word sits on a rounded box in the box colour,
     * written in the caption colour with the caption emphasis.
     */
    public static ActiveWordStyle activeWordStyle(Record record) {
        if (record == null || record.getTextBox() == 0) {
            return ActiveWordStyle.none();
        }
        return new ActiveWordStyle(2, record.getTextEmphasis(), record.getTextColor(), record.getTextBoxColor());
    }

    public static ActiveWordStyle fromRecord(Record record) {
        return activeWordStyle(record);
    }

    public static boolean hasSubRecords(Record record) {
        return record != null && record.getWords() != null && !record.getWords().isEmpty();
    }

    /**
     * A fifth of the text size: 60 px text gets 12 px corners.
     */
    public static float highlightCornerRadius(float textSize) {
        return textSize * 0.2f;
    }

    public static float scaleRadius(float textSize) {
        return highlightCornerRadius(textSize);
    }
}
