package org.evvora.autocaptions.utils;

import android.content.Context;
import android.net.Uri;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;

import com.fasterxml.jackson.databind.ObjectMapper;

import androidx.core.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.subtitles.Subtitle;
import app.subtitles.SubtitleReader;

import org.evvora.autocaptions.batchapiresulttranscription.RecognizedPhraseBatchApi;
import org.evvora.autocaptions.batchapiresulttranscription.ResultTranscription;
import org.evvora.autocaptions.batchapiresulttranscription.WordBatchApi;
import org.evvora.autocaptions.utils.jsonModels.RecognizedPhrase;
import org.evvora.autocaptions.utils.jsonModels.Word;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn recognition output into timed Records and shape caption text for
 * display.
 */
public class CaptionUtils2 {

    /**
     * Makes a list of merged captions with lengths limited to request value
     * @param records source records
     * @param maxLen max length for Captions
     * @param textAlignment alignment
     * @param font font
     * @return Merged
     */
    public static List<Record> groupRecords(List<Record> records,
                                            int maxLen,
                                            int textAlignment,
                                            int font)
    {
        // A null list gives null, while an empty list gives an empty result.
        if (records == null)
        {
            return null;
        }

        List<Record> ret = new ArrayList<>();

        int pos_start = 0;
        int n_chars = 0;

        // Greedy packing works in order: a group closes just before the record that would push its
        // summed getLength() past maxLen. The spaces added between merged texts are not counted.
        // Example: with maxLen 10 and lengths 4, 5, 3, 4+5=9 fits, and adding 3 makes 12, so the
        // groups are [4,5] and [3].
        for(int i = 0; i < records.size(); i++)
        {
            int len = records.get(i).getLength();
            n_chars += len;

            if (n_chars > maxLen)
            {
                // At i == 0 there is nothing before the record to close, so a first record longer
                // than maxLen simply opens the first group.
                if (i!=0) {
                    List<Record> record_merge = new ArrayList<>();
                    String mergeText = "";
                    for (int j = pos_start; j < i; j++) {
                        Record record = records.get(j);
                        mergeText += record.getText() + " ";
                        record_merge.add(record);
                    }
                    mergeText = mergeText.trim();

                    Record new_rec = new Record(
                            1.0,
                            record_merge.get(0).getStart(),
                            record_merge.get(record_merge.size() - 1).getEnd(),
                            mergeText,
                            record_merge,
                            textAlignment,
                            font);
                    ret.add(new_rec);
                    pos_start = i;
                }
                // The counter restarts with the record that overflowed, because it opens the next
                // group. A single record longer than maxLen still ends up alone, since the next
                // record overflows again.
                n_chars = len;
            }

        }

        // add last if any
        if (n_chars > 0) {

            // This flushes the open group from pos_start to the end. An open group whose lengths
            // sum to zero is dropped.
            List<Record> record_merge = new ArrayList<>();
            String mergeText = "";
            for (int j = pos_start; j < records.size(); j++) {
                Record record = records.get(j);
                mergeText += record.getText() + " ";
                record_merge.add(record);
            }
            mergeText = mergeText.trim();

            Record new_rec = new Record(
                    1.0,
                    record_merge.get(0).getStart(),
                    record_merge.get(record_merge.size() - 1).getEnd(),
                    mergeText,
                    record_merge,
                    textAlignment,
                    font);
            ret.add(new_rec);

        }

        return ret;

    }

    /**
     * Makes sentence timings from transcript text and timing of words
     * @param text raw transcript
     * @param words list of word timings
     * @param offset overall offset
     * @param duration overall duration, used when no sentence is found
     * @return list of timings per sentence
     */
    public static List<Pair<Long, Long>> computeSentenceSpans(String text, List<Word> words, Long offset, Long duration) throws Exception
    {

        // An empty word list gives null, not the whole-span fallback below. A null list throws.
        if (words.size() == 0) return null;

        List<Pair<Long, Long>> sentenceBounds = new ArrayList<>();

        Long firstWordOffset = words.get(0).offset;
        Long sentence_start = firstWordOffset;
        // The first sentence may not start before the overall offset.
        if (sentence_start < offset) {
            sentence_start = offset;
        }
        int pos_start = 0;
        boolean is_start = false;

        for(int i = 0; i < words.size(); i++)
        {
            Word word = words.get(i);
            String word_text = word.word;
            Long start = word.offset;
            // When the first word is earlier than offset, every word moves by the same amount, so
            // the gaps between words are kept. Example: with offset 100 and the first word at 40,
            // a word at 70 becomes 130.
            if (firstWordOffset < offset)
            {
                // shift word timings so that the first word starts at the overall offset
                start = offset + word.offset - firstWordOffset;
            }

            Long word_duration = word.duration;

            // Words are looked up in order and case-sensitively, starting just past the previous
            // match, so repeated words map to successive occurrences. A word that is not found is
            // skipped and does not advance the search.
            int pos_word = text.indexOf(word_text, pos_start);

            if (pos_word < 0) continue;

            // The first matched word after a closed sentence sets the next sentence's start.
            if (is_start) {
                sentence_start = start;
            }
            is_start = false;

            if (pos_word + word_text.length() > text.length())
            {
                throw new Exception("Text and Words are not aligned");
            }

            try {
                char nextCh = '\000';
                boolean isEnd = false;
                // A sentence closes when the character right after the word is a terminator, or
                // when the word ends the text. Words after the last terminator give no span unless
                // the final word reaches the end of the text exactly.
                if (pos_word + word_text.length() < text.length()) {
                    nextCh = text.charAt(pos_word + word_text.length());
                } else {
                    isEnd = true;
                }

                String endPunctuation = ".?!。！？";
                if (endPunctuation.indexOf(nextCh) >= 0 || isEnd) {
                    // The sentence ends at the start of the closing word plus its duration.
                    sentenceBounds.add(Pair.create(sentence_start, start + word_duration ));
                    is_start = true;
                }
            }
            catch (StringIndexOutOfBoundsException ex)
            {
                ex.printStackTrace();
                return null;
            }

            pos_start = pos_word + word_text.length();

        }

        // If no sentence closed, the whole interval offset..offset+duration becomes one span.
        if (sentenceBounds.size() == 0)
        {
            sentenceBounds.add(Pair.create(offset, offset + duration));
        }

        return sentenceBounds;

    }

    /**
     * Counts number of words in the "partial" field of a Recognizing message
     * @param phrase Recognizing message
     * @return count of words in the "partial" field
     * @throws JSONException on JSON exception
     */
    public static int countPartialWords(String phrase) throws JSONException {
        // A null phrase or an empty "partial" counts as zero. A missing "partial" key throws
        // JSONException.
        if (phrase != null) {
            JSONObject jDoc = new JSONObject(phrase);
            String p = jDoc.getString("partial");
            if (!p.isEmpty()) {
                return p.split("\\s+").length;
            }
        }
        return 0;
    }

    /**
     * Makes a list of Records (for subtitles/captions) with timings (if available)
     * @param segments list of records, each representing a sentence
     * @return list of Records
     * @throws Exception on exception
     */
    private static List<Record> buildRecordsFromTimings(List<TranscriptSegment> segments, double streamClockDelay) throws Exception {

        List<Record> records = new ArrayList<>();

        for (TranscriptSegment segment: segments)
        {

            // The lowercased id is the text the word timings are aligned against. Segments with an
            // empty id or empty text are skipped.
            String id = segment.getId().toLowerCase();

            if (id.length() == 0)
            {
                continue;
            }

            String srcTxt = segment.getText();
            if (srcTxt.length() == 0)
            {
                continue;
            }

            List<Word> w = segment.getWords();

            // One segment without words, or without spans, makes the whole result null and
            // discards the records already built for earlier segments.
            if (w.size() == 0) return null;

            List<Pair<Long, Long>> spans = computeSentenceSpans(
                    id,
                    w,
                    segment.getOffset(),
                    segment.getDuration());

            if (spans == null) return null;

            String[] txt = splitSentences(srcTxt);
            // Sentences and spans are paired by index only when their counts agree.
            if (txt.length == spans.size())
            {   // easy case
                for(int i = 0; i < txt.length; i++)
                {
                    records.add(new Record(
                            txt[i].trim(),
                            spans.get(i).first,
                            spans.get(i).second,
                            streamClockDelay
                    ));
                }
            }
            else
            {   // more difficult case
                // Otherwise the time from the first span start to the last span end is shared out
                // by character count. Example: 1000 ticks and a 40-character text give a
                // 10-character sentence 250 ticks. Each end becomes the next start, so the pieces
                // are contiguous. The cast truncates, so the last end can fall a few ticks before
                // overallEnd.
                Long overallStart = spans.get(0).first;
                Long overallEnd = spans.get(spans.size()-1).second;
                Long overallDuration = overallEnd - overallStart;

                Long sStart = overallStart;

                for(String s: txt)
                {
                    // Lengths are measured before trimming, so the leading spaces kept by
                    // splitSentences count toward each share.
                    double fraction = (double)s.length() / srcTxt.length();
                    Long sEnd = (long)(sStart + overallDuration * fraction);
                    records.add(new Record(s.trim(), sStart, sEnd, streamClockDelay));
                    sStart = sEnd;
                }
            }

        }

        return records;

    }


    /**
     * Parses RecognizedPhrase json of a stream session to make a list of subtitles (Records).
     * @param phrases json phrases from a stream session
     * @param streamClockDelay delay between video stream and its own clock
     * @return List of subtitle records (Records)
     */
    public static List<Record> parseRecognizedPhrases(List<String> phrases,
                                                      double streamClockDelay) throws IOException
    {

        // Null or empty input gives null. One unparsable phrase throws and discards everything.
        if (phrases == null || phrases.size() == 0)
        {
            return null;
        }

        List<Record> records = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        for (String phrase : phrases) {

            RecognizedPhrase res = mapper.readValue(phrase, RecognizedPhrase.class);

            // Only the first nBest alternative is used.
            List<Word> word_list = res.nBest.get(0).words;
            String display = res.displayText;

            List<Record> rec = alignWords(word_list, display, streamClockDelay);

            if (rec != null) {
                records.addAll(rec);
            }

        }
        return records;
    }

    /**
     * Parses json of a batch transcription
     * @param phrase json phrase of batch result
     * @param streamClockDelay delay between video stream and its own clock
     * @return Records
     */
    public static List<Record> parseBatchResults(List<String> phrase, double streamClockDelay) throws IOException
    {

        // Exactly one batch document is accepted. Any other count gives null.
        if (phrase == null || phrase.size() != 1)
        {
            return null;
        }

        List<Record> records = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();

        for (String ph : phrase) {

            ResultTranscription res = mapper.readValue(ph, ResultTranscription.class);

            List<RecognizedPhraseBatchApi> results = res.recognizedPhrases;
            for (RecognizedPhraseBatchApi r : results) {
                List<WordBatchApi> word_list = r.nBest.get(0).words;
                String display = r.nBest.get(0).display;

                List<Word> lw = new ArrayList<>();
                for(WordBatchApi wb: word_list)
                {
                    // Word takes the duration first, then the offset.
                    Word wNew = new Word(wb.durationInTicks.longValue(), wb.offsetInTicks.longValue(), wb.word);
                    lw.add(wNew);
                }

                List<Record> rec = alignWords(lw, display, streamClockDelay);
                if (rec != null) {
                    records.addAll(rec);
                }

            }
        }
        return records;
    }

    /**
     * Parses json String that holds an array of recognition results
     * under the "result" key.
     * @param jsonArrayStr json String with the results
     * @param streamClockDelay delay between video stream and its own clock
     * @return Records
     * @throws JSONException on JSON exception
     */
    protected static List<Record> parseResultArray(String jsonArrayStr, double streamClockDelay) throws JSONException {

        List<Record> records = new ArrayList<>();
        JSONObject jDoc = new JSONObject(jsonArrayStr);
        // A missing "result" key throws JSONException. Every array element becomes one Record.
        JSONArray jArray = jDoc.getJSONArray("result");
        for (int i=0; i < jArray.length(); i++) {
            JSONObject jObject = jArray.getJSONObject(i);

            records.add(new Record(jObject, streamClockDelay));
        }

        return records;
    }

    /**
     * Parses json Strings of recognized phrases with timings
     * @param jRecognizedList phrases
     * @param jRecognizingList texts matching the phrases
     * @param streamClockDelay delay between video stream and its own clock
     * @return Records with timings
     */
    public static List<Record> parseWithTimings(List<String> jRecognizedList,
                                                List<String> jRecognizingList,
                                                double streamClockDelay) throws Exception
    {

        if (jRecognizedList == null || jRecognizedList.size() == 0)
        {
            return null;
        }

        if (jRecognizingList == null || jRecognizingList.size() == 0)
        {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();

        List<TranscriptSegment> segments = new ArrayList<>();
        // The two lists are paired by index, and entries beyond the shorter list are ignored.
        for (int i = 0; i < Math.min(jRecognizedList.size(), jRecognizingList.size()); i++) {

            String r = jRecognizedList.get(i);
            String t = jRecognizingList.get(i);
            RecognizedPhrase res = mapper.readValue(r, RecognizedPhrase.class);

            segments.add(new TranscriptSegment(res.nBest.get(0).display, t, res.nBest.get(0).words, res.offset, res.duration));

        }

        return buildRecordsFromTimings(segments, streamClockDelay);
    }

    /**
     * Parses json String of a batch transcription with timings
     * @param jRecognizedList phrases
     * @param displayTextList texts matching the phrases
     * @param streamClockDelay delay between video stream and its own clock
     * @return Records with timings
     */
    public static List<Record> parseBatchWithTimings(List<String> jRecognizedList,
                                                List<String> displayTextList,
                                                double streamClockDelay) throws Exception
    {

        if (jRecognizedList == null || jRecognizedList.size() != 1)
        {
            return null;
        }

        // An empty displayTextList is allowed and yields an empty list.
        if (displayTextList == null)
        {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        ResultTranscription res_total = mapper.readValue(jRecognizedList.get(0), ResultTranscription.class);

        List<TranscriptSegment> segments = new ArrayList<>();
        // Phrases are paired with display texts by index, and extras in the longer list are
        // ignored.
        for (int i = 0; i < Math.min(res_total.recognizedPhrases.size(), displayTextList.size()); i++) {

            RecognizedPhraseBatchApi res = res_total.recognizedPhrases.get(i);
            List<WordBatchApi> words_api = res.nBest.get(0).words;

            List<Word> lw = new ArrayList<>();
            for(WordBatchApi wb: words_api)
            {
                Word wNew = new Word(wb.durationInTicks.longValue(), wb.offsetInTicks.longValue(), wb.word);
                lw.add(wNew);
            }

            TranscriptSegment tS = new TranscriptSegment(
                    res.nBest.get(0).display,
                    displayTextList.get(i),
                    lw,
                    res.offsetInTicks.longValue(),
                    res.durationInTicks.longValue());
            segments.add(tS);
        }

        return buildRecordsFromTimings(segments, streamClockDelay);
    }


    /**
     * Aligns Word timings with Display text
     * @param word_list list of word timings
     * @param display display text
     * @param streamClockDelay delay between video stream and its own clock
     * @return list of Records
     */
    private static List<Record> alignWords(List<Word> word_list, String display, double streamClockDelay)
    {
        List<Record> rec_single = new ArrayList<>();

        int pos_start = 0;
        // Matching is done on lowercased text, so word strings are expected in lowercase. The
        // indices found are reused on display, which holds only while lowercasing keeps the
        // length. toLowerCase uses the default locale.
        String display_lc = display.toLowerCase();

        for (Word w: word_list)
        {
            String word = w.word;

            // The search continues from the last match, so words map to successive occurrences.
            // Unmatched words keep their text and do not move the search.
            int pos_word = display_lc.indexOf(word, pos_start);

            if (pos_word >= 0) {

                // adopt case of word for better view
                String word_new = display.substring(pos_word, pos_word+word.length());

                // check that the replacement to pick will be correct
                String lc = display_lc.substring(pos_word, pos_word+word.length());

                if (!word_new.equals(lc))
                {
                    // This changes the caller's Word objects.
                    w.word = word_new;
                }

                // The one character following the word is attached when it is not a space, so
                // "hello," keeps its comma. Only a single character is taken.
                if (pos_word + word.length() < display.length())
                {
                    char aft_word = display.charAt(pos_word + word.length());
                    if (aft_word != ' ')
                    {
                        w.word = w.word + aft_word;
                    }
                }

                pos_start = pos_word + word.length();
            }
            // Every word becomes a Record, matched or not, so the result has one entry per element
            // of word_list.
            rec_single.add(new Record(w, streamClockDelay));
        }

        return rec_single;
    }

    /**
     * Splits a text into sentences
     * @param s raw text, a paragraph
     * @return array of sentences
     */
    public static String[] splitSentences(String s)
    {
        // The lookbehind splits after each terminator and keeps it with its sentence, while the
        // following space stays at the start of the next piece. Example: "Hi. Ok?" gives "Hi." and
        // " Ok?". Text without a terminator gives one piece, and trailing empty pieces are
        // dropped.
        String regex = "[\\.\\?!。！？]";
        return s.split(String.format("(?<=%1$s)", regex));

    }

    /**
     *
     * @param text raw text, a sentence
     * @param maxCpl max Characters Per Line
     * @param textAlignment text alignment
     * @return wrapped sub
     */
    public static String wrapText(String text, int maxCpl, int textAlignment)
    {

        int mid = (int) (text.length() / 2.0f);
        BidiFormatter f = new BidiFormatter.Builder().build();

        // Only alignment 1 text longer than half of maxCpl is split into two lines. With maxCpl
        // 42, that means text above 21 characters.
        if (text.length() > (int) (maxCpl / 2.0f) && textAlignment == 1) {

            // mid_left is the first space at or after the middle, and mid_right is the last space
            // at or before it. If either side has no space, the text comes back unchanged and
            // without bidi wrapping.
            int mid_left = text.indexOf(" ", mid);
            int mid_right = text.lastIndexOf(" ", mid);

            if (mid_left == -1) {
                return text;
            }

            if (mid_right == -1) {
                return text;
            }

            int mid_point;
            // The nearer space wins, and ties go to mid_right. Example: "hello big world" has mid
            // 7 and spaces at 5 and 9, both 2 away, so 5 is taken, giving "hello\nbig world".
            if (mid - mid_right <= mid_left - mid) {
                mid_point = mid_right;
            } else {
                mid_point = mid_left;
            }

            // No break is made when the chosen space falls within the last two characters.
            if (mid_point < text.length() - 2) {
                if (f.isRtl(text)) {
                    String txtRtl = text.substring(0, mid_point) + "\n" + text.substring(mid_point + 1, text.length());
                    return f.unicodeWrap(txtRtl, TextDirectionHeuristics.RTL);
                } else {
                    // The space itself is replaced, so the length is unchanged.
                    return new StringBuilder(text).replace(mid_point, mid_point + 1, "\n").toString();
                }
            } else {
                if (f.isRtl(text)) {
                    text = f.unicodeWrap(text);
                }
                return text;
            }
        }
        else
        {
            if (f.isRtl(text)) {
                text = f.unicodeWrap(text);
            }
            return text;
        }

    }

    public static List<Record> loadCaptionsFromUri(Context context, Uri uri)
    {
        List<Subtitle> captions = SubtitleReader.readSubtitles(context, uri);
        if (captions != null)
        {
            List<Record> ret = new ArrayList<>();
            // Times are multiplied by 10000, so a start of 1500 becomes 15,000,000. A null result
            // from the loader gives null.
            for(Subtitle caption: captions)
            {
                // convert to 100-nano-seconds
                Record record = new Record(caption.text, caption.timeIn * 10000L, caption.timeOut * 10000L, 0.0d);
                // Each caption is held as segment 0 of a master record that has empty text and
                // zero times.
                Record masterRecord = new Record("", Long.valueOf(0L), Long.valueOf(0L), 0.0d);
                masterRecord.addSegment(record, 0);
                ret.add(masterRecord);
            }
            return ret;
        }
        return null;
    }

}
