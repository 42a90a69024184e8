/*
 * Combines the backend free-video status with the local balance and subscription flag into
 * read-only queries. Every free-video answer is read straight from the status object, so status
 * must not be null.
 */
package org.evvora.autocaptions.recognition;

/**
 * What the user may start with: the backend's free-video status, the credit balance (minutes) and
 * the standard ("pro") subscription.
 */
public final class RecognitionAccessState {
    private final RecognitionAccessRepository.FreeVideoStatus status;
    /**
     * Premium minutes left; stored as given, with no check for negatives.
     */
    private final int creditsBalance;
    private final boolean standardSubscribed;

    public RecognitionAccessState(RecognitionAccessRepository.FreeVideoStatus status, int creditsBalance,
                                  boolean standardSubscribed) {
        this.status = status;
        this.creditsBalance = creditsBalance;
        this.standardSubscribed = standardSubscribed;
    }

    /** False when the backend could not be asked about free videos and ad unlocks. */
    public boolean isFreeAccessAvailable() {
        return status.loaded;
    }

    /** No product of the app's billing grants unlimited premium minutes. */
    public boolean hasUnlimitedCredits() {
        return false;
    }

    public int getCreditsBalance() {
        return creditsBalance;
    }

    public boolean isStandardSubscribed() {
        return standardSubscribed;
    }

    public int getPremiumFreeVideosCount() {
        return status.premiumFreeVideosCount;
    }

    public long getPremiumFreeVideoMaxDurationMinutes() {
        return status.premiumFreeVideoMaxDurationMinutes;
    }

    /** The premium ad unlock is out of its cool-down and the video is short enough for it. */
    public boolean canUnlockPremiumWithAd(long videoDurationMinutes) {
        // Both must hold. Example: with a 10-minute limit and the unlock available, a 10-minute
        // video passes and an 11-minute one does not. After failed(), the limit is 0 and the
        // unlock is unavailable, so the result is false.
        return status.premiumUnlock.available
                && videoDurationMinutes <= status.eligibleAdVideoMaxDurationMinutes;
    }

    /**
     * No duration limit applies to the standard unlock here.
     */
    public boolean isStandardAdAvailable() {
        return status.standardUnlock.available;
    }
}
