/*
 * Captures an error message and code at construction. run() later passes them to the activity's
 * updateProgress in code-then-message order, which is the reverse of the constructor's argument
 * order.
 */
package app.listeners;

import org.evvora.autocaptions.RecognizeActivity;

public final class RecognizeErrorRunnable implements Runnable {
    public final RecognizeActivity activity;
    public final String message;
    public final int code;

    public RecognizeErrorRunnable(RecognizeActivity activity, String message, int code) {
        this.activity = activity;
        this.message = message;
        this.code = code;
    }

    @Override
    public final void run() {
        this.activity.updateProgress(this.code, this.message);
    }
}
