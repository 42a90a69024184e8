/*
 * Only a container: FreeVideoStatus holds one backend answer as immutable fields, and failed()
 * gives the answer used when there is none.
 */
package org.evvora.autocaptions.recognition;

/**
 * Free-video access as RecognitionFreeVideoClient reads it from the backend.
 */
public final class RecognitionAccessRepository {

    public static final class FreeVideoStatus {
        /**
         * False in failed(); RecognitionAccessState reads it as free access being unavailable.
         */
        public final boolean loaded;
        public final int premiumFreeVideosCount;
        /**
         * Longest video, in minutes, that a free premium run accepts.
         */
        public final long premiumFreeVideoMaxDurationMinutes;
        /**
         * Longest video, in minutes, that the premium ad unlock accepts; RecognitionAccessState
         * compares with <=.
         */
        public final long eligibleAdVideoMaxDurationMinutes;
        public final FreeVideoUnlockState premiumUnlock;
        public final FreeVideoUnlockState standardUnlock;

        public FreeVideoStatus(boolean loaded, int premiumFreeVideosCount, long premiumFreeVideoMaxDurationMinutes,
                               long eligibleAdVideoMaxDurationMinutes, FreeVideoUnlockState premiumUnlock,
                               FreeVideoUnlockState standardUnlock) {
            this.loaded = loaded;
            this.premiumFreeVideosCount = premiumFreeVideosCount;
            this.premiumFreeVideoMaxDurationMinutes = premiumFreeVideoMaxDurationMinutes;
            this.eligibleAdVideoMaxDurationMinutes = eligibleAdVideoMaxDurationMinutes;
            this.premiumUnlock = premiumUnlock;
            this.standardUnlock = standardUnlock;
        }

        /** The backend could not be asked: nothing is free. */
        public static FreeVideoStatus failed() {
            // Zero counts and limits plus unavailable unlocks, so the ad unlock checks in
            // RecognitionAccessState return false.
            return new FreeVideoStatus(false, 0, 0L, 0L, FreeVideoUnlockState.defaultState(), FreeVideoUnlockState.defaultState());
        }
    }
}
