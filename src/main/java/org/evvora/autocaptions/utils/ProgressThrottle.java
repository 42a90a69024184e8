package org.evvora.autocaptions.utils;

/**
 * Passes progress 0..1 on as a percent at most once per interval, and completion as onFinished.
 * After cancel() nothing more is passed on.
 */
public class ProgressThrottle implements ProgressListener2 {
    private final ProgressListener listener;
    private final long intervalMs;
    private long lastReportMs;
    private volatile boolean cancelled = false;

    public ProgressThrottle(ProgressListener listener, long intervalMs) {
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

    @Override
    public synchronized void onProgress(float progress) {
        long now = System.currentTimeMillis();
        if (cancelled || now - lastReportMs < intervalMs) return;
        lastReportMs = now;
        listener.onProgress(Math.round(progress * 100));
    }

    @Override
    public void onComplete() {
        if (!cancelled) listener.onFinished();
    }

    public void cancel() {
        cancelled = true;
    }
}
