/*
 * Picks a RecognitionRoute from the source string, the list of model names, and whether a target
 * and a premium language exist.
 */
package org.evvora.autocaptions.recognition;

import java.util.List;

import org.evvora.autocaptions.utils.CaptionUtils;

public class RecognitionRouter {
    /**
     * A source that names one of the Whisper models (base, medium, large) runs the standard route
     * and needs the spoken language as the premium language; any other source language runs the
     * premium route. Both online modes (1, and 5 for the VCL list) route alike. A blank or
     * undefined source, or a model without its language, is unsupported.
     */
    public RecognitionRoute selectRoute(boolean hasTarget, boolean hasPremium, int mode, String source, List models) {
        // Checked first, so a null source never reaches the model lookup. A source equal to
        // CaptionUtils.undefinedValue gives UNSUPPORTED even when a target is set.
        if (source == null || source.trim().isEmpty() || source.equals(CaptionUtils.undefinedValue)) {
            return RecognitionRoute.UNSUPPORTED;
        }
        // The match uses equals, so it is exact, case included. A null model list sends every
        // source down the premium route.
        if (models != null && models.contains(source)) {
            if (!hasPremium) {
                return RecognitionRoute.UNSUPPORTED;
            }
            // The target flag only chooses between recognition and translation within the route
            // already picked.
            return hasTarget ? RecognitionRoute.STANDARD_TRANSLATION : RecognitionRoute.STANDARD_RECOGNITION;
        }
        return hasTarget ? RecognitionRoute.PREMIUM_TRANSLATION : RecognitionRoute.PREMIUM_RECOGNITION;
    }
}
