// Stand-in for Google Mobile Ads (not on Maven Central): the reward handed to OnUserEarnedRewardListener.
package com.google.android.gms.ads.rewarded;

/**
 * Has no amount or type here, unlike the SDK's RewardItem with getAmount and getType.
 */
public interface RewardItem {
}
