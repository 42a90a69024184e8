/*
 * A subscription-check callback for one row: activity and position are fixed at construction
 * because the callback interface carries only the pro flag, and all three go to the activity's
 * static check.
 */
package app.listeners;

import org.evvora.autocaptions.OriginalLanguageActivity;
import org.evvora.autocaptions.utils.SubscriptionChecker;

/**
 * Passes the pro status with the activity and position to OriginalLanguageActivity.runVclSpeechCheck.
 */
public final class OriginalLanguageVclStartListener implements SubscriptionChecker.ProStatusCallback {
    public final OriginalLanguageActivity activity;
    /**
     * Forwarded unchanged and not checked against any list size.
     */
    public final int position;

    public OriginalLanguageVclStartListener(OriginalLanguageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onResult(boolean isPro) {
        OriginalLanguageActivity.runVclSpeechCheck(this.activity, this.position, isPro);
    }
}
