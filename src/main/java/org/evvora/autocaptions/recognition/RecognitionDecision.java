/*
 * Immutable pair returned by RecognitionGate: callers branch on the action and pass the unlock
 * type on when a premium run starts.
 */
package org.evvora.autocaptions.recognition;

/**
 * What the gate lets happen with a choice, and for a premium start what unlocks it.
 */
public final class RecognitionDecision {
    public enum Action {
        START_STANDARD,
        START_PREMIUM,
        START_PREMIUM_WITH_AD,
        SHOW_STANDARD_AD_GATE,
        SHOW_STANDARD_SUBSCRIPTION_REQUIRED,
        SHOW_PREMIUM_ACCESS_REQUIRED
    }

    private final Action action;
    /**
     * This stays NONE unless a premium start is paid for by a free video or a rewarded ad.
     */
    private final RecognitionUnlockType unlockType;

    RecognitionDecision(Action action, RecognitionUnlockType unlockType) {
        this.action = action;
        this.unlockType = unlockType;
    }

    public Action getAction() {
        return action;
    }

    public RecognitionUnlockType getUnlockType() {
        return unlockType;
    }
}
