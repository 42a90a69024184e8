/*
 * Bundles the two sources that RecognitionLoader reads: the backend free-video client and the
 * local credit store. Both are package-private fields, so only this package builds or reads a
 * request.
 */
package org.evvora.autocaptions.recognition;

import org.evvora.autocaptions.utils.CreditStore;

/**
 * Where the access state is read from: the backend's free videos and the local credit store.
 */
public final class RecognitionRequest {
    final RecognitionFreeVideoClient freeVideos;
    final CreditStore credits;

    RecognitionRequest(RecognitionFreeVideoClient freeVideos, CreditStore credits) {
        this.freeVideos = freeVideos;
        this.credits = credits;
    }
}
