/*
 * A Runnable wrapper so the activity's static refresh can be passed wherever a Runnable is taken;
 * each run repeats the same call on the same activity.
 */
package app.listeners;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Bound to one activity. Running it calls OriginalLanguageActivity.runRefreshOfflineList.
 */
public final class OriginalLanguageRefreshRunnable implements Runnable {
    public final OriginalLanguageActivity activity;

    public OriginalLanguageRefreshRunnable(OriginalLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        OriginalLanguageActivity.runRefreshOfflineList(this.activity);
    }
}
