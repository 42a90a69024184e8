/*
 * Delays the static DownloadLanguageActivity.resumeDownload for one activity instance until run()
 * executes.
 */
package app.listeners;

import org.evvora.autocaptions.DownloadLanguageActivity;

public final class ResumeDownloadRunnable implements Runnable {
    public final DownloadLanguageActivity activity;

    public ResumeDownloadRunnable(DownloadLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DownloadLanguageActivity.resumeDownload(this.activity);
    }
}
