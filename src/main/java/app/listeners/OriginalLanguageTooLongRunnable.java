/*
 * A Runnable wrapper so the activity's static dialog method can be passed wherever a Runnable is
 * taken; every run calls it again for the same activity.
 */
package app.listeners;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Bound to one activity. Running it calls OriginalLanguageActivity.runShowTooLongDialog.
 */
public final class OriginalLanguageTooLongRunnable implements Runnable {
    public final OriginalLanguageActivity activity;

    public OriginalLanguageTooLongRunnable(OriginalLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        OriginalLanguageActivity.runShowTooLongDialog(this.activity);
    }
}
