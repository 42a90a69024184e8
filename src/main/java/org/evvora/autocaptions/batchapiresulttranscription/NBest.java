/*
 * Maps one candidate reading of a recognized phrase: a confidence score, a speaker number, four
 * text forms and a list of WordBatchApi words with timing. Jackson binds each public field by its
 * JsonProperty name. Each with-method assigns one field and returns this for chaining.
 */
package org.evvora.autocaptions.batchapiresulttranscription;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Null fields are skipped on output. An empty words list is still written as an empty array,
 * because only null values are excluded.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "confidence",
    "speaker",
    "lexical",
    "itn",
    "maskedITN",
    "display",
    "words"
})

public class NBest {

    @JsonProperty("confidence")
    public Float confidence;
    @JsonProperty("speaker")
    public Integer speaker;
    @JsonProperty("lexical")
    public String lexical;
    @JsonProperty("itn")
    public String itn;
    @JsonProperty("maskedITN")
    public String maskedITN;
    @JsonProperty("display")
    public String display;
    @JsonProperty("words")
    public List<WordBatchApi> words = new ArrayList<WordBatchApi>();

    public NBest() {
    }

    public NBest(Float confidence, Integer speaker, String lexical, String itn, String maskedITN, String display,
            List<WordBatchApi> words) {
        super();
        this.confidence = confidence;
        this.speaker = speaker;
        this.lexical = lexical;
        this.itn = itn;
        this.maskedITN = maskedITN;
        this.display = display;
        this.words = words;
    }

    public NBest withConfidence(Float confidence) {
        this.confidence = confidence;
        return this;
    }

    public NBest withDisplay(String display) {
        this.display = display;
        return this;
    }

    public NBest withItn(String itn) {
        this.itn = itn;
        return this;
    }

    public NBest withLexical(String lexical) {
        this.lexical = lexical;
        return this;
    }

    public NBest withMaskedITN(String maskedITN) {
        this.maskedITN = maskedITN;
        return this;
    }

    public NBest withSpeaker(Integer speaker) {
        this.speaker = speaker;
        return this;
    }

    public NBest withWords(List<WordBatchApi> words) {
        this.words = words;
        return this;
    }

}
