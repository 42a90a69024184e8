/*
 * Rewarded-ad listener bound to one OriginalLanguageActivity. When the user earns a reward, that
 * activity and the RewardItem are passed to the static runMarkAdPending.
 */
package app.listeners;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.evvora.autocaptions.OriginalLanguageActivity;

public final class OriginalLanguageRewardListener implements OnUserEarnedRewardListener {
    public final OriginalLanguageActivity activity;

    public OriginalLanguageRewardListener(OriginalLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        OriginalLanguageActivity.runMarkAdPending(this.activity, rewardItem);
    }
}
