// Stand-in for Microsoft AppCenter Analytics (a retired service): events go to the log, nothing leaves the device.
package com.microsoft.appcenter.analytics;

import android.util.Log;

import java.util.Map;

public class Analytics {
    public static void trackEvent(String name, Map<String, String> properties) {
        Log.d("AppCenterAnalytics", name + " " + properties);
    }
}
