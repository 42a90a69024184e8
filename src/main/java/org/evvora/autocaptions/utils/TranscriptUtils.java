/*
 * Turns JSON word timings and subtitle files into caption records. parseWords reads a JSON word
 * list with Jackson into one record per word, then joins fragments split at apostrophe or dash
 * marks. buildRecords cuts the same kind of word stream into sentence time spans and pairs them
 * with supplied sentence texts, optionally spreading each span over the sentence's words.
 * buildPhrases groups word records into phrase records by length and sentence ends.
 * loadRecordsFromUri wraps each parsed subtitle in a container record sized to the frame height.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import app.subtitles.Subtitle;
import app.subtitles.SubtitleReader;
import androidx.core.util.Pair;

import org.evvora.autocaptions.utils.jsonModels.Result;
import org.evvora.autocaptions.utils.jsonModels.VCLSubtitles;

public abstract class TranscriptUtils {
    /**
     * Groups words into phrases, closing a phrase when the accumulated length exceeds the limit
     * or when a word ends a sentence.
     */
    public static List buildPhrases(Context context, List<Record> words, int maxLength, int width, int height) {
        Double scale = 1.0;
        if (words == null) {
            return null;
        }

        List<Record> phrases = new ArrayList<>();
        int length = 0;
        int phraseStart = 0;
        for (int index = 0; index < words.size(); index++) {
            Record record = words.get(index);
            int wordLength = record.getLength();
            // Zero-length words never add to the count. Phrases are cut by index, though, so a
            // zero-length word inside a phrase's range still joins its word list.
            if (wordLength == 0) {
                continue;
            }
            String wordText = record.getText();
            boolean endsSentence = ".?!\u3002\uff01\uff1f".indexOf(wordText.charAt(wordText.length() - 1)) >= 0;
            length += wordLength;
            // Crossing the limit closes the phrase before the current word, which then starts the
            // next phrase. A sentence end closes the phrase including the current word. Example:
            // maxLength 10 and lengths 4, 4, 4 close a phrase of words 0 and 1 at index 2 and
            // carry 4 forward.
            if (length > maxLength || endsSentence) {
                // At index 0 nothing is emitted. An overlong or sentence-ending first word only
                // resets the count to its own length.
                if (index == 0) {
                    length = wordLength;
                } else {
                    // A lone word that exceeds the limit by itself is treated as a sentence end,
                    // so it becomes its own phrase rather than an empty one.
                    if (phraseStart == index) {
                        endsSentence = true;
                    }
                    int phraseEnd = endsSentence ? index + 1 : index;
                    String text = "";
                    List<Record> phraseWords = new ArrayList<>();
                    for (int j = phraseStart; j < phraseEnd; j++) {
                        Record word = words.get(j);
                        text = text + word.getText() + " ";
                        phraseWords.add(word);
                    }
                    try {
                        phrases.add(new Record(context, scale, phraseWords.get(0).getStart(),
                                phraseWords.get(phraseWords.size() - 1).getEnd(), text.trim(), phraseWords, width, height));
                    } catch (Exception e) {
                        // On failure, the phrases built so far are returned and the remaining
                        // words are dropped.
                        PosthogTracker.trackError("buildPhrases", "new Record", e.toString());
                        return phrases;
                    }
                    length = endsSentence ? 0 : wordLength;
                    phraseStart = phraseEnd;
                }
            }
        }

        // Remaining words form the last phrase
        if (length > 0) {
            String text = "";
            List<Record> phraseWords = new ArrayList<>();
            for (int j = phraseStart; j < words.size(); j++) {
                Record word = words.get(j);
                text = text + word.getText() + " ";
                phraseWords.add(word);
            }
            // Unlike the loop, this construction has no try block, so an exception here reaches
            // the caller.
            phrases.add(new Record(context, scale, phraseWords.get(0).getStart(),
                    phraseWords.get(phraseWords.size() - 1).getEnd(), text.trim(), phraseWords, width, height));
        }
        return phrases;
    }

    /**
     * Builds one record per JSON result, using start and stop as its times, then merges the split
     * fragments. This mapper keeps Jackson's default of failing on unknown properties. A
     * processing error prints the trace and yields an empty list.
     */
    protected static List parseWords(String input) {
        List<Record> records = new ArrayList<>();

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            VCLSubtitles subtitles = objectMapper.readValue(input, VCLSubtitles.class);
            List<Result> list = subtitles.getResult();
            for (int j = 0; j < list.size(); j++) {
                Result wordInfo = list.get(j);
                records.add(
                        new Record(
                                wordInfo.getWord(),
                                wordInfo.getStart().doubleValue(),
                                wordInfo.getStop().doubleValue()
                        )
                );
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return mergeRecords(records);
    }

    /**
     * A time span opens at the first word after the previous close and closes at a word ending in
     * a sentence mark. Only the first min(sentences, spans) pairs become records. Returns null for
     * null JSON or no sentences. A parse error leaves no spans and so returns an empty list.
     */
    protected static List buildRecords(Context context, String json, List<String> sentences, double gap) {
        if (json == null) {
            return null;
        }
        if (sentences == null || sentences.size() == 0) {
            return null;
        }

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        List<Pair<Double, Double>> timePairs = new ArrayList<>();

        try {
            VCLSubtitles subtitles = objectMapper.readValue(json, VCLSubtitles.class);
            List<Result> list = subtitles.getResult();
            double start = -1;
            double stop = -1;
            for (int j = 0; j < list.size(); j++) {
                Result wordInfo = list.get(j);
                String word = wordInfo.getWord();
                // A start of -1 marks that no span is open. stop is set only by non-empty words
                // that don't end a sentence, so a leftover span without such a word is not added
                // as the trailing span.
                if (start == -1) {
                    start = wordInfo.getStart();
                }
                if (word.length() > 0) {
                    final char ending = word.charAt(word.length() - 1);
                    if (".?!\u3002\uff01\uff1f".indexOf(ending) >= 0) {
                        timePairs.add(new Pair<>(start, wordInfo.getStop()));
                        start = -1;
                        stop = -1;
                    } else {
                        stop = wordInfo.getStop();
                    }
                }
            }
            // Has trailing subtitle
            if ((start != -1) && (stop != -1)) {
                timePairs.add(new Pair<>(start, stop));
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        List<Record> records = new ArrayList<>();

        AppConfig config = new AppConfig(context);
        long translateSplitMethod = config.getTranslateSplitMethod();

        for (int i = 0; i < Math.min(sentences.size(), timePairs.size()); i++) {
            // Split method 1 spreads each sentence's span evenly over its space-separated words
            // and normalizes only the first word. Any other value gives one record per sentence.
            // Example: a 2.0–3.0 s span with 4 words gives 250 ms per word.
            if (translateSplitMethod == 1L) {
                String sentence = ((String) sentences.get(i)).trim();
                String[] words = sentence.split(" ");
                if (words.length > 0) {
                    words[0] = TextNormalizer.normalize(words[0]);
                    List<Pair<Long, Long>> eachTime = splitTimeRange(
                            (long) (timePairs.get(i).first * 1000),
                            (long) (timePairs.get(i).second * 1000),
                            words.length
                    );
                    for (int j = 0; j < Math.min(words.length, eachTime.size()); j++) {
                        Record word = new Record(
                                words[j],
                                ((double) eachTime.get(j).first) / 1000,
                                ((double) eachTime.get(j).second) / 1000
                        );
                        records.add(word);
                    }
                }
            } else {
                records.add(new Record(
                                TextNormalizer.normalize(((String) sentences.get(i)).trim()),
                                (double) timePairs.get(i).first,
                                (double) timePairs.get(i).second
                        )
                );
            }
        }

        return records;
    }

    /**
     * Appends each record onto the previous kept record when shouldMerge allows and extends its
     * end, modifying that record in place. Null records are dropped. Lists with fewer than two
     * entries are returned as they are. Example: "don" followed by "'t" becomes "don't".
     */
    private static List mergeRecords(List<Record> records) {
        if (records == null || records.size() < 2) {
            return records;
        }

        List<Record> merged = new ArrayList<>();
        for (Record record : records) {
            if (record == null) {
                continue;
            }
            if (merged.isEmpty()) {
                merged.add(record);
                continue;
            }

            Record previous = merged.get(merged.size() - 1);
            if (shouldMerge(previous, record)) {
                previous.setText(joinWords(previous.getText(), record.getText()));
                previous.setEnd(Math.max(previous.getEnd(), record.getEnd()));
            } else {
                merged.add(record);
            }
        }
        return merged;
    }

    private static boolean shouldMerge(Record previous, Record current) {
        if (previous == null || current == null) {
            return false;
        }
        String prevText = previous.getText();
        String currText = current.getText();
        if (prevText == null || prevText.length() == 0) {
            return false;
        }
        if (currText == null || currText.length() == 0) {
            return false;
        }

        char prevLast = prevText.charAt(prevText.length() - 1);
        char currFirst = currText.charAt(0);
        // A merge needs a mark from isApostrophe's list at the seam on either side, plus a letter
        // or digit in both texts. A text that is only a mark is therefore never merged.
        boolean apostrophePattern = isApostrophe(prevLast) || isApostrophe(currFirst);
        if (!apostrophePattern) {
            return false;
        }

        return hasLetterOrDigit(prevText) && hasLetterOrDigit(currText);
    }

    private static boolean hasLetterOrDigit(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isApostrophe(char value) {
        return "'\u2019\u02bc\uff07\u02bb\u02b9-\u2010\u2011\u2012\u2013\u2014\u00b7".indexOf(value) >= 0;
    }

    private static String joinWords(String leftText, String rightText) {
        if (leftText == null || leftText.length() == 0) {
            return rightText == null ? "" : rightText;
        }
        if (rightText == null || rightText.length() == 0) {
            return leftText;
        }

        char leftLast = leftText.charAt(leftText.length() - 1);
        char rightFirst = rightText.charAt(0);
        // When both sides carry a mark at the seam, the right one is dropped so only one mark
        // remains.
        boolean apostrophePair = isApostrophe(leftLast) && isApostrophe(rightFirst);
        if (apostrophePair) {
            return leftText + rightText.substring(1);
        }
        return leftText + rightText;
    }

    public static String[] splitSentences(String text) {
        // Splits at a space that follows a sentence mark. The lookbehind keeps the mark on its
        // sentence, so "Hi. Go!" gives "Hi." and "Go!".
        String[] sentences = text.split("(?<=[\\.\\?!\u3002\uff01\uff1f]) ");
        return sentences;
    }

    public static List<Pair<Long, Long>> splitTimeRange(long start, long end, int parts) {
        List<Pair<Long, Long>> result = new ArrayList<>();
        // Integer division drops the remainder: 0–1000 in 3 parts gives 333 ms parts, the last
        // ending at 999. A parts value of 0 throws ArithmeticException.
        long duration = (end - start) / parts;
        for (int i = 0; i < parts; i++) {
            long part_end = start + duration;
            result.add(new Pair<>(start, part_end));
            start = part_end;
        }
        return result;
    }

    public static List<Record> loadRecordsFromUri(Context context, Uri uri, FrameSize frameSize) {
        Long zero = 0L;
        List<Subtitle> subtitles = SubtitleReader.readSubtitles(context, uri);
        if (subtitles == null) {
            return null;
        }

        List<Record> records = new ArrayList<>();
        for (Subtitle subtitle : subtitles) {
            Record record = new Record(subtitle.text, Long.valueOf(subtitle.timeIn * 10000L),
                    Long.valueOf(subtitle.timeOut * 10000L), 0.0);
            Record store = new Record("", zero, zero, 0.0);
            // Each subtitle becomes a segment of an empty container record. The font size is
            // scaled by frame height over 1920, so a height of 1080 turns size 40 into 22.
            store.addSegment(record, 0);
            store.setFontSize((int) ((double) frameSize.getHeight() / 1920 * store.getFontSize()));
            records.add(store);
        }
        return records;
    }

}
