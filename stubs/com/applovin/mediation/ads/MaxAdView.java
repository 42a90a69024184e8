// Stand-in for the AppLovin MAX SDK (its ad network can't be reached here): a banner view that no ad fills; the
// tree sets no listener on it, so a load has nothing to report.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {
    public MaxAdView(Context context) {
        super(context);
    }

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty in this stub: the SDK would request a banner and report the result to the view's
     * listener.
     */
    public void loadAd() {
    }
}
