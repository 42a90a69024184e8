/*
 * Immutable description of one recognition step: a key, a message, a priority and the action that
 * handlePremiumStep dispatches on.
 */
package org.evvora.autocaptions.recognition;

public final class RecognitionStep {
    public enum RecognitionStepAction {
        CONTINUE_PIPELINE,
        SHOW_AD_OR_CREDITS_DIALOG,
        SHOW_AD_COOLDOWN,
        OPEN_PREMIUM_PURCHASES
        ;
    }

    private final String key;
    private final String message;
    private final int priority;
    private final RecognitionStepAction action;

    public RecognitionStep(String key, String message, int priority, RecognitionStepAction action) {
        this.key = key;
        this.message = message;
        this.priority = priority;
        this.action = action;
    }

    public RecognitionStepAction getAction() {
        return action;
    }

    public int getPriority() {
        return priority;
    }

    public String getMessage() {
        return message;
    }

    public String getKey() {
        return key;
    }

    public boolean hasMessage() {
        // A whitespace-only message counts as no message; the message must be non-null, because it
        // is trimmed without a null check.
        return !message.trim().isEmpty();
    }
}
