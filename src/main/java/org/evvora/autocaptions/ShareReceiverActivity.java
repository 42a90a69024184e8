/*
 * Entry point for a video shared from another app. It accepts a single-item ACTION_SEND and
 * rejects multiple items, other actions and unreadable uris. It also refuses while recognition or
 * transcoding is running; otherwise it forwards the uri and MIME type to
 * SharedVideoOptionsActivity. onCreate and onNewIntent both go through handleShareIntent, and
 * every path ends in finish.
 */
package org.evvora.autocaptions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.evvora.autocaptions.services.RecognitionService;
import org.evvora.autocaptions.services.TranscodeService;
import org.evvora.autocaptions.utils.PosthogTracker;

public class ShareReceiverActivity extends AppCompatActivity {
    /**
     * Set only once the options screen is opened, so a second delivered intent cannot open it
     * twice.
     */
    private boolean handled = false;
    private TextView statusView;
    private Uri sharedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_receiver);
        statusView = findViewById(R.id.textViewShareReceiverStatus);
        handleShareIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleShareIntent(intent);
    }

    private void handleShareIntent(Intent intent) {
        if (handled) {
            return;
        }

        String action = intent == null ? null : intent.getAction();

        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            showToast(R.string.share_single_video_only);
            finish();
            return;
        }

        if (!Intent.ACTION_SEND.equals(action)) {
            showToast(R.string.file_read_error);
            finish();
            return;
        }

        Uri mediaUri = extractSharedUri(intent);
        if (mediaUri == null) {
            showToast(R.string.file_read_error);
            finish();
            return;
        }
        sharedUri = mediaUri;

        String busyReason = currentBusyReason();
        if (busyReason != null) {
            PosthogTracker.trackError("ShareReceiverActivity", "busyGate", busyReason);
            showToast(R.string.share_busy_processing_message);
            finish();
            return;
        }

        handled = true;
        openSharedVideoOptions();
    }

    /**
     * Each running job is reported by name so analytics can tell which one blocked the share.
     */
    private String currentBusyReason() {
        boolean recognitionRunning = RecognitionService.isRunning();
        boolean transcodeRunning = TranscodeService.isActive();

        if (recognitionRunning && transcodeRunning) {
            return "recognition_and_transcode";
        }
        if (recognitionRunning) {
            return "recognition";
        }
        if (transcodeRunning) {
            return "transcode";
        }
        return null;
    }

    /**
     * The uri is taken from the first source present: an EXTRA_STREAM list with exactly one Uri,
     * then ClipData with exactly one item, then EXTRA_STREAM as a single Uri, then the intent
     * data. For example, a list with two uris gives null, which the caller reports as a read
     * error.
     */
    private Uri extractSharedUri(Intent intent) {
        if (intent == null) {
            return null;
        }

        Bundle extras = intent.getExtras();
        Object streamExtra = extras == null ? null : extras.get(Intent.EXTRA_STREAM);
        if (streamExtra instanceof ArrayList) {
            ArrayList<?> streamItems = (ArrayList<?>) streamExtra;
            if (streamItems.size() != 1) {
                return null;
            }

            Object streamItem = streamItems.get(0);
            return streamItem instanceof Uri ? (Uri) streamItem : null;
        }

        if (intent.getClipData() != null) {
            if (intent.getClipData().getItemCount() != 1) {
                return null;
            }

            return intent.getClipData().getItemAt(0).getUri();
        }

        if (streamExtra instanceof Uri) {
            return (Uri) streamExtra;
        }

        return intent.getData();
    }

    private void openSharedVideoOptions() {
        PosthogTracker.trackError("ShareReceiverActivity", "openSharedVideoOptions", "started");
        setStatusText(R.string.opening_shared_video);
        // The intent's MIME type is forwarded, or null when there is no intent.
        startActivity(SharedVideoOptionsActivity.createIntent(this, sharedUri, getIntent() == null ? null : getIntent().getType()));
        finish();
    }

    private void setStatusText(int resId) {
        statusView.setText(resId);
    }

    private void showToast(int resId) {
        Toast toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
