/*
 * Reuses RecognitionGate to test whether a recent choice could start without any dialog.
 */
package org.evvora.autocaptions.recognition;

/**
 * For a recent choice: CONTINUE_PIPELINE when the gate would start it at once, START_OVER when it
 * must go through the access dialogs again.
 */
public final class SelectionResolver {
    public enum Outcome {
        CONTINUE_PIPELINE,
        START_OVER
    }

    private final RecognitionGate gate = new RecognitionGate();

    public Outcome resolve(RecognitionTarget key, RecognitionAccessState state, long videoDurationMinutes) {
        // No ad is treated as loaded, so START_PREMIUM_WITH_AD can never come back here. Any ad
        // unlock or ad gate leads to START_OVER.
        switch (gate.decide(key, state, videoDurationMinutes, false).getAction()) {
            case START_STANDARD:
            case START_PREMIUM:
                return Outcome.CONTINUE_PIPELINE;
            default:
                return Outcome.START_OVER;
        }
    }
}
