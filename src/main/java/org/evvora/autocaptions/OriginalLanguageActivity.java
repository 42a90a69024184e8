/*
 * Lets the user pick the spoken language of a video, then hands the video to the recognition or
 * translation screen. On creation it reads the video length and fills four lists: online,
 * downloaded offline, VCL online and recent languages. Each tap is routed by its list code: online
 * picks pass a minutes-credit check, offline and VCL picks wait for a subscription check, and
 * during the test period a rewarded ad may gate the start. On the ad path the chosen index is
 * stored and recognition starts only when the ad is dismissed after a reward. Every start records
 * the language as recent and finishes this activity.
 */
package org.evvora.autocaptions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.revenuecat.purchases.models.Transaction;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.captions.adapters.LanguageAdapter;

import app.listeners.OriginalLanguageCancelListener;
import app.listeners.OriginalLanguageCancelTimerListener;
import app.listeners.OriginalLanguageDismissListener;
import app.listeners.OriginalLanguageGotItListener;
import app.listeners.OriginalLanguageNoOpListener;
import app.listeners.OriginalLanguageOfflineStartListener;
import app.listeners.OriginalLanguageOnlineConfirmListener;
import app.listeners.OriginalLanguagePurchaseListener;
import app.listeners.OriginalLanguageProceedListener;
import app.listeners.OriginalLanguageRefreshRunnable;
import app.listeners.OriginalLanguageRewardListener;
import app.listeners.OriginalLanguageSelectListener;
import app.listeners.OriginalLanguageTooLongRunnable;
import app.listeners.OriginalLanguageVclStartListener;
import app.listeners.OriginalLanguageWatchAdListener;

import org.evvora.autocaptions.offlinelanguages.LanguageModelsDownloader;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.MinutesManager;
import org.evvora.autocaptions.utils.RecentLanguages;
import org.evvora.autocaptions.utils.RewardedMinutesStore;
import org.evvora.autocaptions.utils.SubscriptionChecker;
import org.evvora.autocaptions.utils.TestPeriodManager;

/**
 * Acts as the click listener for every LanguageAdapter it creates and for its own header buttons.
 * Many private actions are reached through public static run* forwarders, giving the listener
 * classes in app.listeners a way to invoke them.
 */
public class OriginalLanguageActivity extends AppCompatActivity implements LanguageAdapter.OnLanguageClickListener, View.OnClickListener {

    /**
     * Minutes store read on create and on every resume. balance caches its last read value, which
     * verifyCreditAndStart refreshes before comparing it with videoMinutes.
     */
    MinutesManager creditBalance;
    int balance;
    /**
     * Read from the launching intent. When set, starts go to a translation screen instead of
     * RecognizeActivity, and the title text changes.
     */
    private boolean translateMode;

    /**
     * Last loaded rewarded ad. It is null until onAdLoaded runs and again after the ad is
     * dismissed; AdTimerTask polls this field to decide when to show it.
     */
    private RewardedAd interstitialAd;
    /**
     * Load callback shared by every request for the offline ad unit; it is passed to each new load
     * so the load cycle continues.
     */
    RewardedAdLoadCallback adLoadListener = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Handle the error.
            Context context = OriginalLanguageActivity.this;
            // A failed load requests another ad with this same callback, so each failure starts
            // another request right away.
            RewardedAd.load(context, context.getString(R.string.ad_unit_id_offline),
                    new AdRequest.Builder().build(), adLoadListener);
        }

        @Override
        public void onAdLoaded(RewardedAd ad) {
            // Attaching the show callback here means every ad that becomes visible reports its
            // dismissal to adShowListener.
            interstitialAd = ad;
            interstitialAd.setFullScreenContentCallback(adShowListener);
        }
    };
    /**
     * Set by markAdPending when the user earns the reward; read and cleared when the ad is
     * dismissed.
     */
    boolean adPending = false;
    FullScreenContentCallback adShowListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            // Make sure to set your reference to null so you don't
            // show it a second time.
            interstitialAd = null;
            // Only a dismissed ad with an earned reward starts recognition, using the index and
            // mode stored by showLoadingThenAd. An ad closed without a reward instead preloads a
            // fresh ad for the next attempt.
            if (adPending) {
                if (pendingOffline) {
                    startOfflineRecognition(pendingIndex);
                } else {
                    startVclRecognition(pendingIndex);
                }
            } else {
                // Preload the next interstitial ad.
                RewardedAd.load(OriginalLanguageActivity.this,
                        getString(R.string.ad_unit_id_offline),
                        new AdRequest.Builder().build(),
                        adLoadListener);
            }
            // Cleared after every dismissal so a later ad cannot reuse an earlier reward.
            adPending = false;
        }

        @Override
        public void onAdShowedFullScreenContent() {
        }
    };
    /**
     * Reward callback passed to RewardedAd.show in AdTimerTask.
     */
    OnUserEarnedRewardListener adViewListener = new OriginalLanguageRewardListener(this);
    private ConstraintLayout purchaseWidget;
    private ImageButton purchaseButton1;
    private ImageButton purchaseButton2;
    private TextView purchaseLabel;
    private TextView settingsTitle;
    private ImageButton backButton;
    /**
     * Duration in whole minutes, rounded up, set once in onViewInit. It drives the credit check
     * and the long-video limits, and it is passed to every started screen.
     */
    private long videoMinutes;
    /**
     * The video reference as received in the intent, forwarded unchanged in every intent this
     * activity starts.
     */
    private Parcelable videoUri;
    /**
     * Language lists of (first, second) pairs. offlineLanguages always ends with a
     * get-more-languages entry whose two halves are both that string.
     */
    List<Pair<String, String>> onlineLanguages;
    List<Pair<String, String>> offlineLanguages;
    List<Pair<String, String>> vclOnlineLanguages;
    RecentLanguages recentLanguages;
    /**
     * Entries shown in the recent list; a tap is resolved by searching the other three lists for
     * an equal pair.
     */
    List<Pair<String, String>> recentList;
    /**
     * Chosen index and list kind saved by showLoadingThenAd, read once the rewarded ad is
     * dismissed.
     */
    private int pendingIndex = 0;
    private boolean pendingOffline = false;

    /**
     * Sums purchased minutes from one-time transactions, starting at 1, by taking the text after
     * "minutes" in each product id. It then adds locally stored rewarded minutes and a margin of
     * 4. Example: one purchase "minutes30" plus 2 rewarded minutes gives 31 + 2 + 4 = 37, enough
     * for any productMinutes up to 37. With no purchaser info and no rewarded minutes the limit is
     * 5.
     */
    private boolean hasEnoughCredit(PurchaserInfo purchaserInfo, int productMinutes) {
        int accountMinutes = 1;
        if (purchaserInfo != null) {
            for (Transaction transaction : purchaserInfo.getNonSubscriptionTransactions()) { // One time purchases
                String productId = transaction.getProductId();
                // A product id without "minutes", or without a number after it, throws here: the
                // split yields no second element or Integer.valueOf fails.
                accountMinutes = accountMinutes + Integer.valueOf(productId.split("minutes")[1]);
            }
        }
        RewardedMinutesStore rewardedMinutesStore = new RewardedMinutesStore(this);
        int rewardedMinutes = rewardedMinutesStore.getBalance();
        if (accountMinutes + rewardedMinutes + 4 >= productMinutes) {
            // credit enough
            return true;
        }
        return false;
    }

    /**
     * Second step for offline and VCL picks. is_offline selects offlineLanguages, otherwise
     * vclOnlineLanguages, so position must index the chosen list.
     */
    private void onLanguageSelected(int position, boolean is_offline) {
        String language;

        // Log the selected language to analytics
        if (is_offline) {
            language = offlineLanguages.get(position).first;
            CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity",
                    "languagesOffline", language);
        } else {
            language = vclOnlineLanguages.get(position).first;
            CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity",
                    "languagesVclOnline", language);
        }

        // While TestPeriodManager reports the test period active, the start waits on the user. The
        // negative button leads through the watch-ad listener and the positive button opens the
        // subscription tab. Otherwise recognition starts directly.
        if (TestPeriodManager.isTestPeriodActive(this)) { // if test period expired
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.test_period_is_over);
            builder.setMessage(R.string.choose_option);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.watch_ad, new OriginalLanguageWatchAdListener(this, is_offline, position));
            builder.setPositiveButton(R.string.purchase_subscription, new OriginalLanguagePurchaseListener(this));
            builder.show();
        } else if (is_offline) {
            startOfflineRecognition(position);

        } else {
            startVclRecognition(position);
        }
    }

    /**
     * Forwarder for listener classes. Offline picks start immediately; others first show a
     * suggestion dialog.
     */
    public static void runOfflineSpeechCheck(OriginalLanguageActivity activity, int position, boolean isoffline) {
        activity.offerOfflineRecognition(position, isoffline);
    }

    private void offerOfflineRecognition(int position, boolean isoffline) {
        if (isoffline) {
            startOfflineRecognition(position);
        } else {
            // Skipped when the activity is finishing, so no dialog is shown over a closing window.
            if (!isFinishing()) {
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                dialog.setTitle(R.string.simple_speech_recognition);
                dialog.setMessage(R.string.better_quality_suggestion);
                // Proceeding goes through OriginalLanguageProceedListener with the same position;
                // cancel only dismisses.
                dialog.setPositiveButton(R.string.proceed_anyway, new OriginalLanguageProceedListener(this, position));
                dialog.setNegativeButton(R.string.cancel, new OriginalLanguageDismissListener());
                dialog.show();
            }
        }
    }

    /**
     * Forwarder to a handler that ignores the click, usable as a no-op button action.
     */
    public static void runDoNothing(DialogInterface dialog, int id) {
        OriginalLanguageActivity.doNothing(dialog, id);
    }

    private static void doNothing(DialogInterface dialog, int id) {
    }

    public static void runVclSpeechCheck(OriginalLanguageActivity activity, int position, boolean isoffline) {
        activity.offerVclRecognition(position, isoffline);
    }

    /**
     * Same shape as offerOfflineRecognition for the VCL list: true starts at once, false asks
     * first.
     */
    private void offerVclRecognition(int position, boolean isoffline) {
        if (isoffline) {
            startVclRecognition(position);
        } else {
            if (!isFinishing()) {
                androidx.appcompat.app.AlertDialog.Builder vclBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                vclBuilder.setTitle(R.string.vcl_speech_recognition);
                vclBuilder.setMessage(R.string.vcl_quality_suggestion);
                vclBuilder.setPositiveButton(R.string.proceed_anyway, new OriginalLanguageSelectListener(this, position));
                vclBuilder.setNegativeButton(R.string.cancel, new OriginalLanguageCancelListener());
                vclBuilder.show();
            }
        }
    }

    public static void runPurchaseNavigation(OriginalLanguageActivity activity, DialogInterface dialog, int which) {
        activity.openPurchases(dialog, which);
    }

    /**
     * Opens PurchasesActivity with the subscription-tab extra set, then dismisses the dialog that
     * triggered it. This activity stays open underneath.
     */
    private void openPurchases(DialogInterface dialog, int which) {
        Intent purchases_activity = new Intent(OriginalLanguageActivity.this, PurchasesActivity.class);
        purchases_activity.putExtra(CaptionUtils.subscriptionTab, true);
        OriginalLanguageActivity.this.startActivity(purchases_activity);
        dialog.dismiss();
    }

    public static void runProceedOffline(OriginalLanguageActivity activity, int position, DialogInterface dialog, int which) {
        activity.proceedWithOffline(position, dialog, which);
    }

    /**
     * Re-enters onLanguageSelected as an offline pick, so the test-period check runs again.
     */
    private void proceedWithOffline(int position, DialogInterface dialog, int which) {
        onLanguageSelected(position, true);
    }

    public static void runCancelDialog(DialogInterface dialog, int which) {
        OriginalLanguageActivity.cancelDialog(dialog, which);
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public static void runRefreshOfflineList(OriginalLanguageActivity activity) {
        activity.refreshOfflineList();
    }

    /**
     * The whole offline adapter is notified because onActivityResult rebuilt the list's contents
     * in place.
     */
    private void refreshOfflineList() {
        RecyclerView recyclerViewOffline = findViewById(R.id.recyclerviewOffline);
        ((LanguageAdapter) recyclerViewOffline.getAdapter()).notifyDataSetChanged();
    }

    public static void runCancelQuietly(DialogInterface dialog, int which) {
        OriginalLanguageActivity.cancelDialogQuietly(dialog, which);
    }

    private static void cancelDialogQuietly(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public static void runMarkAdPending(OriginalLanguageActivity activity, RewardItem dialogInterface) {
        activity.markAdPending(dialogInterface);
    }

    /**
     * Only the flag is kept; the reward item's type and amount are ignored.
     */
    private void markAdPending(RewardItem dialog) {
        adPending = true;
    }

    public static void runShowTooLongDialog(OriginalLanguageActivity activity) {
        activity.showTooLongDialog();
    }

    /**
     * The message joins the limit text, the rounded-up minute count and the minutes label; a
     * 7-minute video shows the limit text followed by 7.
     */
    private void showTooLongDialog() {
        String stringMessage = getString(R.string.a5_minutes_limit) + Long.toString(videoMinutes) + getString(R.string.minutes);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.too_long_video)
                .setMessage(stringMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.got_it, new OriginalLanguageGotItListener())
                .show();
    }

    public static void runProceedOnline(OriginalLanguageActivity activity, int position, DialogInterface dialog, int which) {
        activity.proceedWithOnline(position, dialog, which);
    }

    /**
     * Skips the credit and duration prompts and starts online recognition directly.
     */
    private void proceedWithOnline(int position, DialogInterface dialog, int which) {
        startOnlineRecognition(position);
    }

    public static void runLongVideoConfirmed(OriginalLanguageActivity activity, boolean isoffline, int position, DialogInterface dialog, int which) {
        activity.onLongVideoConfirmed(isoffline, position, dialog, which);
    }

    /**
     * Offline starts always reach the ad step. Non-offline starts reach it only for videos under 6
     * minutes: 5 minutes proceeds, but 6 shows the too-long dialog on the UI thread and leaves
     * this dialog open.
     */
    private void onLongVideoConfirmed(boolean isoffline, int position, DialogInterface dialog, int which) {
        if (isoffline || videoMinutes < 6) {
            showLoadingThenAd(position, isoffline);
            dialog.dismiss();
        } else {
            runOnUiThread(new OriginalLanguageTooLongRunnable(this));
            CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity", getString(R.string.a5_minutes_limit) + Long.toString(videoMinutes), "OK");
        }
    }

    public static void runCancelSilently(DialogInterface dialog, int which) {
        OriginalLanguageActivity.cancelDialogSilently(dialog, which);
    }

    private static void cancelDialogSilently(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public static void runCancelTimer(Timer timer, DialogInterface dialog, int which) {
        OriginalLanguageActivity.cancelTimer(timer, dialog, which);
    }

    /**
     * Stops the polling AdTimerTask so no ad appears after the user cancels the loading dialog.
     * The dialog button itself closes the progress dialog.
     */
    private static void cancelTimer(Timer timer, DialogInterface dialog, int which) {
        timer.cancel();
        CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity",
                "timer", "cancelled");
    }

    /**
     * The trailing get-more entry is recognised by its text and opens the downloader. Any other
     * entry starts only after the subscription check reports back through
     * OriginalLanguageOfflineStartListener.
     */
    private void onOfflineLanguageClicked(int position) {
        if (offlineLanguages.get(position).first.equals(getString(R.string.get_more_languages))) {
            openDownloadLanguage();
        } else {
            SubscriptionChecker.checkProSubscription(new OriginalLanguageOfflineStartListener(this, position));
        }
    }

    public static void runProceedOnlineLanguage(OriginalLanguageActivity activity, int position, DialogInterface dialog, int which) {
        activity.proceedWithOnlineLanguage(position, dialog, which);
    }

    /**
     * Re-enters onLanguageSelected with is_offline false, which reads vclOnlineLanguages at this
     * position.
     */
    private void proceedWithOnlineLanguage(int position, DialogInterface dialog, int which) {
        onLanguageSelected(position, false);
    }

    /**
     * Online picks compare the rounded-up video length with the local minute balance. A 7-minute
     * video with 5 minutes left shows the not-enough-time dialog and logs both numbers.
     */
    private void verifyCreditAndStart(int index) {
        balance = creditBalance.getMinutes();
        if (videoMinutes > balance) {
            CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity", "languagesOnline not enough credit ",String.valueOf(videoMinutes) + "(" + String.valueOf(balance) + ")");

            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.not_enough_time);
            // The format arguments are the current balance and the video length as an int, in that
            // order.
            String messageStr = getString(R.string.not_enough_credit_text, creditBalance.getMinutes(), (int) videoMinutes);
            dialogBuilder.setMessage(messageStr);
            dialogBuilder.setIcon(R.drawable.min_dialog);
            dialogBuilder.setPositiveButton(R.string.purchase_time, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent purchases_activity = new Intent(getApplicationContext(), PurchasesActivity.class);
                    startActivity(purchases_activity);
                }
            });
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialogBuilder.show();
        } else {

            // A non-cancelable spinner blocks further taps while purchases are restored from the
            // store.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.please_wait));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();

            // Both outcomes cancel the spinner and run hasEnoughCredit against the cached balance.
            // The error path passes no purchaser info, so only the base, the rewarded minutes and
            // the margin count. A positive result continues to startOnlineLanguage with the
            // original index; otherwise offline recognition starts with entry 0 of the offline
            // list.
            Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                @Override
                public void onReceived(PurchaserInfo purchaserInfo) {
                    progress.cancel();

                    if (hasEnoughCredit(purchaserInfo, balance)) {
                        CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity", "verified balance", String.valueOf(balance));
                        startOnlineLanguage(index);
                    } else {
                        startOfflineRecognition(0);
                        CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity", "verified ballance", String.valueOf(balance));
                    }
                }

                @Override
                public void onError(PurchasesError purchasesError) {
                    progress.cancel();

                    if (hasEnoughCredit(null, balance)) {
                        CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity", "verified balance", String.valueOf(balance));
                        startOnlineLanguage(index);
                    } else {
                        startOfflineRecognition(0);
                        CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity", "verified ballance", String.valueOf(balance));
                    }

                }
            });

        }
    }


    /**
     * Checks the lists in the order online, offline, VCL using pair equality, so an entry present
     * in several lists is routed by the first match. An entry found in none is ignored.
     */
    private void onRecentLanguageClicked(int position) {
        // Finding a matching index for recent item in all of the languages lists: online, offline, vcl-online
        if (onlineLanguages != null && onlineLanguages.contains(recentList.get(position))) {
            verifyCreditAndStart(onlineLanguages.indexOf(recentList.get(position)));
        } else if (offlineLanguages != null && offlineLanguages.contains(recentList.get(position))) {
            onOfflineLanguageClicked(offlineLanguages.indexOf(recentList.get(position)));
        } else if (vclOnlineLanguages != null && vclOnlineLanguages.contains(recentList.get(position))) {
            startVclRecognitionAsync(vclOnlineLanguages.indexOf(recentList.get(position)));
        }
    }

    /**
     * VCL picks wait for the subscription check, which answers through
     * OriginalLanguageVclStartListener with the same position.
     */
    private void startVclRecognitionAsync(int position) {
        SubscriptionChecker.checkProSubscription(new OriginalLanguageVclStartListener(this, position));
    }

    /**
     * List codes are 0 offline, 1 online, 2 recent and 5 VCL. onLanguageClick switches on the same
     * codes, and any other code throws.
     */
    private void setupRecycler(List<Pair<String, String>> languages, int listType) {
        int idres;
        switch (listType) {
            case 0: // offline languages
                idres = R.id.recyclerviewOffline;
                break;
            case 1: // online languages
                idres = R.id.recyclerviewOnline;
                break;
            case 2: // recent languages
                idres = R.id.recyclerviewRecent;
                break;
            case 5: // vcl online languages
                idres = R.id.recyclerviewVclOnline;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + listType);
        }

        RecyclerView recyclerView = findViewById(idres);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each list gets a new adapter with this activity as its click listener.
        LanguageAdapter adapter = new LanguageAdapter(this, languages, listType);
        adapter.setListener(OriginalLanguageActivity.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Polls on the Timer's background thread every 500 ms until an ad has loaded, then hands the
     * show step to the UI thread once.
     */
    class AdTimerTask extends TimerTask {
        private ProgressDialog progressDialog;
        private Timer timer;
        /**
         * Keeps the show step from being posted again by later ticks that run before the timer is
         * cancelled.
         */
        private Boolean adShown = false;


        public AdTimerTask(ProgressDialog dialog, Timer timer) {
            this.progressDialog = dialog;
            this.timer = timer;


        }

        public static void runShowAdAndDismiss(AdTimerTask adTimerTask) {
            adTimerTask.showAdAndDismiss();
        }

        /**
         * Cancelling the timer and the progress dialog before showing keeps further ticks and the
         * spinner out of the way of the ad.
         */
        private void showAdAndDismiss() {
            timer.cancel();
            progressDialog.cancel();
            interstitialAd.show(OriginalLanguageActivity.this, adViewListener);
            CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity",
                    "MyTimerTask", "run show ads");
        }

        /**
         * If no ad ever loads, the task keeps polling until the Cancel button stops the timer.
         */
        public synchronized void run() {
            if (interstitialAd != null && !adShown) {
                adShown = true;
                runOnUiThread(new ShowAdRunnable(this));
            }
        }
    }

    /**
     * Saves the pick for the dismissal callback and starts polling at once, every 500 ms. It shows
     * a non-cancelable spinner whose only exits are its Cancel button or the ad appearing.
     */
    private void showLoadingThenAd(int index, boolean isoffline) {
        pendingIndex = index;
        pendingOffline = isoffline;
        final ProgressDialog progressDialog = new ProgressDialog(this);
        final Timer timer = new Timer();
        timer.schedule(new OriginalLanguageActivity.AdTimerTask(progressDialog, timer), 0, 500);

        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new OriginalLanguageCancelTimerListener(timer));
        progressDialog.show();
    }

    /**
     * Request code 111 is what onActivityResult matches to reload the offline list.
     */
    private void openDownloadLanguage() {
        Intent intent = new Intent(OriginalLanguageActivity.this, DownloadLanguageActivity.class);
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return rebuilds the list; other results leave it as is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 111:
                    LanguageModelsDownloader modelsDownloader =
                            new LanguageModelsDownloader(this);
                    List<Pair<String, String>> languageModels = modelsDownloader.getLangaugesDownloaded(false);
                    // The list is refilled in place rather than replaced, keeping the object
                    // handed to setupRecycler. The get-more entry is appended again at the end.
                    offlineLanguages.clear();
                    offlineLanguages.addAll(languageModels);
                    offlineLanguages.add(Pair.create(getString(R.string.get_more_languages), getString(R.string.get_more_languages)));
                    runOnUiThread(new OriginalLanguageRefreshRunnable(this));
                    break;
            }
        }
    }

    /**
     * Outside translate mode, videos under 4 minutes start at once and longer ones ask for
     * confirmation first. In translate mode the translation screen opens with language mode 1.
     */
    private void startOnlineLanguage(int index) {
        // Log the selected language to analytics
        CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity",
                "languagesOnline", onlineLanguages.get(index).first);

        if (!translateMode) {
            if (videoMinutes < 4) {
                startOnlineRecognition(index);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The title shows half the length using integer division; 7 minutes gives 3.
                builder.setTitle(String.format(getString(R.string.processing_time), videoMinutes / 2));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new OriginalLanguageOnlineConfirmListener(this, index));
                builder.setNegativeButton(R.string.cancel, new OriginalLanguageNoOpListener());
                builder.show();
            }
        } else {
            Intent intent = new Intent(OriginalLanguageActivity.this, TranslateLanguageActivity.class);
            intent.putExtra(CaptionUtils.videoUri, this.videoUri);
            intent.putExtra(CaptionUtils.languageOriginal, onlineLanguages.get(index).first);
            intent.putExtra(CaptionUtils.videoDuration, videoMinutes);
            intent.putExtra(CaptionUtils.languageMode, 1);
            startActivity(intent);
            recentLanguages.addRecent(onlineLanguages.get(index));
            finish();
        }
    }

    /**
     * Views and click listeners come first, then intent extras, credit, the test period and the ad
     * preload. Duration probing comes last because it can finish the activity before any list is
     * built.
     */
    private void onViewInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        purchaseWidget = (ConstraintLayout) findViewById(R.id.purchaseWidget);
        purchaseButton1 = (ImageButton) findViewById(R.id.imageButtonP1);
        purchaseButton2 = (ImageButton) findViewById(R.id.imageButtonP2);
        purchaseLabel = (TextView) findViewById(R.id.textViewP1);
        settingsTitle = (TextView) findViewById(R.id.textViewSettingsTitle);
        backButton = (ImageButton) findViewById(R.id.imageButtonSettingsBack);

        purchaseWidget.setOnClickListener(this);
        purchaseButton1.setOnClickListener(this);
        purchaseButton2.setOnClickListener(this);
        purchaseLabel.setOnClickListener(this);
        backButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        videoUri = (Parcelable) bundle.getParcelable(CaptionUtils.videoUri);
        translateMode = bundle.getBoolean(CaptionUtils.translate);

        creditBalance = new MinutesManager(this);
        balance = creditBalance.getMinutes();

        // Initialised before the active check. The ad is preloaded only when the period is active,
        // matching the only path that shows one.
        TestPeriodManager.initTestPeriod(this);
        if (TestPeriodManager.isTestPeriodActive(this)) {
            RewardedAd.load(this,
                    getString(R.string.ad_unit_id_offline),
                    new AdRequest.Builder().build(),
                    adLoadListener);
        }
        // exctracting video duration
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure opening the source shows a read-error toast and ends the activity.
            retriever.setDataSource(this, Uri.parse(videoUri.toString()));
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.file_read_error, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
            return;
        }
        // Check if the file has audio
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null) {
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO).equals("yes")) {
                // Duration in milliseconds rounded up to whole minutes: 125000 ms gives 2.08,
                // which becomes 3.
                videoMinutes = (long) Math.ceil(
                        Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ) / 60000.0);
            } else {
                // the file has no audio
                Toast toast = Toast.makeText(getApplicationContext(), R.string.no_audio_in_file, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
                return;
            }
        } else { // the audio metadata is not available
            Toast toast = Toast.makeText(getApplicationContext(), R.string.no_audio_in_file, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
            return;
        }

        MediaHelper.releaseRetriever(retriever);

        //getting languages
        onlineLanguages = CaptionUtils.getSourceLanguages(this);
        setupRecycler(onlineLanguages, 1);

        LanguageModelsDownloader modelsDownloader = new LanguageModelsDownloader(this);
        offlineLanguages = modelsDownloader.getLangaugesDownloaded(false);
        // Sentinel entry appended after the downloaded models; onOfflineLanguageClicked matches
        // its text to open the downloader.
        offlineLanguages.add(Pair.create(getString(R.string.get_more_languages), getString(R.string.get_more_languages)));
        setupRecycler(offlineLanguages, 0);

        if (!translateMode) {
            settingsTitle.setText(R.string.select_language);
        } else {
            settingsTitle.setText(R.string.translate_from);
        }

        vclOnlineLanguages = CaptionUtils.getVclOnlineLanguages(this);
        setupRecycler(vclOnlineLanguages, 5);

        recentLanguages = new RecentLanguages(this, CaptionUtils.languageOriginal, translateMode);
        recentList = recentLanguages.getRecent(false);
        // When there are no recents, the three recent views are hidden instead of showing an empty
        // list.
        if (recentList != null && recentList.size() > 0) {
            setupRecycler(recentList, 2);
        } else {
            findViewById(R.id.textViewRecent).setVisibility(View.GONE);
            findViewById(R.id.recyclerviewRecent).setVisibility(View.GONE);
            findViewById(R.id.viewRecent).setVisibility(View.GONE);
        }
        findViewById(R.id.imageButtonDownloadLanguage).setOnClickListener(this);
        CaptionUtils.logAnalyticsEvent("OriginalLanguageActivity", "OnCreate", "OK"
                + ", duration:" + String.valueOf(videoMinutes));

        CaptionUtils.createProjectsFolder(this);

    }

    @Override
    public void onClick(View v) {
        // The four purchase views share one action: opening PurchasesActivity without the
        // subscription-tab extra.
        switch (v.getId()) {
            case R.id.purchaseWidget:
            case R.id.imageButtonP1:
            case R.id.imageButtonP2:
            case R.id.textViewP1:
                startActivity(new Intent(this, PurchasesActivity.class));
                break;
            case R.id.imageButtonDownloadLanguage:
                openDownloadLanguage();
                break;
            case R.id.imageButtonSettingsBack:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onViewInit(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is re-read on each resume so minutes bought or spent elsewhere appear in the
        // label.
        balance = creditBalance.getMinutes();
        purchaseLabel.setText(String.valueOf(balance));
    }

    /**
     * Caption mode passes the pair's first value and translate mode its second. Both record a
     * test-period launch, add the entry to recents and finish.
     */
    private void startOfflineRecognition(int index) {
        Intent intent;

        TestPeriodManager.recordLaunch(this);

        if (!translateMode) {
            intent = new Intent(getApplicationContext(), RecognizeActivity.class);
            intent.putExtra(CaptionUtils.videoUri, this.videoUri);
            intent.putExtra(CaptionUtils.languageOriginal, offlineLanguages.get(index).first);
            intent.putExtra(CaptionUtils.languageTranslated, CaptionUtils.undefinedValue);


        } else {
            intent = new Intent(getApplicationContext(), TranslateLanguageOfflineActivity.class);
            intent.putExtra(CaptionUtils.videoUri, this.videoUri);
            intent.putExtra(CaptionUtils.languageOriginal, offlineLanguages.get(index).second);
        }
        intent.putExtra(CaptionUtils.videoDuration, videoMinutes);
        startActivity(intent);
        recentLanguages.addRecent(offlineLanguages.get(index));
        finish();
    }

    /**
     * Starts caption recognition for an online language without recording a test-period launch.
     */
    private void startOnlineRecognition(int index) {
        Intent intent = new Intent(OriginalLanguageActivity.this, RecognizeActivity.class);
        intent.putExtra(CaptionUtils.videoUri, this.videoUri);
        intent.putExtra(CaptionUtils.languageOriginal, onlineLanguages.get(index).first);
        intent.putExtra(CaptionUtils.languageTranslated, CaptionUtils.undefinedValue);
        intent.putExtra(CaptionUtils.videoDuration, videoMinutes);
        startActivity(intent);
        recentLanguages.addRecent(onlineLanguages.get(index));
        finish();
    }

    /**
     * Records a launch, then opens RecognizeActivity for captions or the translation screen with
     * language mode 5. It adds the pick to recents and finishes.
     */
    private void startVclRecognition(int position) {
        TestPeriodManager.recordLaunch(this);

        if (!translateMode) {
            Intent vcl_intent = new Intent(getApplicationContext(), RecognizeActivity.class);
            vcl_intent.putExtra(CaptionUtils.videoUri, videoUri);
            vcl_intent.putExtra(CaptionUtils.languageOriginal, vclOnlineLanguages.get(position).first);
            vcl_intent.putExtra(CaptionUtils.languageTranslated, CaptionUtils.undefinedValue);
            vcl_intent.putExtra(CaptionUtils.videoDuration, videoMinutes);
            startActivity(vcl_intent);
        } else {
            Intent vcl_intent = new Intent(this, TranslateLanguageActivity.class);
            vcl_intent.putExtra(CaptionUtils.videoUri, videoUri);
            vcl_intent.putExtra(CaptionUtils.languageOriginal, vclOnlineLanguages.get(position).first);
            vcl_intent.putExtra(CaptionUtils.videoDuration, videoMinutes);
            vcl_intent.putExtra(CaptionUtils.languageMode, 5);
            startActivity(vcl_intent);
            recentLanguages.addRecent(vclOnlineLanguages.get(position));
            finish();
        }
        recentLanguages.addRecent(vclOnlineLanguages.get(position));
        finish();
    }

    @Override
    public void onLanguageClick(View v, int position, int listType) {
        switch (listType) {
            case 0:
                onOfflineLanguageClicked(position);
                break;
            case 1:
                verifyCreditAndStart(position);
                break;
            case 2:
                onRecentLanguageClicked(position);
                break;
            case 5:
                startVclRecognitionAsync(position);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + listType);
        }
    }
}
