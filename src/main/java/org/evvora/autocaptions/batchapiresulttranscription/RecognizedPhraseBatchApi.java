/*
 * Maps one recognized phrase of a transcription result to public fields. It holds a recognition
 * status, a channel, a start and a length in two forms, and the nBest list of candidate readings.
 * Offset and duration are kept as text, and offsetInTicks and durationInTicks as floats. Jackson
 * binds the fields by their JsonProperty names. Each with-method sets one field and returns the
 * same object, so a phrase can be built in one chained expression.
 */
package org.evvora.autocaptions.batchapiresulttranscription;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Null fields are omitted when serializing, and the rest follow the listed order. An empty nBest
 * list is still emitted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "recognitionStatus",
        "channel",
        "offset",
        "duration",
        "offsetInTicks",
        "durationInTicks",
        "nBest"
})
public class RecognizedPhraseBatchApi {

    @JsonProperty("recognitionStatus")
    public String recognitionStatus;
    @JsonProperty("channel")
    public Integer channel;
    @JsonProperty("offset")
    public String offset;
    @JsonProperty("duration")
    public String duration;
    @JsonProperty("offsetInTicks")
    public Float offsetInTicks;
    @JsonProperty("durationInTicks")
    public Float durationInTicks;
    @JsonProperty("nBest")
    public List<NBest> nBest = new ArrayList<NBest>();

    public RecognizedPhraseBatchApi() {
    }

    public RecognizedPhraseBatchApi(String recognitionStatus, Integer channel, String offset, String duration,
            Float offsetInTicks, Float durationInTicks, List<NBest> nBest) {
        super();
        this.recognitionStatus = recognitionStatus;
        this.channel = channel;
        this.offset = offset;
        this.duration = duration;
        this.offsetInTicks = offsetInTicks;
        this.durationInTicks = durationInTicks;
        this.nBest = nBest;
    }


    public RecognizedPhraseBatchApi withChannel(Integer channel) {
        this.channel = channel;
        return this;
    }

    public RecognizedPhraseBatchApi withDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public RecognizedPhraseBatchApi withDurationInTicks(Float durationInTicks) {
        this.durationInTicks = durationInTicks;
        return this;
    }

    public RecognizedPhraseBatchApi withNBest(List<NBest> nBest) {
        this.nBest = nBest;
        return this;
    }

    public RecognizedPhraseBatchApi withOffset(String offset) {
        this.offset = offset;
        return this;
    }

    public RecognizedPhraseBatchApi withOffsetInTicks(Float offsetInTicks) {
        this.offsetInTicks = offsetInTicks;
        return this;
    }

    public RecognizedPhraseBatchApi withRecognitionStatus(String recognitionStatus) {
        this.recognitionStatus = recognitionStatus;
        return this;
    }

}
