/*
 * Jackson model of one recognized word. Boxed values stay null when a key is missing, and without
 * ignoreUnknown, extra keys are left to the mapper's setting.
 */
package org.evvora.autocaptions.utils.jsonModels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One word of a {"result":[...]} word list: confidence, start and end in seconds, and the word.
 */
public class Result {
    @JsonProperty("conf")
    private Double conf;
    @JsonProperty("start")
    private Double start;
    /**
     * The JSON key "end" is read into stop, which getStop returns.
     */
    @JsonProperty("end")
    private Double stop;
    @JsonProperty("word")
    private String word;

    public Double getConf() {
        return conf;
    }

    public Double getStart() {
        return start;
    }

    public Double getStop() {
        return stop;
    }

    public String getWord() {
        return word;
    }
}
