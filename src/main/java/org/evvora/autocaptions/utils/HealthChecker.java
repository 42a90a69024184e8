/*
 * Checks connectivity and then asks the backend status endpoint whether the app may run, showing
 * dialogs for the outcome. checkHealth is the entry point: with no active network it shows a retry
 * dialog whose Retry button calls checkHealth again; otherwise it sends an asynchronous GET
 * carrying version and language. A non-success reply becomes a message, taken from the JSON
 * "detail" field when present, and showStatusDialog picks the dialog by status code. A transport
 * failure shows the maintenance text only when the remote config flag is on, and a successful
 * reply shows nothing.
 */
package org.evvora.autocaptions.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.fastapi.ApiUrls;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.evvora.autocaptions.R;
import org.json.JSONObject;

public abstract class HealthChecker {

  /**
   * Package-private relay to showStatusDialog, reached from the OkHttp callback thread through
   * runOnUiThread.
   */
  static void dispatchStatusDialog(Activity activity, int code, String message) {
    showStatusDialog(activity, code, message);
  }

  /**
   * Main entry point to check networks, then check backend health.
   */
  public static void checkHealth(Activity activity) {
    // Check network first
    if (!isNetworkAvailable(activity)) {
      // Returning right after posting the dialog means no request is built while offline.
      activity.runOnUiThread(() ->
          showRetryDialog(activity, activity.getString(R.string.no_internet_message))
      );
      return;
    }

    int appVersionCode = 205;
    String appVersion = String.valueOf(appVersionCode);
    String appLanguage = Locale.getDefault().getLanguage();

    // A new client per call; with 100-second connect, read and write timeouts, a stalled backend
    // can take that long to reach onFailure.
    OkHttpClient httpClient = new OkHttpClient.Builder()
        .connectTimeout(100, TimeUnit.SECONDS)
        .readTimeout(100, TimeUnit.SECONDS)
        .writeTimeout(100, TimeUnit.SECONDS)
        .build();

    String baseUrl = ApiUrls.getCheckStatusUrl(activity);
    // Example: with base URL B and an English default locale, the request goes to
    // B?version=205&language=en.
    String urlWithParams = baseUrl + "?version=" + appVersion + "&language=" + appLanguage;

    Request request = new Request.Builder().url(urlWithParams).get().build();
    httpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // OkHttp runs this on a background thread; only non-2xx replies lead to a dialog.
        if (!response.isSuccessful()) {
          String errorBody = "";
          if(response.body() != null) {
            // string() consumes the body; a null body leaves errorBody empty, which fails JSON
            // parsing below and becomes "error".
            errorBody = response.body().string();
          }
          // The raw body stays the message when it parses as JSON but has no "detail" key.
          String clientMessage = errorBody;
          try {
            JSONObject jObjError = new JSONObject(errorBody);
            if (jObjError.has("detail")) {
              clientMessage = jObjError.getString("detail");
            }
          } catch (Exception e) {
            e.printStackTrace();
            PosthogTracker.trackError("HealthChecker", "onResponse",
              "exception: " + e.getMessage());
            // Any body that is not a JSON object, such as plain text, HTML or empty, ends up with
            // the literal message "error".
            clientMessage = "error";
          }
          final int code = response.code();
          final String message = clientMessage;
          activity.runOnUiThread(() -> dispatchStatusDialog(activity, code, message));
        }
      }

      @Override
      public void onFailure(Call call, IOException e) {
        // Reached for network-level failures such as timeouts or refused connections, not for HTTP
        // error statuses.
        PosthogTracker.trackError("HealthChecker", "onFailure",
            "exception: " +e.getMessage());
        // show maintenance dialog only if enabled by RemoteConfig flag
        showMaintenanceIfNeeded(activity);
      }
    });
  }

  private static void showStatusDialog(Activity activity, int code, String clientMessage) {
      // Codes below 500 (e.g. 404) always show the localized maintenance text and ignore the body;
      // exactly 501 shows the server message with no OK button and not cancelable, so it cannot be
      // dismissed; other codes such as 503 show the server message with OK.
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
      // False when the service is missing or there is no active, connected network.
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
    // A non-cancelable dialog gets no button, so neither back nor an outside tap can close it.
    if (cancellable) {
      builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
    }
    // Creation and show happen on the UI thread, and only while the activity is alive, so no
    // window is attached to a finishing activity.
    activity.runOnUiThread(() -> {
      if (!activity.isFinishing() && !activity.isDestroyed()) {
        builder.create().show();
      }
    });
  }

  public static void showMaintenanceIfNeeded(Activity activity) {
    // getBoolean yields false when the key has no fetched or default value, so nothing is shown
    // then.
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
    // Retry re-enters checkHealth, so the network test runs again and may bring this dialog back.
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
