package org.evvora.autocaptions.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import org.evvora.autocaptions.R;

public class DocumentPicker {
    public static void openDocumentPicker(final Activity activity, final int requestCode, final String mime_type) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .addFlags(1024)
                .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                .putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                .setType(mime_type);

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No app accepted the requested MIME type, so the same intent is retried with the
            // wildcard type; the request code is unchanged, so the result still reaches the same
            // handler.
            intent.setType("*/*");
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e2) {
                showUnsupportedToast(activity);
                return;
            }
            // Reached only when the wildcard retry has started, and records which requested type
            // had no handler; the failure path returns earlier and logs through
            // showUnsupportedToast instead.
            Map<String, String> params = new HashMap<>();
            params.put("OK", "set type " + mime_type);
            Analytics.trackEvent("Open file error", params);
        }
    }

    public static void openVideoPicker(final Activity activity, final int requestCode, final String mime_type) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setType(mime_type);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Checks for a handler up front instead of catching ActivityNotFoundException, so this
        // method needs no exception path.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.setType("*/*");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, requestCode);
                Map<String, String> params = new HashMap<>();
                params.put("OK", "set type " + mime_type);
                Analytics.trackEvent("Open file error", params);
            } else {
                showUnsupportedToast(activity);
            }
        }
    }

    private static void showUnsupportedToast(final Activity activity) {
        Toast toast = Toast.makeText(activity.getApplicationContext(), R.string.not_supported_device, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Map<String, String> params = new HashMap<>();
        params.put("OK", "set type */*");
        Analytics.trackEvent("Open file error", params);
    }
}
