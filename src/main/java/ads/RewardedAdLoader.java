/*
 * Keeps at most one loaded rewarded ad cached, loading it through RewardedAd.load and retrying
 * failed loads after RetryPolicy delays posted to a main-looper Handler. The loading, destroyed
 * and rewardedAd fields gate every load, so a new request starts only when none is in flight and
 * nothing is cached. Load results go to the Listener, and retries and terminal failures are logged
 * through PosthogTracker. showAd hands out the cached ad once and attaches server-side
 * verification options first, while destroy makes the load callbacks and the other public methods
 * return early.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

import org.evvora.autocaptions.utils.PosthogTracker;

public final class RewardedAdLoader {

    public interface Listener {
        void onAdLoaded();
        void onAdLoadFailed();
    }

    private final Context context;
    private final String adUnitId;
    private final RetryPolicy retryPolicy;
    private final FullScreenContentCallback callback;
    private final Listener listener;
    private final Handler handler;
    private final AdRequest adRequest;
    private final ServerVerifier verifier;

    private RewardedAd rewardedAd;
    private boolean loading;
    private boolean destroyed;
    private int retryCount;
    private Runnable retryRunnable;

    public RewardedAdLoader(Context context, String adUnitId, RetryPolicy retryPolicy,
                            FullScreenContentCallback callback, Listener listener) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        this.retryPolicy = retryPolicy;
        this.callback = callback;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        this.adRequest = new AdRequest.Builder().build();
        this.verifier = new ServerVerifier();
    }

    private void loadAd() {
        if (destroyed || loading || rewardedAd != null) return;

        loading = true;
        RewardedAd.load(context, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                if (destroyed) return;

                loading = false;
                // A success resets the failure count, so the next run of failures restarts at the
                // initial delay.
                retryCount = 0;
                ad.setFullScreenContentCallback(callback);
                rewardedAd = ad;
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (destroyed) return;

                loading = false;
                rewardedAd = null;
                // retryCount counts consecutive failures; the first failure makes it 1, which
                // RetryPolicy maps to initialDelayMs.
                retryCount++;

                if (!retryPolicy.shouldRetry(retryCount)) {
                    logState("terminal_failure", error, retryCount, 0);
                    listener.onAdLoadFailed();
                    return;
                }

                long delayMs = retryPolicy.delayForAttempt(retryCount);
                logState("retry_scheduled", error, retryCount, delayMs);
                // The runnable clears its own field before loading, so cancelRetry never tries to
                // remove a retry that has already run.
                retryRunnable = () -> {
                    retryRunnable = null;
                    loadAd();
                };
                handler.postDelayed(retryRunnable, delayMs);
            }
        });
    }

    private void logState(String state, LoadAdError error, int attempt, long retryDelayMs) {
        Map<String, String> data = new HashMap<>();
        data.put("state", state);
        data.put("attempt", String.valueOf(attempt));
        data.put("code", String.valueOf(error.getCode()));
        data.put("message", error.getMessage());
        data.put("retryDelayMs", String.valueOf(retryDelayMs));
        PosthogTracker.track("RewardedAdLoader", data);
    }

    private void cancelRetry() {
        if (retryRunnable != null) {
            handler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    // --- Public API ---

    public void loadIfNeeded() {
        if (!destroyed && rewardedAd == null && !loading) {
            loadAd();
        }
    }

    public boolean isAdReady() {
        return !destroyed && rewardedAd != null;
    }

    public void resetAndReload() {
        if (destroyed) return;
        // Clears the failure count and the cached ad and cancels any pending retry; a load already
        // in flight is left to finish instead of starting a second one.
        retryCount = 0;
        rewardedAd = null;
        cancelRetry();
        if (!loading) {
            loadAd();
        }
    }

    public boolean showAd(Activity activity, OnUserEarnedRewardListener rewardListener,
                          VerificationParams params) {
        if (destroyed || rewardedAd == null) return false;

        // Taking the ad out before showing means it is shown only once; nothing here starts the
        // next load, so callers use loadIfNeeded or resetAndReload.
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        // Verification options are attached before show, so the ad carries this user id and custom
        // data.
        verifier.applyVerification(ad, params);
        ad.show(activity, rewardListener);
        return true;
    }

    public void destroy() {
        // Once destroyed is set, callbacks from an in-flight load return early and cancelRetry
        // drops any posted retry, so no further load starts.
        destroyed = true;
        rewardedAd = null;
        loading = false;
        cancelRetry();
    }
}
