/*
 * Applies one-word edits to a record's word list: title-casing a word, removing it, merging it
 * with a neighbour and toggling its line break, plus a report of which edits an index allows. Each
 * edit first runs SubtitleRecordUtils.normalizeRecord, which can rebuild the word list from the
 * record's text. After a change it calls rebuildText and fixTimings so the text and time span
 * follow the words. An EditResult carries a success flag and the index to select next; a failed
 * edit returns the index it was given.
 */
package org.evvora.autocaptions.utils;

import java.util.List;

public abstract class RecordEditor {

    public static final class EditResult {
        private final int index;
        private final boolean success;

        public int getIndex() {
            return this.index;
        }

        public boolean isSuccess() {
            return this.success;
        }

        private EditResult(boolean success, int index) {
            this.success = success;
            this.index = index;
        }
    }

    /**
     * With an out-of-range index all six flags are false; otherwise selectable and enabled are
     * both true.
     */
    public static final class EditAvailability {
        private final boolean canMerge;
        private final boolean enabled;
        private final boolean flagged;
        private final boolean hasNext;
        private final boolean hasPrevious;
        private final boolean selectable;

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean isSelectable() {
            return this.selectable;
        }

        public boolean hasNext() {
            return this.hasNext;
        }

        public boolean hasPrevious() {
            return this.hasPrevious;
        }

        public boolean canMerge() {
            return this.canMerge;
        }

        public boolean isFlagged() {
            return this.flagged;
        }

        private EditAvailability(boolean hasPrevious, boolean selectable, boolean hasNext, boolean enabled, boolean canMerge, boolean flagged) {
            this.hasPrevious = hasPrevious;
            this.selectable = selectable;
            this.hasNext = hasNext;
            this.enabled = enabled;
            this.canMerge = canMerge;
            this.flagged = flagged;
        }
    }

    public static EditResult applyCorrection(Record record, int i) {
        List words = getWordList(record);
        if (!isValidIndex(words, i)) {
            return new EditResult(false, i);
        }
        Record word = (Record) words.get(i);
        if (word == null) {
            return new EditResult(false, i);
        }
        String titleCased = Capitalization.toTitleCase(word.getText());
        // Text that is already title case counts as a failure, so nothing is rebuilt and the
        // caller can tell no edit happened.
        if (titleCased.equals(word.getText())) {
            return new EditResult(false, i);
        }
        word.setText(titleCased);
        recalculateRecord(record);
        return new EditResult(true, i);
    }

    public static EditResult removeAt(Record record, int i) {
        List words = getWordList(record);
        if (!isValidIndex(words, i)) {
            return new EditResult(false, i);
        }
        Record word = (Record) words.remove(i);
        if (word == null) {
            return new EditResult(false, i);
        }
        // A line break on the removed word passes to the word before it, so the line split is
        // kept: removing index 2 when it ends a line sets the flag on index 1.
        if (i > 0 && word.hasLineBreak()) {
            Record previous = (Record) words.get(i - 1);
            if (previous != null) {
                previous.setLineBreak(true);
            }
        }
        recalculateRecord(record);
        // The selection stays at the same position, clamped to the new last index: removing index
        // 4 of five words returns 3, and removing the only word returns -1.
        return new EditResult(true, words.isEmpty() ? -1 : Math.min(i, words.size() - 1));
    }

    private static void recalculateRecord(Record record) {
        if (record == null) {
            return;
        }
        SubtitleRecordUtils.rebuildText(record);
        SubtitleRecordUtils.fixTimings(record);
    }

    private static boolean isValidIndex(List words, int i) {
        return words != null && i >= 0 && i < words.size();
    }

    public static EditResult mergeWithNext(Record record, int i) {
        List words = getWordList(record);
        // A following word is required, so the last index fails.
        if (words == null || i < 0 || i >= words.size() - 1) {
            return new EditResult(false, i);
        }
        Record word = (Record) words.get(i);
        Record next = (Record) words.get(i + 1);
        if (word == null || next == null) {
            return new EditResult(false, i);
        }
        // Texts join with no space between them; the merged word keeps its start, takes the later
        // end and inherits the next word's line break.
        word.setText(word.getText() + next.getText());
        word.setEnd(Math.max(word.getEnd(), next.getEnd()));
        word.setLineBreak(next.hasLineBreak());
        words.remove(i + 1);
        recalculateRecord(record);
        return new EditResult(true, i);
    }

    public static EditResult mergeWithPrevious(Record record, int i) {
        List words = getWordList(record);
        if (words == null || i <= 0 || i >= words.size()) {
            return new EditResult(false, i);
        }
        Record previous = (Record) words.get(i - 1);
        Record word = (Record) words.get(i);
        if (previous == null || word == null) {
            return new EditResult(false, i);
        }
        previous.setText(previous.getText() + word.getText());
        previous.setEnd(Math.max(previous.getEnd(), word.getEnd()));
        previous.setLineBreak(word.hasLineBreak());
        words.remove(i);
        recalculateRecord(record);
        // The merged word now sits at i - 1, which becomes the new selection.
        return new EditResult(true, i - 1);
    }

    public static EditAvailability getEditAvailability(Record record, int i) {
        List words = getWordList(record);
        if (!isValidIndex(words, i)) {
            return new EditAvailability(false, false, false, false, false, false);
        }
        Record word = (Record) words.get(i);
        boolean hasPrevious = i > 0;
        boolean hasNext = i < words.size() - 1;
        // canMerge needs a following, non-null word; flagged mirrors the word's line break.
        return new EditAvailability(hasPrevious, true, hasNext, true, i < words.size() - 1 && word != null, word != null && word.hasLineBreak());
    }

    private static List getWordList(Record record) {
        if (record == null) {
            return null;
        }
        // Indices therefore refer to the list as normalization leaves it, which can differ from
        // the list the caller last saw when words and text disagreed.
        SubtitleRecordUtils.normalizeRecord(record);
        return record.getWords();
    }

    public static EditResult toggleFlag(Record record, int i) {
        List words = getWordList(record);
        // The last word is rejected because clearTrailingFlags clears its line break on every
        // rebuild, so a toggle there would not hold.
        if (!isValidIndex(words, i) || i >= words.size() - 1) {
            return new EditResult(false, i);
        }
        Record word = (Record) words.get(i);
        if (word == null) {
            return new EditResult(false, i);
        }
        word.setLineBreak(!word.hasLineBreak());
        recalculateRecord(record);
        return new EditResult(true, i);
    }
}
