/*
 * Jackson model of the outer translation object, holding the ResultTranslation entries in their
 * JSON order.
 */
package org.evvora.autocaptions.utils.jsonModels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A translation result: {"result":[{"sentence":"..."}, ...]}.
 */
public class TranslationResult {
    /**
     * Empty by default, so a missing "result" key gives no sentences.
     */
    @JsonProperty("result")
    private List<ResultTranslation> result = new ArrayList<>();

    public List<ResultTranslation> getResult() {
        return result;
    }
}
