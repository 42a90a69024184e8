/*
 * Accepts only the exact lowercase names base, medium and large. Null or any other string gives
 * false.
 */
package org.evvora.autocaptions.recognition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class WhisperModels {
    private static final Set<String> VALID_MODELS = new HashSet<>(Arrays.asList("base", "medium", "large"));

    public static boolean isValidModel(String model) {
        return VALID_MODELS.contains(model);
    }
}
