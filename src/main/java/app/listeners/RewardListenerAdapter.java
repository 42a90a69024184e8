/*
 * Connects the ads SDK reward callback to one OnlineCreditsFragment. Each earned reward goes
 * through its static onRewardEarned, which adds one minute whatever the reward amount is.
 */
package app.listeners;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardListenerAdapter implements OnUserEarnedRewardListener {
    public final OnlineCreditsFragment owner;

    public RewardListenerAdapter(OnlineCreditsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onUserEarnedReward(RewardItem reward) {
        OnlineCreditsFragment.onRewardEarned(this.owner, reward);
    }
}
