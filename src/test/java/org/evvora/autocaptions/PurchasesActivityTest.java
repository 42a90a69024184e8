/*
 * Tests the purchases screen: which tab opens, restoring purchases through the backend, crediting
 * bought minutes only once, and minutes from a rewarded ad. open builds the activity with window
 * focus and advances the main looper by two seconds. restore taps the balance area, confirms the
 * dialog and polls for a toast. RewardedAd's test fill is a static switch, so noFill resets it
 * after every test to keep one test's setting out of the next.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.revenuecat.purchases.Purchases;

import backend.BackendServer;

import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.MinutesManager;
import org.evvora.autocaptions.utils.RevenueCatProvider;
import org.evvora.autocaptions.utils.RewardedMinutesStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PurchasesActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void noFill() {
        RewardedAd.setTestFill(false);
    }

    private PurchasesActivity open(Intent intent) {
        PurchasesActivity activity = Robolectric.buildActivity(PurchasesActivity.class, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the click throttle and the ad load
        return activity;
    }

    private String balance(PurchasesActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewBalance)).getText().toString();
    }

    /** Taps the balance area, answers OK to "Restore purchases" and waits for the backend's answer. */
    private String restore(PurchasesActivity activity) throws InterruptedException {
        // The toast history is cleared so the loop below waits for this restore's toast and not an
        // earlier one.
        ShadowToast.reset();
        activity.findViewById(R.id.llCredits).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 200 times at 50 ms, about ten seconds, while the main looper runs each
        // answer as it arrives. A null result means no toast came in that time.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two more seconds give queued updates, such as the balance text, time to run before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensMinutesTabOrSubscriptionTabAndLoadsNoOfferingsUnpaid() {
        Intent intent = new Intent(context, PurchasesActivity.class);
        PurchasesActivity minutes = open(intent);
        // Without the subscription extra the pager opens on item 0; with it set to true, on item
        // 1.
        assertEquals(0, ((ViewPager) minutes.findViewById(R.id.viewPager)).getCurrentItem());
        // the billing stand-in has no offerings: prices stay unknown
        assertEquals("N/A", ((TextView) minutes.findViewById(R.id.textView10m)).getText().toString());

        PurchasesActivity subscription = open(intent.putExtra(MediaHelper.subscriptionTabKey, true));
        assertEquals(1, ((ViewPager) subscription.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void restoreWithoutPurchasesFindsNoLostPurchases() throws Exception {
        BackendServer.ensureRunning(context.getString(R.string.domain));
        RevenueCatProvider.configure(context);
        PurchasesActivity activity = open(new Intent(context, PurchasesActivity.class));
        assertEquals(context.getString(R.string.no_lost_purchases), restore(activity));
        // With nothing bought, restoring leaves the balance at 3 minutes.
        assertEquals("3 minutes", balance(activity));
    }

    @Test
    public void minutesPurchaseIsCreditedOnce() throws Exception {
        BackendServer.ensureRunning(context.getString(R.string.domain));
        RevenueCatProvider.configure(context);
        // Two one-time products are registered before the screen opens, and the first restore
        // raises the balance from 3 to 18 minutes, that is 3 + 10 + 5.
        Purchases.getSharedInstance().addOneTimePurchaseForTest("10minutes");
        Purchases.getSharedInstance().addOneTimePurchaseForTest("5minutes");
        PurchasesActivity activity = open(new Intent(context, PurchasesActivity.class));

        assertEquals(context.getString(R.string.purchases_updated), restore(activity));
        assertEquals("18 minutes", balance(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A second restore finds nothing new and the stored minutes stay at 18, so each purchase
        // is credited only once.
        assertEquals(context.getString(R.string.no_lost_purchases), restore(activity));
        assertEquals(18, new MinutesManager(context).getMinutes());
    }

    @Test
    public void filledRewardedAdAddsOneMinute() {
        RewardedAd.setTestFill(true);
        PurchasesActivity activity = open(new Intent(context, PurchasesActivity.class));
        activity.findViewById(R.id.buttonAd).performClick();
        // A filled ad adds one minute, so 3 becomes 4, and RewardedMinutesStore counts one
        // rewarded minute.
        assertEquals("4 minutes", balance(activity));
        assertEquals(1, new RewardedMinutesStore(context).getRewardedMinutes());
    }

    @Test
    public void noAdIsOfferedFromEightMinutes() {
        RewardedAd.setTestFill(true);
        // Adding 5 to the 3 gives 8. At that balance the ad button shows the come-back-later toast
        // and leaves the balance unchanged.
        new MinutesManager(context).addMinutes(5);
        PurchasesActivity activity = open(new Intent(context, PurchasesActivity.class));
        activity.findViewById(R.id.buttonAd).performClick();
        assertEquals(context.getString(R.string.come_back_later), ShadowToast.getTextOfLatestToast());
        assertEquals("8 minutes", balance(activity));
    }
}
