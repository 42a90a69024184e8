/*
 * Immutable holder for one transcript segment: its id, text and words, plus a boxed offset and
 * duration that may be null.
 */
package org.evvora.autocaptions.utils;

import java.util.List;

import org.evvora.autocaptions.utils.jsonModels.Word;

public class TranscriptSegment {
    private List<Word> words;
    private String text;
    private String id;
    private Long offset;
    private Long duration;

    /**
     * The argument order puts duration before offset.
     */
    public TranscriptSegment(String id, String text, List<Word> words, Long duration, Long offset) {
        this.id = id;
        this.text = text;
        this.words = words;
        this.duration = duration;
        this.offset = offset;
    }

    public Long getOffset() {
        return offset;
    }

    public Long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<Word> getWords() {
        return words;
    }
}
