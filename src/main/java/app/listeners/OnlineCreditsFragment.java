/*
 * Runs the online-minutes purchase tab: it shows a minutes balance, four priced minute packs, a
 * restore entry and a rewarded-video button. onViewCreated either finishes the host activity when
 * the minutes manager reports it is disabled, or binds the views, maps package ids to label/button
 * pairs and starts an ad load. The ad callbacks store the loaded ad and style the ad button.
 * Dismissing an ad clears it and loads another, and an earned reward adds one minute. The purchase
 * manager arrives through setPurchaseManager, and prices fill the labels when onOfferingsLoaded
 * fires. Clicks closer together than one second are dropped.
 */
package app.listeners;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.revenuecat.purchases.models.StoreProduct;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.MinutesManager;
import org.evvora.autocaptions.utils.PurchaseManager;
import org.evvora.autocaptions.utils.RewardedMinutesStore;
import org.evvora.autocaptions.utils.WindowEventListener;

public class OnlineCreditsFragment extends Fragment implements WindowEventListener, View.OnClickListener {
    /**
     * SystemClock.elapsedRealtime of the last accepted click. It starts at 0, so the first click
     * passes once the device has been up for more than a second.
     */
    private long lastClickTime = 0;
    private TextView balanceView;
    private Button tempButton;
    private ImageButton button5m;
    private ImageButton button10m;
    private ImageButton button30m;
    private ImageButton button60m;
    private LinearLayout creditsLayout;
    private TextView label10m;
    private TextView label30m;
    private TextView label60m;
    private TextView label5m;
    private Button adButton;
    private RewardedAd rewardedAd;
    /**
     * Captured in onWindowFocusChanged and reused by every styleToggleButton call. It stays null
     * until the window first gains focus.
     */
    private ColorStateList adTintList;
    private MinutesManager minutesManager;
    private RewardedMinutesStore rewardTracker;
    /**
     * Maps a package id to its price label and buy button. It is filled only on the enabled path
     * of onViewCreated, and both refreshPackagePrices and purchaseMinutes look up prices and
     * purchases by these keys.
     */
    private Map<String, Pair<TextView, ImageButton>> packageViews = new HashMap<>();
    /**
     * Set only through setPurchaseManager. purchaseMinutes returns early while it is null.
     */
    private PurchaseManager purchases;

    /**
     * Static entry point for RewardListenerAdapter, which holds the fragment and forwards each
     * earned reward here.
     */
    public static void onRewardEarned(OnlineCreditsFragment fragment, RewardItem reward) {
        fragment.addRewardedMinutes(reward);
    }

    /**
     * Adds exactly one minute for every reward, whatever the RewardItem amount is. The balance
     * label is refreshed right away, and the same minute is also recorded in rewardTracker.
     */
    private void addRewardedMinutes(RewardItem reward) {
        minutesManager.addMinutes(1);
        balanceView.setText(minutesManager.getMinutesLabel());
        CaptionUtils.logAnalyticsEvent("PurchasesActivityTabOnlineFragment", "onRewarded", "OK");
        rewardTracker.addMinutes(1);
    }

    /**
     * Does nothing once the fragment is detached. A balance below 8 minutes requests an ad; for
     * example, 7 triggers a load. At 8 or more, the button shows the no-ad text instead.
     */
    private void loadAd() {
        if (isAdded()) {
            if (this.minutesManager.getMinutes() < 8) {
                AdRequest request = new AdRequest.Builder().build();
                // The result comes back asynchronously through adLoadCallback, which either stores
                // the ad or calls loadAd again.
                RewardedAd.load(getActivity(), getString(R.string.ad_unit_id), request, this.adLoadCallback);
            } else {
                this.adButton.setText(R.string.no_ad_available);
            }
        }
    }

    /**
     * Labels are updated only for ids that have a non-null StoreProduct in the price map. Packs
     * with no price keep their "N/A" text.
     */
    private void refreshPackagePrices() {
        for (Map.Entry<String, Pair<TextView, ImageButton>> entry : packageViews.entrySet()) {
            String sku = entry.getKey();
            Pair<TextView, ImageButton> tv = entry.getValue();
            if (this.purchases.getProductPrices().containsKey(sku)){
                StoreProduct durationPrice = (StoreProduct) this.purchases.getProductPrices().get(sku);
                if (durationPrice != null) {
                    tv.first.setText(durationPrice.getPrice().getFormatted());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_purchases_fragment_one, container, false);
        return view;
    }

    @Override
    public void onOfferingsLoaded() {
        // Offerings can arrive after the fragment detaches, so the guard avoids touching views
        // that way.
        if (isAdded()) {
            refreshPackagePrices();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.tempButton = (Button)view.findViewById(R.id.buttonTemp);
        this.tempButton.setOnClickListener(this);
        // Built before the enabled check. On the disabled path the activity is finished and every
        // other view field stays null.
        this.minutesManager = new MinutesManager(view.getContext());
        if (!this.minutesManager.isEnabled()) {
            CaptionUtils.logAnalyticsEvent("MinutesManager", "PurchaseActivity", "working == false");
            if (isAdded()) {
                getActivity().finish();
            }
        } else {
            this.rewardTracker = new RewardedMinutesStore(view.getContext());
            this.balanceView = (TextView)view.findViewById(R.id.textViewBalance);
            this.button5m = (ImageButton)view.findViewById(R.id.imageButton5m);
            this.button10m = (ImageButton)view.findViewById(R.id.imageButton10m);
            this.button30m = (ImageButton)view.findViewById(R.id.imageButton30m);
            this.button60m = (ImageButton)view.findViewById(R.id.imageButton60m);
            this.creditsLayout = (LinearLayout)view.findViewById(R.id.llCredits);
            this.label5m = (TextView)view.findViewById(R.id.textView5m);
            this.label10m = (TextView)view.findViewById(R.id.textView10m);
            this.label30m = (TextView)view.findViewById(R.id.textView30m);
            this.label60m = (TextView)view.findViewById(R.id.textView60m);
            // Placeholder text that stays until refreshPackagePrices finds a price for the pack.
            this.label5m.setText("N/A");
            this.label10m.setText("N/A");
            this.label30m.setText("N/A");
            this.label60m.setText("N/A");
            this.button5m.setOnClickListener(this);
            this.button10m.setOnClickListener(this);
            this.button30m.setOnClickListener(this);
            this.button60m.setOnClickListener(this);
            this.creditsLayout.setOnClickListener(this);
            // These keys must match the product ids in the purchase manager's price map, or a pack
            // never gets a price and can never be bought.
            this.packageViews.put("5minutes", new Pair<>(this.label5m, this.button5m));
            this.packageViews.put("10minutes", new Pair<>(this.label10m, this.button10m));
            this.packageViews.put("30minutes", new Pair<>(this.label30m, this.button30m));
            this.packageViews.put("60minutes", new Pair<>(this.label60m, this.button60m));
            Button button = (Button)view.findViewById(R.id.buttonAd);
            this.adButton = button;
            button.setOnClickListener(this);
            // The balance is shown before loadAd, because loadAd decides from the same minute
            // count whether to request an ad.
            this.balanceView.setText(this.minutesManager.getMinutesLabel());
            loadAd();
            CaptionUtils.logAnalyticsEvent("PurchasesActivityTabOnlineFragment", "OnCreate", "OK");
        }
    }

    /**
     * Finds the pack whose button is the one clicked and starts a purchase for its id. Nothing
     * happens while the price map is still empty, so packs cannot be bought before offerings load.
     */
    public void purchaseMinutes(ImageButton button) {
        if (this.purchases == null) {
            return;
        }
        for (Map.Entry<String, Pair<TextView, ImageButton>> entry : this.packageViews.entrySet()) {
            String packageId = entry.getKey();
            Pair<TextView, ImageButton> prod = entry.getValue();
            if (prod.second.equals(button) && !this.purchases.getProductPrices().isEmpty()) {
                this.purchases.startPurchase(getActivity(), packageId);
            }
        }
    }

    public void showRewardedVideo() {
        if (this.rewardedAd != null && isAdded()) {
            // The button is styled as inactive before the ad shows. It becomes active again only
            // after the next successful load.
            CaptionUtils.styleToggleButton(this.adButton, this.adTintList, false);
            this.rewardedAd.show(getActivity(), this.rewardCallback);
        }
    }

    /**
     * onAdDismissedFullScreenContent() clears the stored ad and starts a new load, so showRewardedVideo never shows the same ad
     * object twice.
     */
    FullScreenContentCallback rewardedAdCallback = new FullScreenContentCallback() {
        // Dropping the shown ad and requesting a fresh one means each RewardedAd object is shown
        // at most once.
        @Override
        public void onAdDismissedFullScreenContent() {
            OnlineCreditsFragment.this.rewardedAd = null;
            OnlineCreditsFragment.this.loadAd();
            CaptionUtils.styleToggleButton(OnlineCreditsFragment.this.adButton, OnlineCreditsFragment.this.adTintList, false);
        }

        @Override
        public void onAdShowedFullScreenContent() { }
    };

    /**
     * A failure calls loadAd again at once. Loading therefore repeats until an ad loads, the
     * balance reaches 8, or the fragment detaches.
     */
    RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            OnlineCreditsFragment.this.loadAd();
            CaptionUtils.styleToggleButton(OnlineCreditsFragment.this.adButton, OnlineCreditsFragment.this.adTintList, false);
        }

        @Override
        public void onAdLoaded(RewardedAd ad) {
            OnlineCreditsFragment.this.rewardedAd = ad;
            OnlineCreditsFragment.this.rewardedAd.setFullScreenContentCallback(OnlineCreditsFragment.this.rewardedAdCallback);
            CaptionUtils.styleToggleButton(OnlineCreditsFragment.this.adButton, OnlineCreditsFragment.this.adTintList, true);
        }
    };

    /**
     * Created during field initialization, so it already refers to this fragment before onViewCreated runs.
     */
    OnUserEarnedRewardListener rewardCallback = new RewardListenerAdapter(this);

    @Override
    public void onPurchaseStateChanged(int state) {
        // A restore (GRANT_TYPE_NONE) refreshes the balance label. balanceView is only assigned on
        // the enabled path of onViewCreated.
        if (state == PurchaseManager.GRANT_TYPE_NONE) {
            // States other than GRANT_TYPE_NONE leave the label unchanged here.
            this.balanceView.setText(this.minutesManager.getMinutesLabel());
        }
    }

    /**
     * The ad button shows the ad when it is activated. Otherwise it shows a toast chosen by the
     * balance. buttonTemp resets the balance, llCredits opens the restore dialog, and the four
     * pack buttons start a purchase.
     */
    @Override
    public void onClick(View view) {
        // Ignore repeated clicks within one second
        if ((SystemClock.elapsedRealtime() - this.lastClickTime) < 1000) {
            return;
        }
        // The stamp changes only for accepted clicks. For example, with an accepted click at 5000
        // ms, a click at 5600 ms is dropped and one at 6000 ms passes, because 6000 - 5000 is not
        // below 1000.
        this.lastClickTime = SystemClock.elapsedRealtime();
        int id = view.getId();
        if (id != R.id.buttonAd) {
            if (id != R.id.buttonTemp) {
                if (id != R.id.llCredits) {
                    switch (id) {
                        case R.id.imageButton10m:
                        case R.id.imageButton30m:
                        case R.id.imageButton5m:
                        case R.id.imageButton60m:
                            CaptionUtils.logAnalyticsEvent("PurchasesActivityTabOnlineFragment", "launchBilling", "OK");
                            purchaseMinutes((ImageButton)view);
                            break;
                    }
                } else {
                    purchases.showRestoreDialog(getActivity());
                }
            } else {
                minutesManager.resetBalance();
            }
        } else if (this.adButton.isActivated()) {
            CaptionUtils.logAnalyticsEvent("PurchasesActivityTabOnlineFragment", "showRewardedVideo", "OK");
            showRewardedVideo();
        } else {
            Toast myToast;
            // Below 8 minutes an ad should be loadable, so the toast reports that none is ready
            // yet. At 8 or more, loadAd does not request ads at all.
            if (minutesManager.getMinutes() < 8) {
                CaptionUtils.logAnalyticsEvent("PurchasesActivityTabOnlineFragment", "ad_not_loaded", "OK");
                myToast = Toast.makeText(getContext(), R.string.ad_not_loaded, Toast.LENGTH_SHORT);
            } else {
                CaptionUtils.logAnalyticsEvent("PurchasesActivityTabOnlineFragment", "MAX_REWARDING_BALLANCE", "OK");
                myToast = Toast.makeText(getContext(), R.string.come_back_later, Toast.LENGTH_SHORT);
            }
            myToast.setGravity(17, 0, 0);
            myToast.show();
        }
        // Runs after every accepted click, so a reset or a finished purchase shows up in the
        // label.
        balanceView.setText(minutesManager.getMinutesLabel());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (isAdded()) {
                // Captures the tint that every later styleToggleButton call reuses, then reapplies
                // styling that matches the button's current activated state.
                this.adTintList = this.adButton.getBackgroundTintList();
                Button button = this.adButton;
                CaptionUtils.styleToggleButton(button, this.adTintList, button.isActivated());
            }
        }
    }

    @Override
    public void setPurchaseManager(PurchaseManager billing) {
        // Must run before the pack, restore or price paths can do anything useful.
        this.purchases = billing;
    }
}
