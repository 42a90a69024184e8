/*
 * A callback for a subscription check started for one row; the activity and row position are
 * captured at construction, since the callback itself carries only the pro flag.
 */
package app.listeners;

import org.evvora.autocaptions.OriginalLanguageActivity;
import org.evvora.autocaptions.utils.SubscriptionChecker;

/**
 * Passes the pro status with the activity and position to OriginalLanguageActivity.runOfflineSpeechCheck.
 */
public final class OriginalLanguageOfflineStartListener implements SubscriptionChecker.ProStatusCallback {
    public final OriginalLanguageActivity activity;
    /**
     * The row index captured when the check was started; it is passed on unchanged.
     */
    public final int position;

    public OriginalLanguageOfflineStartListener(OriginalLanguageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onResult(boolean isPro) {
        OriginalLanguageActivity.runOfflineSpeechCheck(this.activity, this.position, isPro);
    }
}
