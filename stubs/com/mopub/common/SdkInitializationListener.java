// Stand-in for the MoPub SDK (discontinued, not served): called when initialisation has finished.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
