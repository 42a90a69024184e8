package org.evvora.autocaptions.utils;

/**
 * Receives progress as a fraction 0..1, and a call when the work has completed.
 */
public interface ProgressListener2 {
    void onProgress(float progress);
    void onComplete();
}
