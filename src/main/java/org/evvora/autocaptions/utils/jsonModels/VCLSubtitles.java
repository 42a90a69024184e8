/*
 * Jackson model of a recognition result, holding the Result words and the whole text.
 */
package org.evvora.autocaptions.utils.jsonModels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A recognition result as a word list with the full text: {"result":[...], "text":"..."}.
 */
public class VCLSubtitles {
    /**
     * Starts empty, so a missing "result" key gives no words; text stays null.
     */
    @JsonProperty("result")
    private List<Result> result = new ArrayList<>();
    @JsonProperty("text")
    private String text;

    public List<Result> getResult() {
        return result;
    }

    public String getText() {
        return text;
    }
}
