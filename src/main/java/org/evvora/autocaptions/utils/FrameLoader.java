/*
 * Passes transcoder callbacks to TranscodeActivity. Start, error and completion go straight to the
 * screen's field and methods. Progress is mapped into the share of the bar left after the start
 * percent and posted to the UI thread as an IndexedClipRunnable holding this loader and that
 * value.
 */
package org.evvora.autocaptions.utils;

import org.evvora.autocaptions.TranscodeActivity;

/**
 * Progress of one transcoder run of TranscodeActivity: marks the run active when it starts, shows
 * its progress on the screen's progress bar from the start percent (setPercent) up to 100, and
 * hands completion and errors to the screen. After cancel() it reports nothing more.
 */
public class FrameLoader implements ProgressListener2 {
    private final TranscodeActivity activity;
    /**
     * Volatile, so a cancel made on one thread is seen by callbacks running on another.
     */
    private volatile boolean cancelled = false;
    private int percent = 0;

    public FrameLoader(TranscodeActivity activity) {
        this.activity = activity;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void cancel() {
        cancelled = true;
    }

    public void onMediaStart() {
        if (!cancelled) activity.transcodeActive = true;
    }

    /**
     * progress runs from 0 to 1: with a start percent of 20, 0.5 shows 60.
     */
    public void onMediaProgress(float progress) {
        // Math.round keeps the value an int; a progress of 1 always gives 100, whatever the start
        // percent is.
        if (!cancelled) activity.runOnUiThread(new IndexedClipRunnable(this, percent + Math.round(progress * (100 - percent))));
    }

    public void onError(Exception error) {
        if (!cancelled) activity.onTranscodeError(error);
    }

    @Override
    public void onProgress(float progress) {
        onMediaProgress(progress);
    }

    @Override
    public void onComplete() {
        if (!cancelled) activity.onMediaDone();
    }

    public static void handleIndex(FrameLoader owner, int index) {
        // Sets the progress bar view directly, so it must be called on the UI thread.
        owner.activity.progressBar.setProgress(index);
    }
}
