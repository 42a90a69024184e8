package org.evvora.autocaptions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.revenuecat.purchases.Purchases;

import app.listeners.MainActivitySdkInitListener;

public class MainActivity extends Activity {
    /**
     * Calls a hook with an empty body, so it has no effect.
     */
    public static void warmUp() {
        emptyHook();
    }

    private SdkInitializationListener createSdkListener() {
        return new MainActivitySdkInitListener();
    }

    private static void emptyHook() {}

    /**
     * Writes only while the flag is still true. commit() stores it synchronously before the
     * activity continues.
     */
    private void markFirstRunDone(){
            SharedPreferences sharedPrefs = this.getSharedPreferences("main",MODE_PRIVATE);
            if(sharedPrefs.getBoolean("first", true)) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("first", false);
                editor.commit();
            }
    }

    /**
     * Logging is turned off for this SDK. Initialization completes through the listener from
     * createSdkListener.
     */
    private void initMoPub() {
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(getString(R.string.mo_pub_banner_id));
        configBuilder.withLogLevel(MoPubLog.LogLevel.NONE);
            MoPub.initializeSdk(this, configBuilder.build(), createSdkListener());
    }

    private void openHistory(){
        Intent intent = new Intent(this, HistoryActivity.class);
        startActivity(intent);
        //close the splash activity
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Purchases.configure(this.getApplication(), "YOUR_REVENUECAT_API_KEY");
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus shutdownError) {

            }
        });

        initMoPub();

        AppCenter.start(getApplication(), "YOUR_APPCENTER_APP_SECRET",
                Analytics.class, Crashes.class);

            markFirstRunDone();

        // Up to API 28 (P) write access is requested first with code 1, then read access with code
        // 2. Newer versions request read access only. Each early return leaves the next step to
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},2);
                return;
            }
        }
        openHistory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // After write access is granted, read access is still checked and requested if
            // missing. A denial at either step closes the app without opening the history screen.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},2);
                        return;
                    }
                    openHistory();
                } else {
                    finish();
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openHistory();
                } else {
                    finish();
                }
                return;
            }
        }
    }
}
