/*
 * Top-level mapping for a transcription result document. It holds source and timestamp strings,
 * the total length as duration text and as durationInTicks, and two lists. durationInTicks is a
 * Long here, while phrases and words keep their ticks as Float. combinedRecognizedPhrases holds
 * CombinedRecognizedPhrase objects. recognizedPhrases holds RecognizedPhraseBatchApi objects,
 * which nest NBest candidates, which in turn nest WordBatchApi words, so Jackson reads the whole
 * tree in one pass. Fields are public, and the with-methods assign one field and return this.
 */
package org.evvora.autocaptions.batchapiresulttranscription;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Output omits null fields and writes the others in the listed order. Either list, when empty, is
 * still written as an empty array.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "source",
    "timestamp",
    "durationInTicks",
    "duration",
    "combinedRecognizedPhrases",
    "recognizedPhrases"
})
public class ResultTranscription {

    @JsonProperty("source")
    public String source;
    @JsonProperty("timestamp")
    public String timestamp;
    @JsonProperty("durationInTicks")
    public Long durationInTicks;
    @JsonProperty("duration")
    public String duration;
    @JsonProperty("combinedRecognizedPhrases")
    public List<CombinedRecognizedPhrase> combinedRecognizedPhrases = new ArrayList<CombinedRecognizedPhrase>();
    @JsonProperty("recognizedPhrases")
    public List<RecognizedPhraseBatchApi> recognizedPhrases = new ArrayList<RecognizedPhraseBatchApi>();

    public ResultTranscription() {
    }

    public ResultTranscription(String source, String timestamp, Long durationInTicks, String duration,
            List<CombinedRecognizedPhrase> combinedRecognizedPhrases,
            List<RecognizedPhraseBatchApi> recognizedPhrases) {
        super();
        this.source = source;
        this.timestamp = timestamp;
        this.durationInTicks = durationInTicks;
        this.duration = duration;
        this.combinedRecognizedPhrases = combinedRecognizedPhrases;
        this.recognizedPhrases = recognizedPhrases;
    }

    public ResultTranscription withCombinedRecognizedPhrases(List<CombinedRecognizedPhrase> combinedRecognizedPhrases) {
        this.combinedRecognizedPhrases = combinedRecognizedPhrases;
        return this;
    }

    public ResultTranscription withDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public ResultTranscription withDurationInTicks(Long durationInTicks) {
        this.durationInTicks = durationInTicks;
        return this;
    }

    public ResultTranscription withRecognizedPhrases(List<RecognizedPhraseBatchApi> recognizedPhrases) {
        this.recognizedPhrases = recognizedPhrases;
        return this;
    }

    public ResultTranscription withSource(String source) {
        this.source = source;
        return this;
    }

    public ResultTranscription withTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

}
