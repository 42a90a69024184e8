/*
 * Maps one timed word inside an NBest candidate. It holds the word text, its start and length both
 * as text (offset, duration) and as float tick counts, and a confidence score. Jackson binds the
 * public fields by JsonProperty name. The constructor fills all six fields at once, and each
 * with-method sets one field and returns this for chaining.
 */
package org.evvora.autocaptions.batchapiresulttranscription;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Fields holding null are dropped from serialized output, and the remaining keys appear in the
 * listed order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "word",
    "offset",
    "duration",
    "offsetInTicks",
    "durationInTicks",
    "confidence"
})
public class WordBatchApi {

    @JsonProperty("word")
    public String word;
    @JsonProperty("offset")
    public String offset;
    @JsonProperty("duration")
    public String duration;
    @JsonProperty("offsetInTicks")
    public Float offsetInTicks;
    @JsonProperty("durationInTicks")
    public Float durationInTicks;
    @JsonProperty("confidence")
    public Float confidence;

    // Leaves every field null. Jackson builds instances this way before assigning the properties
    // found in the JSON, so any missing key stays null.
    public WordBatchApi() {
    }

    public WordBatchApi(String word, String offset, String duration, Float offsetInTicks, Float durationInTicks, Float confidence) {
        super();
        this.word = word;
        this.offset = offset;
        this.duration = duration;
        this.offsetInTicks = offsetInTicks;
        this.durationInTicks = durationInTicks;
        this.confidence = confidence;
    }

    public WordBatchApi withConfidence(Float confidence) {
        this.confidence = confidence;
        return this;
    }

    public WordBatchApi withDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public WordBatchApi withDurationInTicks(Float durationInTicks) {
        this.durationInTicks = durationInTicks;
        return this;
    }

    public WordBatchApi withOffset(String offset) {
        this.offset = offset;
        return this;
    }

    public WordBatchApi withOffsetInTicks(Float offsetInTicks) {
        this.offsetInTicks = offsetInTicks;
        return this;
    }

    public WordBatchApi withWord(String word) {
        this.word = word;
        return this;
    }

}
