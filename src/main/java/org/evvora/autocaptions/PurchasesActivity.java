/*
 * Hosts a two-tab pager of purchase screens, credits at index 0 and subscription at index 1, and
 * relays billing events from a PurchaseManager to both tab fragments. onCreate creates the
 * manager, reads an intent flag that picks the starting tab, and builds the tabs. onStop detaches
 * and discards the adapter and onRestart rebuilds it, so callbacks that arrive in between find no
 * adapter and are logged as errors. Each window focus gain hands the manager to both tabs, then
 * either requests offerings or replays onOfferingsLoaded.
 */
package org.evvora.autocaptions;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.PurchaseManager;
import org.evvora.autocaptions.utils.PurchaseTabsAdapter;
import org.evvora.autocaptions.utils.WindowEventListener;

import app.listeners.OnlineCreditsFragment;
import app.listeners.SubscriptionFragment;

public class PurchasesActivity extends AppCompatActivity implements PurchaseManager.PurchaseListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PurchaseTabsAdapter pagerAdapter;
    private PurchaseManager billingManager;
    /**
     * Read once from the intent in onCreate; each setupTabs call opens index 1 when true,
     * otherwise index 0.
     */
    private boolean openChatGptTab = false;

    private void setupTabs() {
        // Built only when null, so a rebuild after onStop creates new fragment instances; the
        // index order set here is what the index-based casts elsewhere rely on.
        if (pagerAdapter == null) {
            pagerAdapter = new PurchaseTabsAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new OnlineCreditsFragment(), getString(R.string.online_languages));
            pagerAdapter.addFragment(new SubscriptionFragment(), getString(R.string.chat_gpt_languages));
        }
        // Reattached on every call because onStop detaches the adapter from the pager.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        if (openChatGptTab) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Pushes a purchase state to both tabs, assuming each fragment implements WindowEventListener.
     * With no adapter, as after onStop, the event is logged and the activity closes.
     */
    void forwardPurchaseState(int state) {
        if (pagerAdapter != null) {
            ((WindowEventListener) pagerAdapter.getItem(0)).onPurchaseStateChanged(state);
            ((WindowEventListener) pagerAdapter.getItem(1)).onPurchaseStateChanged(state);
        } else {
            PosthogTracker.trackError("PurchasesActivity adapter", "purchase",
                    "adapter == null");
            this.finish();
        }
    }

    @Override
    public void onPurchaseGranted(int productId) {
        // The product id is passed on unchanged as the state value.
        forwardPurchaseState(productId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarPurchases);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // A toolbar was installed just above, so the action bar exists here; the up arrow is
        // handled by finishing in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        // The activity is passed in both argument positions and implements
        // PurchaseManager.PurchaseListener.
        billingManager = new PurchaseManager(this, this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            openChatGptTab = bundle.getBoolean(MediaHelper.subscriptionTabKey, false);
        }

        // Runs after the view lookups and the tab flag read, because setupTabs uses both.
        setupTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Rebuilds the adapter dropped in onStop; the starting tab again follows openChatGptTab,
        // not the tab last shown.
        setupTabs();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewPager.setAdapter(null);
        tabLayout.removeAllTabs();
        // From here until onRestart, every adapter-dependent callback takes its null branch.
        pagerAdapter = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only focus gains are handled. The manager is handed to both tabs before offerings are
        // requested or replayed, so the fragments have it when onOfferingsLoaded reaches them.
        if (hasFocus) {
            if (pagerAdapter != null) {
                ((WindowEventListener) pagerAdapter.getItem(0)).setPurchaseManager(billingManager);
                ((WindowEventListener) pagerAdapter.getItem(1)).setPurchaseManager(billingManager);
                if (!billingManager.isOfferingsLoaded()) {
                    billingManager.loadOfferings();
                } else {
                    // Offerings are already loaded, so the callback is replayed directly instead
                    // of issuing a new request.
                    onOfferingsLoaded();
                }
                int currItem = viewPager.getCurrentItem();
                // Only the visible tab receives the focus change.
                if (pagerAdapter.getItem(currItem) instanceof WindowEventListener) {
                    ((WindowEventListener) pagerAdapter.getItem(currItem))
                            .onWindowFocusChanged(hasFocus);
                }
            } else {
                PosthogTracker.trackError("PurchasesActivity adapter",
                        "onWindowFocusChanged", "adapter == null");
            }
        }
    }

    @Override
    public void onOfferingsLoaded() {
        // Unlike forwardPurchaseState, a missing adapter here is only logged and the activity
        // stays open.
        if (pagerAdapter != null) {
            ((WindowEventListener) pagerAdapter.getItem(0)).onOfferingsLoaded();
            ((WindowEventListener) pagerAdapter.getItem(1)).onOfferingsLoaded();
        } else {
            PosthogTracker.trackError("PurchasesActivity adapter",
                    "onResult", "adapter == null");
        }
    }
}
