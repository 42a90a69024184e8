/*
 * Keeps a subtitle record's text, word list and time span consistent with each other. Words are
 * cleaned, empty ones are dropped, the last word loses its line break, and the record's text is
 * rebuilt by joining them. When the words are missing or disagree with the text, normalizeRecord
 * instead splits the text into new words spread evenly over the record's time. fixTimings then
 * widens the record's span to cover its words, and text handling itself goes through
 * RecordFormatter.
 */
package org.evvora.autocaptions.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SubtitleRecordUtils {

    /**
     * The words come through RecordFactory.copyList, and the record's span is only widened to
     * cover them: start 1.0 and end 2.0 with words from 0.8 to 2.4 give 0.8 to 2.4.
     */
    public static void setWordsAndTimes(Record record, List list, double start, double end) {
        if (record == null) {
            return;
        }
        ArrayList<Record> normalizedWords = new ArrayList<>();
        for (Record word : (ArrayList<Record>) RecordFactory.copyList(list)) {
            if (word == null) {
                continue;
            }
            String wordText = cleanWord(word.getText());
            if (TextUtils.isEmpty(wordText)) {
                continue;
            }
            word.setText(wordText);
            normalizedWords.add(word);
        }
        clearTrailingFlags(normalizedWords);
        record.setWords(normalizedWords);
        if (normalizedWords.isEmpty()) {
            record.setText("");
            record.setStart(start);
            // With no words the given span is kept, except that an end before the start is raised
            // to the start.
            record.setEnd(Math.max(start, end));
            return;
        }
        record.setText(joinText(normalizedWords));
        double firstWordStart = normalizedWords.get(0).getStart();
        double lastWordEnd = normalizedWords.get(normalizedWords.size() - 1).getEnd();
        record.setStart(Math.min(start, firstWordStart));
        record.setEnd(Math.max(end, lastWordEnd));
    }

    public static ArrayList getWordSpans(Record record) {
        ArrayList<WordSpan> ranges = new ArrayList<WordSpan>();

        // One span per segment from RecordFormatter.split, in the same order.
        for (RecordFormatter.Segment segment : (ArrayList<RecordFormatter.Segment>) RecordFormatter.split(record).getSegments()) {
            ranges.add(new WordSpan(segment.getStart(), segment.getEnd()));
        }
        return ranges;
    }

    public static Record newWordRecord(Record record, String text, double start, double end) {
        Record result = new Record(record, start);
        // Text, times, an empty word list and no line break are set explicitly after construction.
        result.setText(text);
        result.setStart(start);
        result.setEnd(end);
        result.setWords(new ArrayList());
        result.setLineBreak(false);
        return result;
    }

    public static void normalizeRecord(Record record) {
        if (record == null) {
            return;
        }
        // The record's own text wins: cleaned words are kept only when their count matches its
        // space-separated tokens.
        String fallbackText = normalizeText(record.getText());
        List existingWords = record.getWords();
        ArrayList<Record> normalizedWords = new ArrayList<>();
        if (existingWords != null) {
            for (Record word : (List<Record>) existingWords) {
                if (word == null) {
                    continue;
                }
                String wordText = cleanWord(word.getText());
                if (TextUtils.isEmpty(wordText)) {
                    continue;
                }
                word.setText(wordText);
                normalizedWords.add(word);
            }
        }
        if (normalizedWords.isEmpty()) {
            // No usable words and no text empties the record; no words but some text splits the
            // text into new timed words.
            if (TextUtils.isEmpty(fallbackText)) {
                record.setText("");
                record.setWords(new ArrayList());
                return;
            }
            record.setWords(splitIntoWords(record, fallbackText));
            record.setText(fallbackText);
            return;
        }
        // Words but no text: the text is rebuilt from the words.
        if (TextUtils.isEmpty(fallbackText)) {
            record.setWords(normalizedWords);
            rebuildText(record);
            return;
        }
        String[] fallbackTokens = fallbackText.split(" ");
        // Equal counts keep each word's timing but take the token's text, so text "hello there"
        // over the words helo and there gives hello and there; any other count discards the words
        // and re-splits the text evenly.
        if (fallbackTokens.length == normalizedWords.size()) {
            for (int i = 0; i < fallbackTokens.length; i++) {
                normalizedWords.get(i).setText(fallbackTokens[i]);
            }
            clearTrailingFlags(normalizedWords);
            record.setWords(normalizedWords);
            rebuildText(record);
            return;
        }
        record.setWords(splitIntoWords(record, fallbackText));
        record.setText(fallbackText);
    }

    public static String joinText(List list) {
        return RecordFormatter.join(list);
    }

    public static void fixTimings(Record record) {
        if (record == null) {
            return;
        }
        normalizeRecord(record);
        List words = record.getWords();
        if (words == null || words.isEmpty()) {
            // With no words only the order of start and end is enforced.
            record.setEnd(Math.max(record.getStart(), record.getEnd()));
            return;
        }
        double firstWordStart = ((Record) words.get(0)).getStart();
        double lastWordEnd = ((Record) words.get(words.size() - 1)).getEnd();
        // Words outside the span pull its edges out; a span wider than the words is left as it is.
        if (record.getStart() > firstWordStart) {
            record.setStart(firstWordStart);
        }
        if (record.getEnd() < lastWordEnd) {
            record.setEnd(lastWordEnd);
        }
        if (record.getEnd() < record.getStart()) {
            record.setEnd(record.getStart());
        }
    }

    public static void refreshWords(Record record) {
        fixTimings(record);
    }

    public static String normalizeText(String text) {
        return RecordFormatter.normalize(text);
    }

    public static String cleanWord(String text) {
        return RecordFormatter.clean(text);
    }

    public static void rebuildText(Record record) {
        List words = record.getWords();
        ArrayList<Record> cleanedWords = new ArrayList<>();
        if (words != null) {
            for (Record word : (List<Record>) words) {
                if (word == null) {
                    continue;
                }
                String cleanedText = cleanWord(word.getText());
                if (TextUtils.isEmpty(cleanedText)) {
                    continue;
                }
                word.setText(cleanedText);
                cleanedWords.add(word);
            }
        }
        clearTrailingFlags(cleanedWords);
        record.setWords(cleanedWords);
        if (cleanedWords.isEmpty()) {
            record.setText("");
            // Raises an end that lies before the start; the times are otherwise untouched.
            record.setEnd(Math.max(record.getEnd(), record.getStart()));
            return;
        }
        record.setText(joinText(cleanedWords));
    }

    // Spreads the words evenly over the record's time span, at least 0.2 s in total.
    public static ArrayList splitIntoWords(Record record, String text) {
        ArrayList<Record> split = new ArrayList<Record>();
        if (TextUtils.isEmpty(text)) {
            return split;
        }
        String[] words = text.split(" ");
        double start = record.getStart();
        // Example: start 10.0, end 10.0 and text "a b c d" give end 10.2 and 0.05 s per word; the
        // last word takes end itself, so it finishes exactly at the record's end.
        double end = Math.max(record.getEnd(), record.getStart() + 0.2d);
        double durationPerWord = Math.max(0.2d, end - start) / Math.max(words.length, 1);
        for (int i = 0; i < words.length; i++) {
            split.add(newWordRecord(record, words[i],
                    start + i * durationPerWord,
                    i == words.length - 1 ? end : start + (i + 1) * durationPerWord));
        }
        clearTrailingFlags(split);
        return split;
    }

    private static void clearTrailingFlags(List<Record> list) {
        // Only the last entry has its line break cleared; a null last entry leaves everything
        // unchanged.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Record word = list.get(i);
            if (word == null) {
                continue;
            }
            if (i >= list.size() - 1) {
                word.setLineBreak(false);
            }
        }
    }

    public static ArrayList splitWords(String text) {
        ArrayList<String> words = new ArrayList<String>();
        String normalizedText = normalizeText(text);
        if (!TextUtils.isEmpty(normalizedText)) {

            // Empty tokens are skipped, so repeated spaces yield no empty entries.
            for (String word : normalizedText.split(" ")) {
                if (!TextUtils.isEmpty(word)) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    public static final class WordSpan {
        private final int end;
        private final int start;

        public WordSpan(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getEnd() {
            return this.end;
        }

        public int getStart() {
            return this.start;
        }
    }
}
