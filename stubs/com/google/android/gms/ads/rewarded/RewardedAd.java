// Stand-in for Google Mobile Ads (not on Maven Central): no ad network here, so a load reports "no fill" after a
// network-like delay on the main thread, unless a test's own call to setTestFill(true) makes loads succeed; a shown
// ad then reports shown, the earned reward and dismissed, in that order, as the SDK does.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    static final long LOAD_DELAY_MS = 1000;
    private static boolean testFill;
    private FullScreenContentCallback callback;
    private ServerSideVerificationOptions verificationOptions;

    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /**
     * The context, ad unit id and request are all ignored.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (testFill) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        }, LOAD_DELAY_MS);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.verificationOptions = options;
    }

    /**
     * Everything happens synchronously inside show, and the activity is ignored; the SDK reports
     * these events as the user watches and closes the ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (callback != null) callback.onAdShowedFullScreenContent();
        rewardListener.onUserEarnedReward(new RewardItem() {
        });
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
