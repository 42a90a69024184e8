/*
 * Maps a choice, the loaded access state, the video length and whether a premium ad is loaded to
 * exactly one RecognitionDecision. The checks run in a fixed order and the first one that passes
 * wins. SelectionResolver calls the same method with no ad loaded, to ask whether a choice would
 * start at once.
 */
package org.evvora.autocaptions.recognition;

/**
 * Decides how a choice may start. Standard (Whisper model) runs need the "pro" subscription, or a
 * rewarded ad for videos of at most 5 minutes. Premium runs use, in this order, unlimited credits,
 * a free video from the backend (video within its length), the credit balance (minutes), or a
 * loaded rewarded ad when the backend allows an ad unlock.
 */
public final class RecognitionGate {
    /**
     * Holds no state of its own. The result depends only on the arguments and on what the state
     * object reports.
     */
    public RecognitionDecision decide(RecognitionTarget target, RecognitionAccessState state,
                                      long videoDurationMinutes, boolean premiumAdReady) {
        if (target.isStandard()) {
            if (state.isStandardSubscribed()) {
                return decision(RecognitionDecision.Action.START_STANDARD, RecognitionUnlockType.NONE);
            }
            // The 5-minute limit is inclusive. A 5-minute video may take the ad gate, while a
            // 6-minute one goes to the subscription screen even when an ad is available.
            if (state.isStandardAdAvailable() && videoDurationMinutes <= 5L) {
                return decision(RecognitionDecision.Action.SHOW_STANDARD_AD_GATE, RecognitionUnlockType.NONE);
            }
            return decision(RecognitionDecision.Action.SHOW_STANDARD_SUBSCRIPTION_REQUIRED, RecognitionUnlockType.NONE);
        }
        if (state.hasUnlimitedCredits()) {
            return decision(RecognitionDecision.Action.START_PREMIUM, RecognitionUnlockType.NONE);
        }
        // Both conditions must hold: a free video must remain and the length must be within the
        // backend's maximum. For example, a 12-minute video with a 10-minute maximum falls through
        // to the balance check, even with free videos left.
        if (state.getPremiumFreeVideosCount() > 0
                && videoDurationMinutes <= state.getPremiumFreeVideoMaxDurationMinutes()) {
            return decision(RecognitionDecision.Action.START_PREMIUM, RecognitionUnlockType.PREMIUM_FREE_VIDEO);
        }
        // Credits are counted in minutes and the comparison is inclusive. For example, a balance
        // of 7 covers a 7-minute video but not an 8-minute one.
        if (state.getCreditsBalance() >= videoDurationMinutes) {
            return decision(RecognitionDecision.Action.START_PREMIUM, RecognitionUnlockType.NONE);
        }
        // The ad path comes last, so a user whose credits or free video already cover the run is
        // never sent through an ad. It needs both a loaded ad and the state's own permission for
        // this length.
        if (premiumAdReady && state.canUnlockPremiumWithAd(videoDurationMinutes)) {
            return decision(RecognitionDecision.Action.START_PREMIUM_WITH_AD, RecognitionUnlockType.PREMIUM_REWARDED_AD);
        }
        return decision(RecognitionDecision.Action.SHOW_PREMIUM_ACCESS_REQUIRED, RecognitionUnlockType.NONE);
    }

    private static RecognitionDecision decision(RecognitionDecision.Action action, RecognitionUnlockType unlockType) {
        return new RecognitionDecision(action, unlockType);
    }
}
