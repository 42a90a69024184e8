/*
 * Immutable holder for recognition availability, subscription and ad-required flags plus a free
 * count, all read through getters.
 */
package org.evvora.autocaptions.recognition;

public final class RecognitionOptions {

    private final boolean available;

    private final boolean subscribed;

    private final int freeCount;

    private final boolean adRequired;

    public RecognitionOptions(
            boolean available,
            boolean subscribed,
            int freeCount,
            boolean adRequired
    ) {
        this.available = available;
        this.subscribed = subscribed;
        // Negative counts are clamped to 0, so getFreeCount never returns a value below zero.
        this.freeCount = Math.max(0, freeCount);
        this.adRequired = adRequired;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isAdRequired() {
        return adRequired;
    }
}
