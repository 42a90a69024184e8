/*
 * Deletes an uploaded blob from the "translation_input" store on a new thread for each call, so
 * the caller never waits.
 */
package org.evvora.autocaptions.utils;

import app.captions.tasks.FirebaseBlob;

/**
 * Deletes a translation request's uploaded input once the task is over. The deletion runs in the
 * background; an empty id (nothing was uploaded) is skipped.
 */
public final class UploadCleaner {
    private UploadCleaner() {
    }

    public static void cleanup(String uploadId) {
        if (uploadId == null || uploadId.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                new FirebaseBlob("translation_input", uploadId).delete();
            } catch (Exception e) {
                // Failures are not rethrown; the exception text goes to the error tracker.
                PosthogTracker.trackError("UploadCleaner", "cleanup", e.toString());
            }
        }).start();
    }
}
