package org.evvora.autocaptions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.fastapi.ApiUrls;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dd.b0_2;
import dd.e_2;
import dd.f_2;
import dd.x_2;
import dd.z_2;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.evvora.autocaptions.R;
import org.json.JSONObject;

/**
 * Tests connectivity before contacting the backend. When offline, it shows a retry dialog and
 * sends no request.
 */
public abstract class HealthChecker {

  static void dispatchStatusDialog(Activity activity, int code, String message) {
    showStatusDialog(activity, code, message);
  }

  /**
   * Main entry point to check networks, then check backend health.
   */
  public static void checkHealth(Activity activity) {
    // Check network first
    if (!isNetworkAvailable(activity)) {
      activity.runOnUiThread(() ->
          showRetryDialog(activity, activity.getString(R.string.no_internet_message))
      );
      return;
    }

    // The version sent is this fixed number. An English locale gives "?version=205&language=en".
    int appVersionCode = 205;
    String appVersion = String.valueOf(appVersionCode);
    String appLanguage = Locale.getDefault().getLanguage();

    x_2 httpClient = new x_2.a_2()
        .c(100, TimeUnit.SECONDS)
        .I(100, TimeUnit.SECONDS)
        .J(100, TimeUnit.SECONDS)
        .b();

    String baseUrl = ApiUrls.getCheckStatusUrl(activity);
    String urlWithParams = baseUrl + "?version=" + appVersion + "&language=" + appLanguage;

    z_2 request = new z_2.a_2().i(urlWithParams).b().a();
    httpClient.v(request).r(new f_2() {
      @Override
      public void a(e_2 call, b0_2 response) {
        if (!response.u()) {
          String errorBody = "";
          if(response.a() != null) {
            errorBody = response.a().f();
          }
          String clientMessage = errorBody;
          // A body that is not JSON replaces the message with "error". A JSON body without
          // "detail" is shown as the raw body text.
          try {
            JSONObject jObjError = new JSONObject(errorBody);
            if (jObjError.has("detail")) {
              clientMessage = jObjError.getString("detail");
            }
          } catch (Exception e) {
            e.printStackTrace();
            PosthogTracker.trackError("HealthChecker", "onResponse",
              "exception: " + e.getMessage());
            clientMessage = "error";
          }
          final int code = response.e();
          final String message = clientMessage;
          activity.runOnUiThread(() -> dispatchStatusDialog(activity, code, message));
        }
      }

      @Override
      public void b(e_2 call, IOException e) {
        PosthogTracker.trackError("HealthChecker", "onFailure",
            "exception: " +e.getMessage());
        // show maintenance dialog only if enabled by RemoteConfig flag
        showMaintenanceIfNeeded(activity);
      }
    });
  }

  private static void showStatusDialog(Activity activity, int code, String clientMessage) {
      // Codes below 500 show the generic maintenance text and can be dismissed. 501 shows the
      // server message with no button and cannot be cancelled. Other codes show the server message
      // with OK.
      if (code < 500) {
        showMessageDialog(activity, activity.getString(R.string.system_maintenance), true);
      } else if(code == 501) {
        showMessageDialog(activity, clientMessage, false);
      } else {
        showMessageDialog(activity, clientMessage, true);
      }
  }

  /**
   * Checks for network availability.
   */
  private static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      return activeNetwork != null && activeNetwork.isConnected();
    }
    return false;
  }

  /**
   * Displays a generic message dialog with optional OK button.
   */
  private static void showMessageDialog(Activity activity, String message, boolean cancellable) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(message);
    builder.setCancelable(cancellable);
    if (cancellable) {
      builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
    }
    activity.runOnUiThread(() -> {
      // The dialog is skipped when the activity is finishing or destroyed, because showing a
      // window on a dead activity throws.
      if (!activity.isFinishing() && !activity.isDestroyed()) {
        builder.create().show();
      }
    });
  }

  public static void showMaintenanceIfNeeded(Activity activity) {
    // Reads the cached Remote Config value. A key that was never fetched reads as false, so no
    // dialog appears.
    if (FirebaseRemoteConfig.getInstance().getBoolean("showMaintenanceDialog")) {
      activity.runOnUiThread(() ->
          showMessageDialog(activity, activity.getString(R.string.system_maintenance), true)
      );
    }
  }

  /**
   * Displays a retry dialog for network issues.
   */
  private static void showRetryDialog(Activity activity, String text) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(text);
    builder.setCancelable(true);
    builder.setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> dialog.dismiss());
    // Retry is on the negative button. It dismisses the dialog and reruns the whole check,
    // including the network test.
    builder.setNegativeButton(activity.getString(R.string.retry), (dialog, which) -> {
      dialog.dismiss();
      checkHealth(activity);
    });
    activity.runOnUiThread(() -> {
      if (!activity.isFinishing() && !activity.isDestroyed()) {
        builder.create().show();
      }
    });
  }
}
