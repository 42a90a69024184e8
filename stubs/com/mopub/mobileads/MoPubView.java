// Stand-in for the MoPub SDK (discontinued, not served): a banner view that no ad network fills; loadAd reports
// NO_FILL to its listener on the main thread, unless a test's own call to setTestFill(true) makes loads succeed.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private static boolean testFill;
    private BannerAdListener listener;
    private String adUnitId;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** A destroyed banner no longer reports to its listener. */
    public void destroy() {
        listener = null;
    }

    /**
     * The ad unit id is never read in this stub, no request is made, and a listener cleared by
     * destroy before the post runs gets nothing.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (testFill) listener.onBannerLoaded(this);
            else listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        });
    }
}
