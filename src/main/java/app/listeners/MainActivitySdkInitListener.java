/*
 * When the MoPub SDK reports that initialization has finished, calls the static
 * MainActivity.warmUp, and keeps no reference to any activity.
 */
package app.listeners;

import com.mopub.common.SdkInitializationListener;

import org.evvora.autocaptions.MainActivity;

public final class MainActivitySdkInitListener implements SdkInitializationListener {
    @Override
    public final void onInitializationFinished() {
        MainActivity.warmUp();
    }
}
