/*
 * An immutable value pair; instances never change after construction.
 */
package org.evvora.autocaptions.recognition;

/**
 * Rewarded-ad unlock of one tier as the backend reports it: available now, or the wait left.
 */
public final class FreeVideoUnlockState {
    /**
     * True when the ad can unlock the tier now.
     */
    public final boolean available;
    /**
     * Wait left in milliseconds; also 0 when nothing is known.
     */
    public final long remainingMillis;

    public FreeVideoUnlockState(boolean available, long remainingMillis) {
        this.available = available;
        this.remainingMillis = remainingMillis;
    }

    /** No unlock reported: not available, no known wait. */
    public static FreeVideoUnlockState defaultState() {
        return new FreeVideoUnlockState(false, 0L);
    }
}
