package app.listeners;

import org.evvora.autocaptions.RecognizeActivity;

/**
 * Bound to one activity. Running it calls RecognizeActivity.hideLoadingIndicator on that instance.
 */
public final class RecognizeRunnable implements Runnable {
    public final RecognizeActivity activity;

    public RecognizeRunnable(RecognizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.hideLoadingIndicator();
    }
}
