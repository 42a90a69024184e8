/*
 * Jackson model holding the "sentence" string of one result entry; it stays null when the key is
 * absent.
 */
package org.evvora.autocaptions.utils.jsonModels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One translated sentence of a translation result.
 */
public class ResultTranslation {
    @JsonProperty("sentence")
    private String sentence;

    public String getSentence() {
        return sentence;
    }
}
