/*
 * The route values that RecognitionRouter picks for a recognition run.
 */
package org.evvora.autocaptions.recognition;

/**
 * The recognition run RecognitionService starts: premium (premium_asr_tasks) or standard (a Whisper
 * model on cpu_asr_tasks), with or without translation.
 */
public enum RecognitionRoute {
    PREMIUM_RECOGNITION,
    STANDARD_RECOGNITION,
    PREMIUM_TRANSLATION,
    STANDARD_TRANSLATION,
    /**
     * Returned for a blank or undefined source, or for a model source without a premium language.
     */
    UNSUPPORTED
}
