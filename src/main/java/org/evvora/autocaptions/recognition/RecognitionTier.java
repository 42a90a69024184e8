/*
 * The two levels of a recognition run: standard or premium.
 */
package org.evvora.autocaptions.recognition;

public enum RecognitionTier {
    STANDARD,
    PREMIUM
}
