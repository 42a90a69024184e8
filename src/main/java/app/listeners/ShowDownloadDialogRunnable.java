/*
 * Delays the static DownloadLanguageActivity.showDownloadDialog for one activity instance until
 * run() executes.
 */
package app.listeners;

import org.evvora.autocaptions.DownloadLanguageActivity;

public final class ShowDownloadDialogRunnable implements Runnable {
    public final DownloadLanguageActivity activity;

    public ShowDownloadDialogRunnable(DownloadLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DownloadLanguageActivity.showDownloadDialog(this.activity);
    }
}
