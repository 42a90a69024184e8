package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.evvora.autocaptions.utils.MediaHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchasesActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private PurchasesActivity open(Intent intent) {
        return Robolectric.buildActivity(PurchasesActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void opensMinutesTabOrSubscriptionTabAndLoadsNoOfferingsUnpaid() {
        Intent intent = new Intent(context, PurchasesActivity.class);
        PurchasesActivity minutes = open(intent);
        assertEquals(0, ((ViewPager) minutes.findViewById(R.id.viewPager)).getCurrentItem());
        // the billing stand-in has no offerings: prices stay unknown
        assertEquals("N/A", ((TextView) minutes.findViewById(R.id.textView10m)).getText().toString());

        PurchasesActivity subscription = open(intent.putExtra(MediaHelper.subscriptionTabKey, true));
        assertEquals(1, ((ViewPager) subscription.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
