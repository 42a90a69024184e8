/*
 * Runs the subscription purchase tab, which has monthly, annual and restore buttons. onViewCreated
 * binds the buttons with placeholder text, then asks SubscriptionChecker for the pro status
 * through BillingDisableCallback, and a true answer disables all three buttons. Prices replace the
 * placeholders when onOfferingsLoaded runs with a purchase manager set through setPurchaseManager.
 * A restore click, or any purchase state other than GRANT_TYPE_NONE, runs the check again through
 * BillingEnableCallback, which also shows a toast and logs an event. Clicks closer together than
 * one second are dropped.
 */
package app.listeners;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.revenuecat.purchases.models.StoreProduct;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.PurchaseManager;
import org.evvora.autocaptions.utils.SubscriptionChecker;
import org.evvora.autocaptions.utils.WindowEventListener;

public class SubscriptionFragment extends Fragment implements WindowEventListener, View.OnClickListener {
    private long lastClickTime = 0;
    private Button monthlyButton;
   private Button yearlyButton;
    private Button restoreButton;
    private PurchaseManager purchases;

    /**
     * Static entry point used by BillingDisableCallback.
     */
    public static void notifyButtonsDisabled(SubscriptionFragment subscriptionFragment, boolean success) {
        subscriptionFragment.disableButtons(success);
    }

    /**
     * Static entry point used by BillingEnableCallback.
     */
    public static void notifySubscriptionActivated(SubscriptionFragment subscriptionFragment, boolean success) {
        subscriptionFragment.showSubscriptionActivated(success);
    }

    private void disableButtons(boolean active) {
        // A false result leaves the buttons as they are, so nothing here ever re-enables them.
        if (active) {
            this.monthlyButton.setEnabled(false);
            this.yearlyButton.setEnabled(false);
            this.restoreButton.setEnabled(false);
        }
    }

    /**
     * Uses BillingEnableCallback, so unlike the check in onViewCreated, a true result also shows a toast and
     * logs an event.
     */
    private void restorePurchases() {
        SubscriptionChecker.checkProSubscription(new BillingEnableCallback(this));
    }

    private void showSubscriptionActivated(boolean active) {
        if (active) {
            this.monthlyButton.setEnabled(false);
            this.yearlyButton.setEnabled(false);
            this.restoreButton.setEnabled(false);
            Toast myToast = Toast.makeText(getContext(), R.string.subscription_is_activated, Toast.LENGTH_SHORT);myToast.setGravity(17, 0, 0);
            myToast.show();
            CaptionUtils.logAnalyticsEvent("PurchasesActivityTabOfflineFragment", getString(R.string.subscription_is_activated), "OK");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_purchases_fragment_two, container, false);
    }

    /**
     * Needs setPurchaseManager to have run first. Each product found with a non-null StoreProduct
     * gets its formatted price followed by the year or month suffix, and a missing product keeps
     * its placeholder.
     */
    @Override
    public void onOfferingsLoaded() {
        if (isAdded()) {
            if (this.purchases.getProductPrices().containsKey(PurchaseManager.annualProductId)) {
                StoreProduct myYearlyDetails = (StoreProduct) this.purchases.getProductPrices().get(PurchaseManager.annualProductId);
                if (myYearlyDetails != null) {
                    Button myYearlyButton = this.yearlyButton;
                    StringBuilder sb = new StringBuilder();
                    sb.append(myYearlyDetails.getPrice().getFormatted());
                    sb.append(getString(R.string.year));
                    myYearlyButton.setText(sb.toString());
                }
            }
            if (this.purchases.getProductPrices().containsKey(PurchaseManager.monthlyProductId)) {
                StoreProduct myMonthlyDetails = (StoreProduct) this.purchases.getProductPrices().get(PurchaseManager.monthlyProductId);
                if (myMonthlyDetails != null) {
                    Button myMonthlyButton = this.monthlyButton;
                    StringBuilder sb = new StringBuilder();
                    sb.append(myMonthlyDetails.getPrice().getFormatted());
                    sb.append(getString(R.string.month));
                    myMonthlyButton.setText(sb.toString());
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.monthlyButton = view.findViewById(R.id.buttonMonthly);
        this.yearlyButton = view.findViewById(R.id.buttonMYearly);
        this.restoreButton = view.findViewById(R.id.buttonRestoreAccess);
        this.monthlyButton.setText("N/A/MONTH");
        this.yearlyButton.setText("N/A/MONTH");
        this.restoreButton.setText(R.string.restore_subscription);
        this.monthlyButton.setOnClickListener(this);
        this.yearlyButton.setOnClickListener(this);
        this.restoreButton.setOnClickListener(this);
        // Runs after the buttons are assigned, because a true result disables them.
        SubscriptionChecker.checkProSubscription(new BillingDisableCallback(this));
    }

    /**
     * Ignores the call while no purchase manager is set. The yearly button maps to
     * annualProductId, the monthly button maps to monthlyProductId, and any other id is ignored.
     */
    public void launchBilling(int buttonId) {
        PurchaseManager myBilling = this.purchases;
        if (myBilling == null) {
            return;
        }
        if (buttonId != R.id.buttonMYearly) {
            if (buttonId != R.id.buttonMonthly) {
                return;
            }
            myBilling.startPurchase(getActivity(), PurchaseManager.monthlyProductId);
            return;
        }
        myBilling.startPurchase(getActivity(), PurchaseManager.annualProductId);
    }

    @Override
    public void onPurchaseStateChanged(int state) {
        // A restore (GRANT_TYPE_NONE) skips the subscription check.
        if (state != PurchaseManager.GRANT_TYPE_NONE) {
            // Any grant other than a restore checks the pro status again, so a finished purchase
            // disables the buttons and shows the activation toast.
            restorePurchases();
        }
    }

    @Override
    public void onClick(View view) {
        // Ignore repeated clicks within one second
        if ((SystemClock.elapsedRealtime() - this.lastClickTime) < 1000) {
            return;
        }
        // Updated only for accepted clicks, so a click at 5600 ms after one accepted at 5000 ms is
        // dropped, and one at 6000 ms passes.
        this.lastClickTime = SystemClock.elapsedRealtime();
        int id = view.getId();
        if (id != R.id.buttonMYearly && id != R.id.buttonMonthly) {
            // Any other view id is ignored.
            if (id == R.id.buttonRestoreAccess) {
                restorePurchases();
            }
        } else {
            CaptionUtils.logAnalyticsEvent("PurchasesActivityTabOfflineFragment", "launchBilling", "OK");
            launchBilling(id);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void setPurchaseManager(PurchaseManager billing) {
        this.purchases = billing;
    }
}
