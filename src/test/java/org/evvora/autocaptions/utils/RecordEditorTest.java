/*
 * Exercises word-level editing of a caption line: case correction, deletion, merging, line-break
 * flags and how they show in the formatted text, and re-timing a line's first word from the
 * neighbouring line.
 */
package org.evvora.autocaptions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordEditorTest {
    /**
     * Builds a line whose text is the words joined by spaces and which spans 0 to the word count;
     * word i runs from i to i + 1, so "to get her now" spans 0–4.
     */
    private static Record line(String... words) {
        Record line = new Record(String.join(" ", words), 0.0, words.length);
        for (int i = 0; i < words.length; i++) {
            line.getWords().add(new Record(words[i], i, i + 1.0));
        }
        return line;
    }

    @Test
    public void caseCorrectionTitleCasesOnce() {
        Record line = line("hello", "WORLD", "i");
        // "WORLD" at index 1 becomes "World". A second call on the same word fails, because it is
        // already title case.
        assertTrue(RecordEditor.applyCorrection(line, 1).isSuccess());
        assertEquals("hello World i", line.getText());
        assertFalse(RecordEditor.applyCorrection(line, 1).isSuccess());
        assertTrue(RecordEditor.applyCorrection(line, 2).isSuccess());
        assertEquals("hello World I", line.getText());
    }

    @Test
    public void deleteAndMergeRebuildTextAndTimes() {
        Record line = line("to", "get", "her", "now");
        // Removing the last word, "now", reports index 2, the word before it.
        assertEquals(2, RecordEditor.removeAt(line, 3).getIndex());
        assertEquals("to get her", line.getText());
        // "get" (1–2) and "her" (2–3) join into "gether", which keeps the end of the later word,
        // 3.0.
        assertEquals(1, RecordEditor.mergeWithNext(line, 1).getIndex());
        assertEquals("to gether", line.getText());
        assertEquals(3.0, line.getWords().get(1).getEnd(), 1e-9);
        // Merging index 1 with the one before it joins "to" and "gether", and the result sits at
        // index 0.
        assertEquals(0, RecordEditor.mergeWithPrevious(line, 1).getIndex());
        assertEquals("together", line.getText());
        // A line of one word has no next word to merge with.
        assertFalse(RecordEditor.mergeWithNext(line, 0).isSuccess());
    }

    @Test
    public void lineBreakShowsInTheFormattedText() {
        Record line = line("first", "second", "third");
        // A flag on word 0 puts a line break after it, which gives two lines.
        assertTrue(RecordEditor.toggleFlag(line, 0).isSuccess());
        assertTrue(RecordEditor.getEditAvailability(line, 0).isFlagged());
        assertEquals("first\nsecond third", RecordFormatter.format(line).toString());
        assertEquals(2, RecordFormatter.maxLines(line));
        // The last word cannot take a flag.
        assertFalse(RecordEditor.toggleFlag(line, 2).isSuccess());
        // A second toggle removes the break.
        assertTrue(RecordEditor.toggleFlag(line, 0).isSuccess());
        assertEquals("first second third", RecordFormatter.format(line).toString());
    }

    @Test
    public void boundaryWordTakesTheNeighbourLinesTiming() {
        Record previous = line("the", "cat", "sat");
        Record next = line("on", "the", "mat");
        Record edited = line("sat", "on", "the", "mat");
        // The bad start of 9.0 must be replaced by the neighbour's timing.
        edited.getWords().get(0).setStart(9.0);
        java.util.List<Record> row1 = java.util.Arrays.asList(previous, edited);
        java.util.List<Record> row2 = java.util.Arrays.asList(previous, next);
        // The edited line begins with "sat", which is the last word of the line before it in the
        // second row. That word spans 2.0–3.0 there, so the edited line and its first word both
        // start at 2.0.
        assertTrue(TranscriptMerger.syncLine(row1, row2, 1));
        assertEquals(2.0, edited.getStart(), 1e-9);
        assertEquals(2.0, edited.getWords().get(0).getStart(), 1e-9);
        assertFalse(TranscriptMerger.syncLine(row1, row2, 0));
    }
}
