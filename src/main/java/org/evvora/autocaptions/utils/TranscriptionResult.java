/*
 * Value holder for one transcription: its text, language, word list and start and end offsets. All
 * are set once in the constructor and only read through getters. The offsets are boxed Long and
 * may be null, and getWords returns the list that was passed in.
 */
package org.evvora.autocaptions.utils;

import java.util.List;

import org.evvora.autocaptions.utils.jsonModels.Word;

public class TranscriptionResult {
    private String text;
    private String language;
    private List<Word> words;
    private Long startOffset;
    private Long endOffset;

    public TranscriptionResult(String text, String language, List<Word> words, Long startOffset, Long endOffset) {
        this.text = text;
        this.language = language;
        this.words = words;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public Long getEndOffset() {
        return endOffset;
    }

    public Long getStartOffset() {
        return startOffset;
    }

    public String getText() {
        return text;
    }

    public String getLanguage() {
        return language;
    }

    public List<Word> getWords() {
        return words;
    }

}
