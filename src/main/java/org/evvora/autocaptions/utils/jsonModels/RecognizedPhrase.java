/*
 * Jackson model for one phrase. Unknown fields are skipped, and a missing Offset or Duration stays
 * null. An Offset of 15000000 ticks is 1.5 s.
 */
package org.evvora.autocaptions.utils.jsonModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One phrase of an Azure speech "detailed" result: display text, offset and duration in 1E-7 s
 * ticks, and the alternatives in NBest, each with its words.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecognizedPhrase {
    @JsonProperty("DisplayText")
    public String displayText;
    @JsonProperty("Offset")
    public Long offset;
    @JsonProperty("Duration")
    public Long duration;
    /**
     * Starts empty, so a result without NBest gives an empty list; an explicit JSON null still
     * replaces it.
     */
    @JsonProperty("NBest")
    public List<NBest> nBest = new ArrayList<>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NBest {
        @JsonProperty("Display")
        public String display;
        @JsonProperty("Words")
        public List<Word> words = new ArrayList<>();
    }
}
