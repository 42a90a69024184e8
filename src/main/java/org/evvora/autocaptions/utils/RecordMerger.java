package org.evvora.autocaptions.utils;

/**
 * Takes the words and text of an edited copy into a copy of the original caption, which keeps the
 * original's style; times then cover the words.
 */
public final class RecordMerger {
    private RecordMerger() {
    }

    public static Record merge(Record original, Record edited) {
        if (original == null || edited == null) {
            return null;
        }
        Record merged = RecordFactory.copyRecord(original);
        merged.setWords(RecordFactory.copyList(edited.getWords()));
        merged.setText(edited.getText());
        SubtitleRecordUtils.fixTimings(merged);
        return merged;
    }
}
