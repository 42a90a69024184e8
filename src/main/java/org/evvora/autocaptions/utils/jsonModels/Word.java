/*
 * Jackson model of one word; unknown fields are skipped and missing numbers stay null.
 */
package org.evvora.autocaptions.utils.jsonModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One recognized word of an Azure "detailed" result. Offset and duration count 1E-7 s ticks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Word {
    @JsonProperty("Word")
    public String word;
    @JsonProperty("Offset")
    public Long offset;
    @JsonProperty("Duration")
    public Long duration;

    /**
     * Jackson needs this no-argument constructor to build the object.
     */
    public Word() {
    }

    /**
     * Arguments come as duration, offset, word, not in field order.
     */
    public Word(Long duration, Long offset, String word) {
        this.duration = duration;
        this.offset = offset;
        this.word = word;
    }
}
