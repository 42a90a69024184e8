/*
 * A thin front for RecognitionSelectionActionController. A tapped language becomes a premium
 * RecognitionTarget key, and every start is handed to the controller's continueRecognition.
 */
package org.evvora.autocaptions.recognition;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Turns a tapped language into a recognition choice and hands it to the controller, whose gate,
 * dialogs and ad flow take it from there.
 */
public final class RecognitionPipeline {
    /**
     * The only collaborator. It is set once and shared by every start.
     */
    private final RecognitionSelectionActionController controller;

    public RecognitionPipeline(AppCompatActivity activity, RecognitionSelectionActionController controller) {
        this.controller = controller;
    }

    /** A language of the list is a premium choice. */
    public void startLanguageRecognition(LanguageOption language, RecognitionAccessState state,
                                         long videoDurationMinutes, boolean accessGranted) {
        // The language's tag becomes the premium target, so a tapped list language always takes
        // the premium path.
        startRecognition(language, state, videoDurationMinutes, accessGranted,
                RecognitionTarget.ofPremium(language.getTag()));
    }

    public void startRecognition(LanguageOption language, RecognitionAccessState state,
                                 long videoDurationMinutes, boolean accessGranted, RecognitionTarget key) {
        // Language taps and other targets both end in this one call, which hands over only the
        // key.
        controller.continueRecognition(key);
    }

    /**
     * Nothing is held back here: a choice waiting for an ad or a purchase is kept by the
     * controller, which reads the new state itself.
     */
    public void restart(RecognitionAccessState state, boolean accessGranted) {
    }
}
