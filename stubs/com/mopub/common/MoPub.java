// Stand-in for the MoPub SDK (discontinued, not served): initialisation finishes at once, with no ad network.
package com.mopub.common;

import android.content.Context;

public class MoPub {
    /**
     * The configuration is ignored, and the listener is called before initializeSdk returns.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        if (listener != null) listener.onInitializationFinished();
    }
}
