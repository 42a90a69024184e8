/*
 * Holds only a nested enum of four action constants, with no other members or logic.
 */
package org.evvora.autocaptions.recognition;

public final class StandardRecognitionPolicy {
    public enum StandardRecognitionAction {
        CONTINUE_PIPELINE,
        OPEN_STANDARD_PURCHASES,
        SHOW_AD_OR_SUBSCRIPTION_DIALOG,
        SHOW_AD_COOLDOWN
    }
}
