/*
 * Pro-status callback bound to one RecognizeActivity. The boolean result is passed with that
 * activity to the static setBannerStatic.
 */
package app.listeners;

import org.evvora.autocaptions.RecognizeActivity;
import org.evvora.autocaptions.utils.SubscriptionChecker;

public final class RecognizeStateCallback implements SubscriptionChecker.ProStatusCallback {
    public final RecognizeActivity activity;

    public RecognizeStateCallback(RecognizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean result) {
        RecognizeActivity.setBannerStatic(this.activity, result);
    }
}
