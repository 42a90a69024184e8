package app.listeners;

import org.evvora.autocaptions.OriginalLanguageActivity;

/**
 * Forwards each earned reward, together with the stored activity, to
 * OriginalLanguageActivity.runMarkAdPending.
 */
public final class OriginalLanguageRewardListener implements y3.r_2 {
    public final OriginalLanguageActivity activity;

    public OriginalLanguageRewardListener(OriginalLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(n4.a_2 rewardItem) {
        OriginalLanguageActivity.runMarkAdPending(this.activity, rewardItem);
    }
}
