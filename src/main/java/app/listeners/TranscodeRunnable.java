package app.listeners;

import org.evvora.autocaptions.TranscodeActivity;

/**
 * Bound to one activity. Running it calls showCrashDialog on that instance.
 */
public final class TranscodeRunnable implements Runnable {
    public final TranscodeActivity activity;

    public TranscodeRunnable(TranscodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.showCrashDialog();
    }
}
