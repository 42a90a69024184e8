/*
 * Decides what happens after the user picks a recognition target. It runs the target through a
 * RecognitionGate together with the latest access state, then starts the result screen, opens
 * purchases, shows a choice dialog, or plays a rewarded ad first. Two RewardedAdLoader instances,
 * one per tier, preload ads when the access state shows eligibility. An ad flow records the
 * pending target, tier and ad ID; when the ad closes, the dismissal callback starts the result
 * activity only if a reward was earned, and otherwise it clears that state and reloads. When no ad
 * is ready, a blocking loading dialog waits until the loader reports a load or a failure, and
 * accessGranted follows the premium ad's readiness and is reported to the listener on each change.
 */
package org.evvora.autocaptions.recognition;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import org.evvora.autocaptions.PurchasesActivity;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.PosthogTracker;

import ads.RetryPolicy;
import ads.RewardedAdLoader;
import ads.VerificationParams;
import ads.VerificationParamsFactory;

public final class RecognitionSelectionActionController {

    public interface RecognitionSelectionListener {
        void onAccessGrantedChanged(boolean accessGranted);
        void onPurchasesOpened();
    }

    private final RecognitionGate gate = new RecognitionGate();
    /**
     * The reward callback only sets a flag; onAdDismissedFullScreenContent reads it after the ad
     * closes and decides there whether to proceed.
     */
    private final OnUserEarnedRewardListener rewardListener = item -> rewardEarned = true;
    private final AppCompatActivity activity;
    private final Parcelable extras;
    private final boolean premiumSelected;
    private final long videoDurationMinutes;
    private final RecognitionRecentSelectionsManager recentSelections;
    private final RecognitionSelectionListener callbacks;

    private final VerificationParamsFactory purchaseFlow;
    private final RewardedAdLoader standardAd;
    private final RewardedAdLoader premiumAd;

    /**
     * Null until the first onAccessStateChanged; continueRecognition refuses to decide while it is
     * null.
     */
    private RecognitionAccessState accessState;
    /**
     * pendingRequest, pendingTier and pendingAdId describe the ad flow in progress and are cleared
     * together by resetPendingState.
     */
    private RecognitionTarget pendingRequest;
    private RecognitionTier pendingTier;
    private String pendingAdId;
    private ProgressDialog loadingDialog;
    /**
     * True while the loading dialog waits for an ad to load; the load listener checks it together
     * with pendingTier to decide whether to show the ad or give up.
     */
    private boolean awaitingAd;
    private boolean rewardEarned;
    /**
     * True while a premium ad is loaded and not yet shown; it is passed to the gate and changed
     * only through setAccessGranted.
     */
    private boolean accessGranted;

    public RecognitionSelectionActionController(
            AppCompatActivity activity,
            Parcelable extras,
            boolean premiumSelected,
            long videoDurationMinutes,
            RecognitionRecentSelectionsManager recentSelections,
            RecognitionSelectionListener callbacks
    ) {
        this.activity = activity;
        this.extras = extras;
        this.premiumSelected = premiumSelected;
        this.videoDurationMinutes = videoDurationMinutes;
        this.recentSelections = recentSelections;
        this.callbacks = callbacks;
        this.purchaseFlow = new VerificationParamsFactory(activity);
        // Both loaders are created up front with the default retry policy, and each gets callbacks
        // bound to its tier so the shared handlers can tell which ad fired.
        this.standardAd = new RewardedAdLoader(
                activity,
                activity.getString(R.string.ad_unit_id_recognition_standard),
                RetryPolicy.defaults(),
                createAdCallback(RecognitionTier.STANDARD),
                createAdLoadListener(RecognitionTier.STANDARD)
        );
        this.premiumAd = new RewardedAdLoader(
                activity,
                activity.getString(R.string.ad_unit_id_recognition_premium),
                RetryPolicy.defaults(),
                createAdCallback(RecognitionTier.PREMIUM),
                createAdLoadListener(RecognitionTier.PREMIUM)
        );
    }

    /**
     * Notifies the listener before launching PurchasesActivity with no extras.
     */
    public void openPurchases() {
        callbacks.onPurchasesOpened();
        activity.startActivity(new Intent(activity, PurchasesActivity.class));
    }

    /**
     * Stores the state even when it is null, which sends continueRecognition back to its loading
     * message. The standard ad is preloaded when the state reports it available and the video is
     * at most 5 minutes long; the premium ad is preloaded when the state allows an ad unlock for
     * this duration.
     */
    public void onAccessStateChanged(RecognitionAccessState accessState) {
        this.accessState = accessState;
        if (accessState == null) {
            return;
        }
        if (isEligibleForFreeVideo(accessState)) {
            standardAd.loadIfNeeded();
        }
        if (isEligibleForVideo(accessState)) {
            premiumAd.loadIfNeeded();
        }
    }

    /**
     * Maps each StandardRecognitionPolicy action onto a flow; CONTINUE_PIPELINE re-enters
     * continueRecognition, so the gate still makes the final decision.
     */
    public void handleStandardStep(
            RecognitionTarget target,
            StandardRecognitionPolicy.StandardRecognitionAction action
    ) {
        switch (action) {
            case CONTINUE_PIPELINE -> continueRecognition(target);
            case OPEN_STANDARD_PURCHASES -> openStandardPurchases();
            case SHOW_AD_OR_SUBSCRIPTION_DIALOG -> showStandardAdOrSubscriptionDialog(target);
            case SHOW_AD_COOLDOWN -> showCooldownMessage();
        }
    }

    /**
     * Premium counterpart of handleStandardStep; its continue case likewise goes back through the
     * gate.
     */
    public void handlePremiumStep(RecognitionTarget target, RecognitionStep.RecognitionStepAction action) {
        switch (action) {
            case CONTINUE_PIPELINE -> continueRecognition(target);
            case OPEN_PREMIUM_PURCHASES -> openPurchases();
            case SHOW_AD_OR_CREDITS_DIALOG -> showAdOrCreditsDialog(target);
            case SHOW_AD_COOLDOWN -> showCooldownMessage();
        }
    }

    /**
     * The gate weighs the target, access state, duration and whether a premium ad is ready.
     * Standard starts carry no unlock type, premium starts use the type the decision supplies, and
     * START_PREMIUM_WITH_AD plays the premium ad before starting; actions not listed here do
     * nothing.
     */
    public void continueRecognition(RecognitionTarget target) {
        if (accessState == null) {
            showToast(R.string.recognition_loading_access);
            return;
        }

        RecognitionDecision decision = gate.decide(
                target,
                accessState,
                videoDurationMinutes,
                accessGranted
        );

        switch (decision.getAction()) {
            case START_STANDARD -> startResultDefault(target, RecognitionUnlockType.NONE);
            case START_PREMIUM -> startResultDefault(target, decision.getUnlockType());
            case START_PREMIUM_WITH_AD -> startPremiumAdFlow(target);
            case SHOW_STANDARD_AD_GATE -> showStandardAdGateDialog(target);
            case SHOW_STANDARD_SUBSCRIPTION_REQUIRED -> showStandardSubscriptionDialog();
            case SHOW_PREMIUM_ACCESS_REQUIRED -> showPremiumAccessDialog();
            default -> {
            }
        }
    }

    public boolean isAccessGranted() {
        return accessGranted;
    }

    /**
     * Dismisses any loading dialog before destroying both loaders, so no spinner stays up for an
     * ad that can no longer arrive.
     */
    public void releaseAds() {
        dismissLoadingDialog();
        standardAd.destroy();
        premiumAd.destroy();
    }

    /**
     * Records the target and tier and clears rewardEarned before trying to show, so a reward from
     * an earlier ad cannot unlock this request. If no ad is ready, it shows the loading dialog and
     * forces a reload, and onAdLoaded later retries through retryPendingAd.
     */
    private void startStandardAdFlow(RecognitionTarget target) {
        pendingRequest = target;
        pendingTier = RecognitionTier.STANDARD;
        rewardEarned = false;
        if (tryShowRewardedAd(RecognitionTier.STANDARD)) {
            return;
        }
        awaitingAd = true;
        showLoadingDialog();
        standardAd.resetAndReload();
    }

    /**
     * Premium counterpart of startStandardAdFlow, with the same order of steps.
     */
    private void startPremiumAdFlow(RecognitionTarget target) {
        pendingRequest = target;
        pendingTier = RecognitionTier.PREMIUM;
        rewardEarned = false;
        if (tryShowRewardedAd(RecognitionTier.PREMIUM)) {
            return;
        }
        awaitingAd = true;
        showLoadingDialog();
        premiumAd.resetAndReload();
    }

    private void startResultDefault(RecognitionTarget target, RecognitionUnlockType unlockType) {
        startResultActivity(target, unlockType, "");
    }

    /**
     * Adds the target to the recent selections, builds the result intent with the unlock type and
     * ad ID, then finishes this activity so it is removed from the back stack.
     */
    private void startResultActivity(
            RecognitionTarget target,
            RecognitionUnlockType unlockType,
            String adId
    ) {
        recentSelections.addSelection(target);
        Intent resultIntent = RecognitionResultIntents.create(
                activity,
                extras,
                premiumSelected,
                videoDurationMinutes,
                target,
                unlockType,
                adId
        );
        activity.startActivity(resultIntent);
        activity.finish();
    }

    /**
     * Both premium purchase buttons lead to the same screen that openPurchases opens.
     */
    private void openPremiumCreditsPurchase() {
        openPurchases();
    }

    private void openPremiumSubscriptionPurchase() {
        openPurchases();
    }

    /**
     * Adds the subscription-tab extra that openPurchases leaves out; both notify the listener
     * first.
     */
    private void openStandardPurchases() {
        callbacks.onPurchasesOpened();
        Intent subscriptionIntent = new Intent(activity, PurchasesActivity.class);
        subscriptionIntent.putExtra(MediaHelper.subscriptionTabKey, true);
        activity.startActivity(subscriptionIntent);
    }

    /**
     * Returns true only when the tier's loader has an ad ready and showAd accepts it, in which
     * case the waiting flag and loading dialog are cleared. If showing fails, the loader is reset
     * so a new ad loads, and false is returned.
     */
    private boolean tryShowRewardedAd(RecognitionTier tier) {
        RewardedAdLoader adLoader = selectAd(tier);
        if (!adLoader.isAdReady()) {
            return false;
        }
        // Fresh params are created for each attempt. Their custom data becomes pendingAdId before
        // the ad is shown, since the ad's callbacks may run before show returns.
        VerificationParams params = purchaseFlow.create();
        pendingAdId = params.getCustomData();
        if (showRewardedAd(tier, params)) {
            awaitingAd = false;
            dismissLoadingDialog();
            logAdEvent(tier, "shown");
            return true;
        }
        selectAd(tier).resetAndReload();
        return false;
    }

    /**
     * Maps the tier of the ad just watched to the unlock type sent to the result screen.
     */
    private RecognitionUnlockType resolveUnlockSource(RecognitionTier tier) {
        return tier == RecognitionTier.PREMIUM
                ? RecognitionUnlockType.PREMIUM_REWARDED_AD
                : RecognitionUnlockType.STANDARD_REWARDED_AD;
    }

    private boolean isEligibleForVideo(RecognitionAccessState accessState) {
        return accessState.canUnlockPremiumWithAd(videoDurationMinutes);
    }

    private boolean isEligibleForFreeVideo(RecognitionAccessState accessState) {
        // The 5-minute limit matches the value passed into the standard subscription dialog's
        // message.
        return accessState.isStandardAdAvailable()
                && videoDurationMinutes <= 5L;
    }

    private void showCooldownMessage() {
        showToast(R.string.come_back_later);
    }

    /**
     * Skips the retry if the wait was cancelled, the tier cleared, or the activity is finishing.
     */
    private void retryPendingAd() {
        if (!awaitingAd || pendingTier == null || activity.isFinishing()) {
            return;
        }
        if (tryShowRewardedAd(pendingTier)) {
            awaitingAd = false;
        }
    }

    /**
     * Picks one message. A positive but insufficient credits balance comes first, e.g. 3 credits
     * for a 10-minute video; next comes a free-video offer when both the count and the maximum
     * duration are positive; otherwise the generic access message is shown. accessState is
     * non-null here because this is reached only from continueRecognition after its null check.
     */
    private void showPremiumAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.recognition_premium_dialog_title)
                .setPositiveButton(R.string.recognition_purchase_premium,
                        (dialog, which) -> openPremiumSubscriptionPurchase())
                .setNegativeButton(R.string.recognition_purchase_credits,
                        (dialog, which) -> openPremiumCreditsPurchase())
                .setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        if (accessState.getCreditsBalance() > 0 && accessState.getCreditsBalance() < videoDurationMinutes) {
            builder.setMessage(R.string.recognition_premium_dialog_balance_message);
        } else if (accessState.getPremiumFreeVideosCount() > 0
                && accessState.getPremiumFreeVideoMaxDurationMinutes() > 0) {
            builder.setMessage(activity.getString(
                    R.string.recognition_premium_dialog_free_video_message,
                    accessState.getPremiumFreeVideoMaxDurationMinutes()
            ));
        } else {
            builder.setMessage(R.string.recognition_premium_dialog_access_message);
        }
        builder.show();
    }

    /**
     * Offers the premium ad as the positive choice and buying credits as the negative one.
     */
    private void showAdOrCreditsDialog(RecognitionTarget target) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.recognition_premium_dialog_unlock_title)
                .setMessage(R.string.recognition_premium_dialog_unlock_message)
                .setPositiveButton(R.string.recognition_premium_dialog_watch_ad_to_unlock,
                        (dialog, which) -> startPremiumAdFlow(target))
                .setNegativeButton(R.string.recognition_premium_dialog_get_credits,
                        (dialog, which) -> openPurchases())
                .setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showToast(int messageResId) {
        Toast toast = Toast.makeText(activity, messageResId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Showing a premium ad uses up the loaded ad, so accessGranted drops to false until the next
     * load succeeds.
     */
    private boolean showRewardedAd(RecognitionTier tier, VerificationParams params) {
        boolean shown = selectAd(tier).showAd(activity, rewardListener, params);
        if (shown && tier == RecognitionTier.PREMIUM) {
            setAccessGranted(false);
        }
        return shown;
    }

    /**
     * The dismissal handler copies the pending target and ad ID before resetPendingState clears
     * them, then starts the result with the tier's unlock type; without a reward it only clears
     * the state and reloads. rewardEarned is reset in both cases.
     */
    private FullScreenContentCallback createAdCallback(RecognitionTier tier) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                dismissLoadingDialog();
                if (rewardEarned && pendingRequest != null) {
                    RecognitionTarget request = pendingRequest;
                    String adId = pendingAdId;
                    resetPendingState();
                    startResultActivity(request, resolveUnlockSource(tier), adId);
                } else {
                    resetPendingState();
                    selectAd(tier).resetAndReload();
                }
                rewardEarned = false;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardEarned = false;
                dismissLoadingDialog();
                resetPendingState();
                selectAd(tier).resetAndReload();
                if (tier == RecognitionTier.PREMIUM) {
                    setAccessGranted(false);
                }
                PosthogTracker.trackError(
                        "RecognitionSelectionActionController",
                        "rewardedAdShowFailed",
                        tier.name() + ":" + adError.getCode() + ":" + adError.getMessage()
                );
            }
        };
    }

    /**
     * Load events update accessGranted for the premium tier whether or not a flow is pending. A
     * successful load retries the show only when the loading dialog is waiting on this same tier;
     * a failed load ends that wait with a no-ad toast, which is skipped while the activity is
     * finishing.
     */
    private RewardedAdLoader.Listener createAdLoadListener(RecognitionTier tier) {
        return new RewardedAdLoader.Listener() {
            @Override
            public void onAdLoaded() {
                if (tier == RecognitionTier.PREMIUM) {
                    setAccessGranted(true);
                }
                if (!awaitingAd || pendingTier != tier) {
                    return;
                }
                retryPendingAd();
            }

            @Override
            public void onAdLoadFailed() {
                if (tier == RecognitionTier.PREMIUM) {
                    setAccessGranted(false);
                }
                if (activity.isFinishing()
                        || !awaitingAd
                        || pendingTier != tier) {
                    return;
                }
                dismissLoadingDialog();
                awaitingAd = false;
                pendingTier = null;
                showToast(R.string.no_ad_available);
            }
        };
    }

    /**
     * Leaves rewardEarned alone; the callers clear it themselves.
     */
    private void resetPendingState() {
        pendingRequest = null;
        pendingTier = null;
        pendingAdId = null;
        awaitingAd = false;
    }

    /**
     * Any earlier dialog is dismissed first, so only one is tracked. Back presses cannot cancel
     * it, and its cancel button stops the wait so that a later onAdLoaded does not show the ad.
     */
    private void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setTitle(activity.getString(R.string.loading));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.cancel),
                (dialog, which) -> {
                    awaitingAd = false;
                    pendingTier = null;
                    dismissLoadingDialog();
                    PosthogTracker.trackError(
                            "RecognitionSelectionActionController",
                            "rewardedAdLoading",
                            "cancelled"
                    );
                }
        );
        loadingDialog.show();
    }

    /**
     * Makes the ad the positive choice; showStandardAdOrSubscriptionDialog uses the same title and
     * message but makes purchasing positive and the ad negative.
     */
    private void showStandardAdGateDialog(RecognitionTarget target) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.recognition_standard_dialog_title)
                .setMessage(R.string.recognition_standard_dialog_ad_message)
                .setPositiveButton(R.string.watch_ad, (dialog, which) -> startStandardAdFlow(target))
                .setNegativeButton(R.string.recognition_purchase_standard,
                        (dialog, which) -> openStandardPurchases())
                .setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showStandardAdOrSubscriptionDialog(RecognitionTarget target) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.recognition_standard_dialog_title)
                .setMessage(R.string.recognition_standard_dialog_ad_message)
                .setPositiveButton(R.string.recognition_purchase_standard,
                        (dialog, which) -> openStandardPurchases())
                .setNegativeButton(R.string.recognition_standard_dialog_watch_ad_to_unlock,
                        (dialog, which) -> startStandardAdFlow(target))
                .setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Offers only purchase or cancel, with no ad option.
     */
    private void showStandardSubscriptionDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.recognition_standard_dialog_title)
                .setMessage(activity.getString(
                        R.string.recognition_standard_dialog_subscription_message,
                        5L
                ))
                .setPositiveButton(R.string.recognition_purchase_standard,
                        (dialog, which) -> openStandardPurchases())
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private RewardedAdLoader selectAd(RecognitionTier tier) {
        return tier == RecognitionTier.PREMIUM ? premiumAd : standardAd;
    }

    /**
     * Can be called whether or not a dialog exists, and always leaves the field null.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Reports the tier and event name together, e.g. PREMIUM:shown.
     */
    private void logAdEvent(RecognitionTier tier, String event) {
        PosthogTracker.trackError(
                "RecognitionSelectionActionController",
                "rewardedAd",
                tier.name() + ":" + event
        );
    }

    /**
     * Notifies the listener only on an actual change, so repeated loads or failures with the same
     * outcome fire no duplicate callbacks.
     */
    private void setAccessGranted(boolean accessGranted) {
        if (this.accessGranted == accessGranted) {
            return;
        }
        this.accessGranted = accessGranted;
        callbacks.onAccessGrantedChanged(accessGranted);
    }
}
