/*
 * Callback interface for reporting progress as a percentage and then signalling completion.
 */
package org.evvora.autocaptions.utils;

public interface ProgressListener {
    void onProgress(int percent);
    void onFinished();
}
