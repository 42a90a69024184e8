/*
 * Converts speech-recognition JSON and subtitle files into timed Record lists for captions.
 * Recognizer output arrives either as one JSON string per phrase or as a single batch document.
 * Without translations, matchWordsToText turns each recognized word into a Record that carries the
 * display text's casing and trailing punctuation. With translations, alignTranslations uses
 * computeSentenceTimes and splitSentences to give each translated sentence the time span of a
 * source sentence. splitIntoPhrases later groups word records into phrase records, and
 * wrapSubtitleText breaks long lines near their middle.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.net.Uri;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pair;
import app.subtitles.Subtitle;
import app.subtitles.SubtitleReader;
import kotlin.Triple;

import org.evvora.autocaptions.batchapiresulttranscription.RecognizedPhraseBatchApi;
import org.evvora.autocaptions.batchapiresulttranscription.ResultTranscription;
import org.evvora.autocaptions.batchapiresulttranscription.WordBatchApi;
import org.evvora.autocaptions.utils.jsonModels.RecognizedPhrase;
import org.evvora.autocaptions.utils.jsonModels.VCLSubtitles;
import org.evvora.autocaptions.utils.jsonModels.Word;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.m4m.domain.Resolution;

public class TranscriptParser {

    // Groups records into phrases. A phrase ends at sentence-ending punctuation or when
    // the character count exceeds maxLength.
    public static List<Record> splitIntoPhrases(List<Record> records, int maxLength, int defaultTextSize, int defaultTextStyle) {
        // Records of length 0 never trigger a break, but they are still copied into whichever
        // phrase spans their index. Example with maxLength 10 and lengths 5, 3, 5 for "Hello",
        // "big", "world": the third record pushes the count to 13, so "Hello big" is emitted, the
        // count restarts at 5, and "world" becomes the tail phrase. With "world." instead, the
        // punctuation closes "Hello big world.", which includes the current record.
        if (records == null) {
            return null;
        }
        List<Record> phrases = new ArrayList<>();

        int charactersCount = 0;
        boolean phraseTerminated = false;
        int currentIndex = 0;
        for (int idx = 0; idx < records.size(); idx++) {
            Record r = records.get(idx);
            int recordLength = r.getLength();
            if (recordLength != 0) {
                phraseTerminated = ".?!。！？".indexOf(r.getText().charAt(r.getText().length() - 1)) >= 0;
                charactersCount += recordLength;
                if (charactersCount > maxLength || phraseTerminated) {
                    // The current record is counted towards the next phrase; if it closes this
                    // phrase instead, the count is reset to 0 further down.
                    charactersCount = recordLength;
                    if (idx == 0) {
                        // A break at the very first record is ignored, so that record is carried
                        // into the phrase that follows.
                        continue;
                    }
                    String currentPhrase = "";
                    List<Record> snippets = new ArrayList<>();
                    if (currentIndex == idx) { // handle snippet longer than max length
                        phraseTerminated = true;
                    }
                    // A length break ends the phrase before the current record (endIdx = idx). A
                    // punctuation break, or a lone over-long record forced to terminate above,
                    // includes it (endIdx = idx + 1).
                    int endIdx = idx;
                    if (phraseTerminated) {
                        endIdx++;
                    }

                    for (int i = currentIndex; i < endIdx; i++) {
                        Record rec = records.get(i);
                        currentPhrase += rec.getText() + " ";
                        snippets.add(rec);
                    }
                    currentPhrase = currentPhrase.trim();
                    // Add new phrase
                    try {
                        phrases.add(new Record(1.0, snippets.get(0).getStart(), snippets.get(snippets.size() - 1).getEnd(), currentPhrase, snippets, defaultTextSize, defaultTextStyle));
                    } catch (Exception e) {
                        // If building the Record fails, the phrases built so far are returned and
                        // the remaining records are dropped.
                        CaptionUtils.logAnalyticsEvent("buildPhrases", "new Record", e.toString());
                        return phrases;
                    }
                    currentIndex = endIdx;
                    if (phraseTerminated) {
                        charactersCount = 0;
                    }
                }
            }
        }
        // A positive count means records from currentIndex on are still pending; when the last
        // record closed a phrase, the count is 0 and nothing is added.
        if (charactersCount > 0) {
            String currentPhrase = "";
            List<Record> snippets = new ArrayList<>();
            for (int i = currentIndex; i < records.size(); i++) {// last part
                Record r = records.get(i);
                currentPhrase += r.getText() + " ";
                snippets.add(r);
            }
            currentPhrase = currentPhrase.trim();
            phrases.add(new Record(1.0, snippets.get(0).getStart(), snippets.get(snippets.size() - 1).getEnd(), currentPhrase, snippets, defaultTextSize, defaultTextStyle));
        }

        return phrases;
    }


    // Parse words and timing from ACR result and split into sentences. Note that we keep assumption,
    // that we get token that is part of word as is, with no spaces around it. On the next step we
    // compare sentences in source and translated text and assume that order is preserved, but can
    // be splitted differently


    public static List<Pair<Long, Long>> computeSentenceTimes(String sourceText,  List<Word> words, Long wordAlignmentOffsetInTicks, Long endOffset) throws Exception {
        // An empty word list yields null. Words are found in order by searching sourceText from
        // just past the previous match, so sourceText must already be lower case, as
        // alignTranslations provides. Words that are not found are skipped without moving the
        // cursor.
        if (words.size() == 0) {
            return null;
        }
        List<Pair<Long, Long>> sentencesTimes = new ArrayList<>();
        Long firstWordOffset = words.get(0).offset;
        // If recognizer offsets start before the phrase offset, all word times are shifted so that
        // the first word starts at wordAlignmentOffsetInTicks.
        Long startTime = firstWordOffset < wordAlignmentOffsetInTicks ? wordAlignmentOffsetInTicks : firstWordOffset;
        int currentIndex = 0;
        boolean sentenceFinished = false;
        for (int ind = 0; ind < words.size(); ind++) {
            Word w = words.get(ind);
            String word = w.word.toLowerCase();
            // Example of the shift: base 50,000,000, first word at 2,000,000 and this word at
            // 5,000,000 give 53,000,000; without a shift, the raw offset is used.
            Long wordAlignmentOffset = (firstWordOffset < wordAlignmentOffsetInTicks) ? (wordAlignmentOffsetInTicks + w.offset - firstWordOffset) : w.offset;
            Long offset = w.duration;
            int idx = sourceText.indexOf(word, currentIndex);
            if (idx < 0) {
                continue;
            }
            // A lone "a" matched more than 5 characters ahead is treated as a stray hit inside
            // another word and ignored, so the cursor does not jump ahead.
            if (word.equals("a") && idx > currentIndex + 5) {
                // a occurs randomly in text. Skip it
                CaptionUtils.logAnalyticsEvent("myParseTranslation", "getSentencesTimes", "a");
                continue;
            }
            if (sentenceFinished) {
                startTime = wordAlignmentOffset;
                sentenceFinished = false;
            }
            if (idx + word.length() > sourceText.length()) {
                throw new Exception("Text and Words are not aligned");
            }

            // check if this is last word in sentence perhaps with punct
            try {
                Character nextCharacter = '\0';
                boolean lastChar = true;
                if (idx + word.length() < sourceText.length()) {
                    nextCharacter = sourceText.charAt(idx + word.length());
                    lastChar = false;
                }
                boolean sentenceEnd;
                // A sentence ends when the character right after the word is terminal punctuation
                // or when the word reaches the end of the text; its span runs to this word's
                // aligned start plus its duration.
                if ((".?!。！？".indexOf(nextCharacter) >= 0) || lastChar) {
                    sentenceEnd = true;
                } else {
                    sentenceEnd = false;
                }
                if (sentenceEnd) {
                    sentencesTimes.add(Pair.create(startTime, wordAlignmentOffset + offset));
                    sentenceFinished = true;
                }
            } catch (StringIndexOutOfBoundsException exception) {
                exception.printStackTrace();
                return null;
            }
            currentIndex = idx + word.length();
        }
       if (sentencesTimes.size() == 0) { // Text is just one sentence without punctuation
            // endOffset is added to the base as a length; parseDisplayPhrases and
            // parseBatchTranscription supply it from each phrase's duration.
            sentencesTimes.add(Pair.create(wordAlignmentOffsetInTicks, (wordAlignmentOffsetInTicks + endOffset)));
        }
        return sentencesTimes;
    }

    /**
     * An empty source or translation skips that result, but an empty word list or a failed timing
     * returns null for the whole batch. When the translated sentences and the source sentence
     * spans agree in number, they are paired by index; otherwise the times are spread by text
     * length.
     */
    private static List<Record> alignTranslations(List<TranscriptionResult> transcriptionResults, double confidence) throws Exception {
        List<Record> records = new ArrayList<>();
        for (TranscriptionResult tr : transcriptionResults) {
            String sourceText = tr.getText().toLowerCase();
            if (sourceText.length() == 0) {
                continue;
            }

            String translatedText = tr.getLanguage();
            if (translatedText.length() == 0) {
                continue;
            }

            List<Word> words = tr.getWords();

            if (words.size() == 0) {
                return null;
            }
            List<Pair<Long, Long>> sentencesTimes = computeSentenceTimes(sourceText, words, tr.getStartOffset(), tr.getEndOffset());
            if (sentencesTimes == null) {
                return null;
            }

            String[] translatedSentences = splitSentences(translatedText);
            if (translatedSentences.length != sentencesTimes.size()) {
                CaptionUtils.logAnalyticsEvent("myParseTranslation", "translatedSentences.length != sentencesTimes.size", "approximation");
                Long offset = tr.getStartOffset();
                Long duration = tr.getEndOffset();
                for (String s : translatedSentences) {
                    // Each sentence gets a share of the duration equal to its share of the
                    // characters. With start 0, duration 100 and "Hi. Bye now." split into "Hi."
                    // (3) and " Bye now." (9), the spans are 0–25 and 25–100. Since the pieces
                    // cover the whole text, the last span ends at start + duration.
                    double timeInRatio = (double) s.length() / (double) translatedText.length();
                    Long timeInTicks = (long) (offset + duration * timeInRatio);
                    records.add(new Record(s.trim(), offset, timeInTicks, confidence));
                    offset = timeInTicks;
                }
                continue;
            }

            for (int i = 0; i < translatedSentences.length; i++) {
                String s = translatedSentences[i];
                records.add(new Record(s.trim(), sentencesTimes.get(i).first, sentencesTimes.get(i).second, confidence));
            }
        }
        return records;

    }

    /**
     * Each string is one JSON recognized phrase. Unknown properties are ignored, and only the
     * first n-best alternative's words and displayText are used. A malformed string throws and
     * aborts the whole call.
     */
    public static List<Record> parseRecognizedPhrases(List<String> text, double confidence) throws JsonProcessingException {
        if (text == null || text.size() == 0) {
            return null;
        }
        List<Record> records = new ArrayList<>();
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        for (String r : text) {
            RecognizedPhrase recognizedPhrase = objectMapper.readValue(r, RecognizedPhrase.class);

            List<Record> srec = matchWordsToText(recognizedPhrase.nBest.get(0).words, recognizedPhrase.displayText, confidence);
            if (srec != null) {
                records.addAll(srec);
            }
        }
        return records;
    }

     public static List<Record> parseBatchResult(List<String> text, double confidence) throws JsonProcessingException {
        // Expects exactly one string holding the whole batch document, and any other count returns
        // null. Batch words are converted to Word from their tick fields and then matched the same
        // way as on the streaming path.
        if (text == null || text.size() != 1) {
            return null;
        }
        List<Record> records = new ArrayList<>();
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
         ResultTranscription resultTranscription = objectMapper.readValue(text.get(0), ResultTranscription.class);
         for (RecognizedPhraseBatchApi recognizedPhrase : resultTranscription.recognizedPhrases) {
                List<WordBatchApi> words = recognizedPhrase.nBest.get(0).words;
                String display = recognizedPhrase.nBest.get(0).display;
                List<Word> newWords = new ArrayList<>();
            for (WordBatchApi w : words) {
                newWords.add(new Word(Long.valueOf(w.durationInTicks.longValue()), Long.valueOf(w.offsetInTicks.longValue()), w.word));
            }
                List<Record> srec = matchWordsToText(newWords, display, confidence);
                if (srec != null) {
                    records.addAll(srec);
                }
            }

        return records;
    }

    /**
     * startingPoint tracks where the next word should begin in the "text" string. It advances by
     * each record's length plus 1 for the separating space, except after a record that is empty or
     * ends in '.'. The flag passed on is true for the first record and after any such record.
     * Errors inside the loop are logged and the records parsed so far are returned; a missing
     * "result" or "text" throws.
     */
    protected static List<Record> parseJsonResult(String jsonResult, double confidence) throws JSONException {
        List<Record> records = new ArrayList<>();
        JSONObject transcription = new JSONObject(jsonResult);
        JSONArray alignmentsArray = transcription.getJSONArray("result");
        String str = transcription.getString("text");
        boolean flag = true;
        int startingPoint = 0;
        try {
            for (int i = 0; i < alignmentsArray.length(); i++) {
                JSONObject obj = alignmentsArray.getJSONObject(i);
                Record rec = new Record(obj, confidence, str, startingPoint, flag);
                records.add(rec);
                // Initialize next iteration (next word's start point, etc).
                startingPoint += rec.getLength();
                if (rec.getText() != null && rec.getText().length() > 0 && rec.getText().charAt(rec.getLength() - 1) != '.') {
                    startingPoint++;
                    flag = false;
                } else {
                    flag = true;
                }
            }
        } catch (Exception e) {
            CaptionUtils.logAnalyticsEvent("parseResult", "Exception", e.toString());
        }
        return records;
    }

    /**
     * Builds one Record per result entry from its word, start and stop; a parse failure prints the
     * trace and yields an empty list.
     */
    protected static List<Record> parseVclSubtitles(String jsonResult) {
        List<Record> records = new ArrayList<>();
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            VCLSubtitles subtitles = objectMapper.readValue(jsonResult, VCLSubtitles.class);
            List<org.evvora.autocaptions.utils.jsonModels.Result> s = subtitles.getResult();
            for (int i = 0; i < s.size(); i++) {
                org.evvora.autocaptions.utils.jsonModels.Result r = s.get(i);
                records.add(new Record(r.getWord(), r.getStart(), r.getStop()));
            }

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Rebuilds sentence spans from the word timings, then pairs them by index with the
     * translations, stopping at the shorter list. A sentence closes at a word ending in terminal
     * punctuation. The first span starts at 0, and later ones start at the first word after a
     * break (marked by -1). Example: "Hi." 0.0–1.0, "go" 1.2–1.5 and "on" 1.5–2.0 give the spans
     * (0, 1.0) and (1.2, 2.0).
     */
    protected static List<Record> parseWithTranslations(String timings, List<String> translations, double confidence) {
        if (timings == null) {
            return null;
        }
        if (translations == null || translations.size() == 0) {
            return null;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        List<Pair<Double, Double>> timingsList = new ArrayList<>();
        try {
            VCLSubtitles subtitles = objectMapper.readValue(timings, VCLSubtitles.class);
            List<org.evvora.autocaptions.utils.jsonModels.Result> s = subtitles.getResult();
            double startTime = 0;
            double endTime = 0;
            for (int i = 0; i < s.size(); i++) {
                org.evvora.autocaptions.utils.jsonModels.Result r = s.get(i);
                String word = r.getWord();
                if (startTime == -1) {
                    startTime = r.getStart();
                }
                if (word.length() > 0) {
                    boolean sentenceEnd;
                    sentenceEnd = ".?!。！？".indexOf(word.charAt(word.length() - 1)) >= 0;
                    if (sentenceEnd) {
                        timingsList.add(new Pair<Double, Double>(startTime, r.getStop()));
                        startTime = -1;
                        endTime = -1;
                    } else {
                        endTime = r.getStop();
                    }
                }
            }
            // Trailing words with no closing punctuation form a final span; with no words at all,
            // the initial 0 values add one (0, 0) span.
            if (startTime != -1 && endTime != -1) {
                timingsList.add(new Pair<Double, Double>(startTime, endTime));
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < Math.min(translations.size(), timingsList.size()); i++) {
            records.add(new Record(TextNormalizer.normalize(translations.get(i).trim()), timingsList.get(i).first, timingsList.get(i).second));
        }
        return records;
    }

    /**
     * Each string is a JSON triple of start, end and text. Start and end are multiplied by
     * 10,000,000 and truncated, so 1.5 becomes 15,000,000. Confidence is fixed at 0.0.
     */
    protected static List<Record> parseGsonTimings(List<String> translations, List<String> timingsStrings, double confidence) {
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < timingsStrings.size(); i++) {
            Type myType = new TypeToken<Triple<Double, Double, String>>() {}.getType();
            Triple text = new Gson().fromJson(timingsStrings.get(i), myType);
            records.add(new Record((String) text.getThird(), (long) ((double) text.getFirst() * 10000000), (long) ((double) text.getSecond() * 10000000), 0.0));
        }
        return records;
    }

    /**
     * Pairs timing JSON i with translation i up to the shorter list, and passes each phrase's
     * display text, words, offset and duration to TranscriptionResult for alignTranslations.
     */
    public static List<Record> parseDisplayPhrases(List<String> timings, List<String> translations, double confidence) throws Exception {
        if (timings == null || timings.size() == 0) {
            return null;
        }
        if (translations == null || translations.size() == 0) {
            return null;
        }

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        List<TranscriptionResult> transcriptionResults = new ArrayList<>();
        for (int i = 0; i < Math.min(timings.size(), translations.size()); i++) {
            RecognizedPhrase recognizedPhrase = objectMapper.readValue(timings.get(i), RecognizedPhrase.class);
            transcriptionResults.add(new TranscriptionResult(recognizedPhrase.nBest.get(0).display, translations.get(i), recognizedPhrase.nBest.get(0).words, recognizedPhrase.offset, recognizedPhrase.duration));
        }
         return alignTranslations(transcriptionResults, confidence);
    }

    // Batch transcription result: a single JSON document with all recognized phrases
    public static List<Record> parseBatchTranscription(List<String> timings, List<String> translations, double confidence) throws Exception {
        // Only a single batch document is accepted. Phrase i is paired with translation i up to
        // the shorter list, so an empty translation list gives an empty result rather than null.
        // The tick fields are converted to Long for TranscriptionResult.
        if (timings == null || timings.size() != 1) {
            return null;
        }
        if (translations == null) {
            return null;
        }

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ResultTranscription resultTranscription = objectMapper.readValue(timings.get(0), ResultTranscription.class);

        List<TranscriptionResult> transcriptionResults = new ArrayList<>();
        for (int i = 0; i < Math.min(resultTranscription.recognizedPhrases.size(), translations.size()); i++) {
            RecognizedPhraseBatchApi recognizedPhrase = resultTranscription.recognizedPhrases.get(i);
            List<WordBatchApi> words = recognizedPhrase.nBest.get(0).words;
            List<Word> newWords = new ArrayList<>();
            for (WordBatchApi w : words) {
                newWords.add(new Word(Long.valueOf(w.durationInTicks.longValue()), Long.valueOf(w.offsetInTicks.longValue()), w.word));
            }
            transcriptionResults.add(new TranscriptionResult(recognizedPhrase.nBest.get(0).display, translations.get(i), newWords, Long.valueOf(recognizedPhrase.offsetInTicks.longValue()), Long.valueOf(recognizedPhrase.durationInTicks.longValue())));
        }
        return alignTranslations(transcriptionResults, confidence);
    }



    /**
     * Emits one Record per word, in order, whether or not the word was found. Matching runs on a
     * lower-cased copy, starting just past the previous match. A found word takes the display
     * text's original casing and, if the next character is anything other than a space, that
     * character too; for example, "world" in "Hello world." becomes "world.". The Word objects
     * passed in are modified in place.
     */
    private static List<Record> matchWordsToText(List<Word> words, String text, double confidence) {
        List<Record> records = new ArrayList<>();
        // I will just add words one by one and ignore text structure.
        // Also I will preserve case of original text as much as possible

        String normalizedString = text.toLowerCase();
        int currentIndex = 0;
        for (Word w : words) {
            String word = w.word;
            int idx = normalizedString.indexOf(word, currentIndex);
            if (idx >= 0) {
                String s = text.substring(idx, idx + word.length());
                if (!s.equals(normalizedString.substring(idx, idx + word.length()))) {
                    w.word = s;
                }
                if (idx + word.length() < text.length()) {
                    char nextChar = text.charAt(idx + word.length());
                    if (nextChar != ' ') {
                        w.word += nextChar;
                    }
                }
                currentIndex = idx + word.length();
            }
            records.add(new Record(w, confidence));
        }

        return records;
    }

    /**
     * Splits with a lookbehind, so each piece keeps its terminal punctuation and the following
     * space stays at the start of the next piece: "Hi. Bye!" gives "Hi." and " Bye!".
     */
    public static String[] splitSentences(String text) {
        final String regex = "[\\.\\?!]";
        String[] sentences;
        sentences = text.split(String.format("(?<=[\\.\\?!\u3002\uff01\uff1f])", regex));
        return sentences;
    }


    /**
     * Wraps only when the position is 1 and the text is longer than half of height; the space
     * nearer the middle is then chosen, the left one on a tie. Example: "one two three" (13 chars,
     * height 20) has its middle at 6 and spaces at 3 and 7, at distances 3 and 1, so the result is
     * "one two\nthree".
     */
    public static String wrapSubtitleText(String subtitlesText, int height, int subtitlesPosition) {
        int halfIndex = (int) (subtitlesText.length() / 2f);
        int firstSpaceIndex, lastSpaceIndex, dist1, dist2;
        String result = subtitlesText;
        BidiFormatter myBidiFormatter = new BidiFormatter.Builder().build();
        if (subtitlesText.length() > (int) (height / 2f) && subtitlesPosition == 1) {
            // Text wrapping
            firstSpaceIndex = subtitlesText.indexOf(" ", halfIndex);
            lastSpaceIndex = subtitlesText.lastIndexOf(" ", halfIndex);
            // Without a space on both sides of the middle, the text is returned as is, even if it
            // is right-to-left.
            if (firstSpaceIndex == -1 || lastSpaceIndex == -1) {
                return result;
            }
            dist1 = halfIndex - lastSpaceIndex;
            dist2 = firstSpaceIndex - halfIndex;
            int spaceIndex = dist1 > dist2 ? firstSpaceIndex : lastSpaceIndex;
            // Breaks only if the space lies before the last two characters. Right-to-left text
            // gets no newline here, only Unicode direction marks from BidiFormatter.
            if (spaceIndex < subtitlesText.length() - 2) {
                if (myBidiFormatter.isRtl(subtitlesText)) {
                    String str1 = subtitlesText.substring(0, spaceIndex);
                    String str2 = subtitlesText.substring(spaceIndex, subtitlesText.length());
                    result = str1 + str2;
                    result = myBidiFormatter.unicodeWrap(result, TextDirectionHeuristics.RTL);
                } else {
                    StringBuilder builder = new StringBuilder(subtitlesText);
                    result = builder.replace(spaceIndex, spaceIndex + 1, "\n").toString();
                }
            } else {
                if (myBidiFormatter.isRtl(subtitlesText)) {
                    result = myBidiFormatter.unicodeWrap(subtitlesText);
                }
            }
        } else {
            if (myBidiFormatter.isRtl(subtitlesText)) {
                result = myBidiFormatter.unicodeWrap(subtitlesText);
            }
        }
        return result;
    }


    /**
     * Each subtitle becomes an empty container Record that holds it as segment 0, with its times
     * scaled by 10000. Text size is scaled by height/1920, so a size of 60 on 1080-pixel video
     * becomes 33. Returns null when the reader returns null.
     */
    @SuppressWarnings("ConstantConditions")
    public static List<Record> loadSubtitlesFromUri(Context context, Uri uri, Resolution videoResolution) {
        List<Subtitle> subtitles = SubtitleReader.readSubtitles(context, uri);
        if (subtitles != null) {
            List<Record> records = new ArrayList<>();
            for (Subtitle s : subtitles) {
                Record phrase = new Record(s.text, Long.valueOf(s.timeIn * 10000L), Long.valueOf(s.timeOut * 10000L), 0.0);
                Record record = new Record("", (long) 0, (long) 0, 0.0);
                record.addSegment(phrase, 0);
                record.setTextSize((int) (videoResolution.height() / 1920.0 * record.getTextSize()));
                records.add(record);
            }
            return records;
        }
        return null;
    }
}
