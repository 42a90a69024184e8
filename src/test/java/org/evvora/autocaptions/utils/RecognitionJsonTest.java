/*
 * Checks the two recognition JSON formats that CaptionUtils2 turns into word records: Azure's
 * detailed phrases, and a result array of timed words. Both add the given delay in seconds to
 * every start and end.
 */
package org.evvora.autocaptions.utils;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognitionJsonTest {
    @Test
    public void azureDetailedPhraseGivesTimedWordsWithDisplayPunctuation() throws Exception {
        String phrase = "{\"Id\":\"a\",\"RecognitionStatus\":\"Success\",\"Offset\":10000000,\"Duration\":20000000,"
                + "\"DisplayText\":\"Hello, world.\",\"NBest\":[{\"Confidence\":0.9,\"Lexical\":\"hello world\","
                + "\"Display\":\"Hello, world.\",\"Words\":[{\"Word\":\"hello\",\"Offset\":10000000,\"Duration\":5000000},"
                + "{\"Word\":\"world\",\"Offset\":16000000,\"Duration\":4000000}]}]}";
        // Azure times are in 100 ns ticks, that is 10,000,000 per second. "hello" at offset 1.0 s
        // plus the 0.5 delay starts at 1.5 and ends 0.5 s later, at 2.0. "world" at 1.6 s plus 0.5
        // runs from 2.1 to 2.5. The text comes from the Display form, so the punctuation is kept.
        List<Record> words = CaptionUtils2.parseRecognizedPhrases(Collections.singletonList(phrase), 0.5);
        assertEquals(2, words.size());
        assertEquals("Hello,", words.get(0).getText());
        assertEquals(1.5, words.get(0).getStart(), 1e-9);
        assertEquals(2.0, words.get(0).getEnd(), 1e-9);
        assertEquals("world.", words.get(1).getText());
        assertEquals(2.1, words.get(1).getStart(), 1e-9);
        assertEquals(2.5, words.get(1).getEnd(), 1e-9);
    }

    @Test
    public void resultWordListGivesOneRecordPerWordShiftedByTheDelay() throws Exception {
        String json = "{\"result\":[{\"conf\":1.0,\"start\":0.5,\"end\":0.9,\"word\":\"hi\"},"
                + "{\"conf\":0.8,\"start\":1.0,\"end\":1.4,\"word\":\"there\"}],\"text\":\"hi there\"}";
        // The times are already in seconds, so "there" at 1.0–1.4 with a 1.0 delay becomes
        // 2.0–2.4.
        List<Record> words = CaptionUtils2.parseResultArray(json, 1.0);
        assertEquals(2, words.size());
        assertEquals("there", words.get(1).getText());
        assertEquals(2.0, words.get(1).getStart(), 1e-9);
        assertEquals(2.4, words.get(1).getEnd(), 1e-9);
    }
}
