/*
 * Carries one timer task onto the main thread; each run hands that same task to its static method.
 */
package org.evvora.autocaptions;

/**
 * Posted to the UI thread by the ad wait's timer task; running it shows the loaded ad and closes
 * the wait.
 */
public final class ShowAdRunnable implements Runnable {
    private final OriginalLanguageActivity.AdTimerTask task;

    public ShowAdRunnable(OriginalLanguageActivity.AdTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        OriginalLanguageActivity.AdTimerTask.runShowAdAndDismiss(task);
    }
}
