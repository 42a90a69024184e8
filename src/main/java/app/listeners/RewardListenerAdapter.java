package app.listeners;

/**
 * Passes each earned reward to the owning OnlineCreditsFragment through its static hook.
 */
public final class RewardListenerAdapter implements y3.r_2 {
    public final OnlineCreditsFragment owner;

    public RewardListenerAdapter(OnlineCreditsFragment owner) {
        this.owner = owner;
    }

    @Override // y3.r_2
    public final void a(n4.a_2 reward) {
        OnlineCreditsFragment.onRewardEarned(this.owner, reward);
    }
}
