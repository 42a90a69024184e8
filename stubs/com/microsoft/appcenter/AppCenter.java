// Stand-in for Microsoft AppCenter (a retired service): starting it only notes the services in the log.
package com.microsoft.appcenter;

import android.app.Application;
import android.util.Log;

import java.util.Arrays;

public class AppCenter {
    /**
     * The application and the app secret are ignored.
     */
    public static void start(Application application, String appSecret, Class<?>... services) {
        Log.d("AppCenter", "start " + Arrays.toString(services));
    }
}
