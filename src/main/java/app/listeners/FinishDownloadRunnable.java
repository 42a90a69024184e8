/*
 * Delays the static DownloadLanguageActivity.finishDownload for one activity instance until run()
 * executes, so anything that accepts a Runnable can schedule it.
 */
package app.listeners;

import org.evvora.autocaptions.DownloadLanguageActivity;

public final class FinishDownloadRunnable implements Runnable {
    public final DownloadLanguageActivity activity;

    public FinishDownloadRunnable(DownloadLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DownloadLanguageActivity.finishDownload(this.activity);
    }
}
