/*
 * Sets up app-wide services at process start: configures RevenueCatProvider, asks PosthogTracker
 * for remote config, runs SharedVideoImportManager cleanup on a background thread so startup is
 * not blocked, and installs CrashHandler.
 */
package org.evvora.autocaptions;

import android.app.Application;

import org.evvora.autocaptions.utils.SharedVideoImportManager;
import org.evvora.autocaptions.utils.CrashHandler;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.RevenueCatProvider;

public final class VoicellaApplication extends Application {
    private static void importSharedVideos(VoicellaApplication application) {
        SharedVideoImportManager.cleanupTrackedImports(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RevenueCatProvider.configure(this);
        PosthogTracker.INSTANCE.fetchRemoteConfig(this);
        new Thread(() -> importSharedVideos(this)).start();

        CrashHandler.Companion.install();
    }
}
