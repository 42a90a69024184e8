/*
 * Reconciles word boundaries between two parallel rows of caption records. syncLine takes the
 * record at one index in each row and aligns their cleaned word texts with a
 * longest-common-subsequence match. Words of the first row's record that lie before the first
 * match or after the last one are compared with the neighbouring records of the second row. Where
 * the cleaned texts agree, they are swapped for the neighbour's word records, and the first
 * record's words and times are rewritten. normalizeRecord is called on each record before its
 * words are copied.
 */
package org.evvora.autocaptions.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class TranscriptMerger {

    /**
     * One aligned position: leftIndex points into the first list passed to lcsMatches, and
     * rightIndex into the second.
     */
    private static final class MatchPair {
        private final int leftIndex;
        private final int rightIndex;

        static int getRightIndex(MatchPair pair) {
            return pair.rightIndex;
        }

        private MatchPair(int leftIndex, int rightIndex) {
            this.leftIndex = leftIndex;
            this.rightIndex = rightIndex;
        }
    }

    /**
     * Collects the cleaned text of each non-null record and drops words whose cleaned text is
     * empty. Positions in the result line up with the source list only when nothing is dropped.
     */
    private static ArrayList<String> extractWords(List<Record> records) {
        ArrayList<String> words = new ArrayList<>();
        if (records == null) {
            return words;
        }
        for (Record record : records) {
            if (record == null) {
                continue;
            }
            String normalized = SubtitleRecordUtils.cleanWord(record.getText());
            if (!normalized.isEmpty()) {
                words.add(normalized);
            }
        }
        return words;
    }

    /**
     * Replaces the trailing words of the current record with the leading words of the next record when those words match.
     */
    private static boolean replaceTailFromNext(ArrayList<Record> currentWords,
                                               Record nextRecord,
                                               int overlapWords) {
        if (nextRecord == null || overlapWords <= 0) {
            return false;
        }
        if (overlapWords > currentWords.size()) {
            return false;
        }

        SubtitleRecordUtils.normalizeRecord(nextRecord);
        ArrayList<Record> nextWords = RecordFactory.copyList(nextRecord.getWords());
        if (nextWords.size() < overlapWords) {
            return false;
        }

        // Example: with 5 current words and an overlap of 2, current[3..4] is compared with
        // next[0..1].
        int currentStart = currentWords.size() - overlapWords;
        if (!wordsMatch(currentWords, currentStart, nextWords, 0, overlapWords)) {
            return false;
        }

        for (int i = 0; i < overlapWords; i++) {
            currentWords.set(currentStart + i, nextWords.get(i));
        }
        return true;
    }

    /**
     * Mirror of replaceTailFromNext. It compares the first overlapWords current words with the
     * last overlapWords words of the previous record. If every cleaned text agrees, it puts the
     * previous record's word records in their place. On a null record, a non-positive overlap or
     * an overlap longer than either list, it returns false and changes nothing.
     */
    private static boolean replaceHeadFromPrevious(ArrayList<Record> currentWords,
                                                   Record previousRecord,
                                                   int overlapWords) {
        if (previousRecord == null || overlapWords <= 0) {
            return false;
        }
        if (overlapWords > currentWords.size()) {
            return false;
        }

        SubtitleRecordUtils.normalizeRecord(previousRecord);
        ArrayList<Record> prevWords = RecordFactory.copyList(previousRecord.getWords());
        if (prevWords.size() < overlapWords) {
            return false;
        }

        int prevStart = prevWords.size() - overlapWords;
        if (!wordsMatch(currentWords, 0, prevWords, prevStart, overlapWords)) {
            return false;
        }

        for (int i = 0; i < overlapWords; i++) {
            currentWords.set(i, prevWords.get(prevStart + i));
        }
        return true;
    }

    /**
     * Fills length[i][j] bottom-up with the LCS length of the suffixes starting at i and j. It
     * then walks from the front: equal words become a match, and otherwise the walk steps the side
     * that keeps the longer remaining LCS, with ties advancing the left index. Example: left
     * [a,b,c] and right [x,a,c] give matches (0,1) and (2,2).
     */
    private static ArrayList<MatchPair> lcsMatches(List<String> leftWords, List<String> rightWords) {
        int[][] length = new int[leftWords.size() + 1][rightWords.size() + 1];

        for (int i = leftWords.size() - 1; i >= 0; i--) {
            for (int j = rightWords.size() - 1; j >= 0; j--) {
                if (leftWords.get(i).equals(rightWords.get(j))) {
                    length[i][j] = length[i + 1][j + 1] + 1;
                } else {
                    length[i][j] = Math.max(length[i + 1][j], length[i][j + 1]);
                }
            }
        }

        ArrayList<MatchPair> matches = new ArrayList<>();
        int i = 0;
        int j = 0;
        while (i < leftWords.size() && j < rightWords.size()) {
            if (leftWords.get(i).equals(rightWords.get(j))) {
                matches.add(new MatchPair(i, j));
                i++;
                j++;
            } else if (length[i + 1][j] >= length[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        return matches;
    }

    /**
     * The caller must keep both ranges in bounds. Text is compared after cleanWord, so any
     * difference that cleanWord removes is ignored.
     */
    private static boolean wordsMatch(List<Record> left,
                                      int leftStart,
                                      List<Record> right,
                                      int rightStart,
                                      int count) {
        for (int i = 0; i < count; i++) {
            String leftText = SubtitleRecordUtils.cleanWord(left.get(leftStart + i).getText());
            String rightText = SubtitleRecordUtils.cleanWord(right.get(rightStart + i).getText());
            if (!leftText.equals(rightText)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when at least one replacement happened. It returns false for null rows, an
     * index outside either row, null records, empty word lists or no common words.
     */
    public static boolean syncLine(List<Record> row1,
                                          List<Record> row2,
                                          int boundaryIndex) {
        if (row1 == null || row2 == null) {
            return false;
        }
        if (boundaryIndex < 0 || boundaryIndex >= row1.size() || boundaryIndex >= row2.size()) {
            return false;
        }

        Record row1Record = row1.get(boundaryIndex);
        Record row2Record = row2.get(boundaryIndex);
        if (row1Record == null || row2Record == null) {
            return false;
        }

        SubtitleRecordUtils.normalizeRecord(row1Record);
        SubtitleRecordUtils.normalizeRecord(row2Record);
        ArrayList<Record> currentWords = RecordFactory.copyList(row1Record.getWords());
        ArrayList<Record> nextWords = RecordFactory.copyList(row2Record.getWords());
        if (currentWords.isEmpty() || nextWords.isEmpty()) {
            return false;
        }

        ArrayList<String> currentComparableWords = extractWords(currentWords);
        ArrayList<String> nextComparableWords = extractWords(nextWords);
        if (currentComparableWords.isEmpty() || nextComparableWords.isEmpty()) {
            return false;
        }

        // The second row's words form the left side, so rightIndex points into the first row's
        // comparable words.
        ArrayList<MatchPair> matches = lcsMatches(nextComparableWords, currentComparableWords);
        if (matches.isEmpty()) {
            return false;
        }

        // Example: six comparable words whose first match is at 2 and last at 4 give 2 leading and
        // 1 trailing unmatched words (6 - 4 - 1).
        int leftOverlapWords = MatchPair.getRightIndex(matches.get(0));
        int rightOverlapWords = currentComparableWords.size() - MatchPair.getRightIndex(matches.get(matches.size() - 1)) - 1;
        boolean changed = false;

        // Leading words are checked against the second row's previous record and trailing words
        // against its next record. The index checks keep both neighbours inside the row.
        if (leftOverlapWords > 0 && boundaryIndex > 0) {
            changed |= replaceHeadFromPrevious(currentWords, row2.get(boundaryIndex - 1), leftOverlapWords);
        }
        if (rightOverlapWords > 0 && boundaryIndex < row2.size() - 1) {
            changed |= replaceTailFromNext(currentWords, row2.get(boundaryIndex + 1), rightOverlapWords);
        }
        if (!changed) {
            return false;
        }

        // Start and end come from the first and last words after replacement, so times carried by
        // words taken from a neighbour set the record's span.
        SubtitleRecordUtils.setWordsAndTimes(row1Record,
                currentWords,
                currentWords.get(0).getStart(),
                currentWords.get(currentWords.size() - 1).getEnd());
        return true;
    }
}
