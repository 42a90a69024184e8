/*
 * Delays the static DownloadLanguageActivity.startDownload for one activity instance until run()
 * executes.
 */
package app.listeners;

import org.evvora.autocaptions.DownloadLanguageActivity;

public final class StartDownloadRunnable implements Runnable {
    public final DownloadLanguageActivity activity;

    public StartDownloadRunnable(DownloadLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DownloadLanguageActivity.startDownload(this.activity);
    }
}
