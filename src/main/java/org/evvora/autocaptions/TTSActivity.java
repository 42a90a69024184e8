/*
 * Runs the screen for one text-to-speech video job. onCreate takes a video Uri from the launching
 * intent, sends the same extras to TTSService as a foreground service, and listens for local
 * broadcasts on "ForegroundServiceUpdates". progressReceiver handles each broadcast by the key its
 * extras hold: a positive init result shows an error dialog, a percent moves the circular bar, a
 * done flag shows play and share, and an output Uri is stored for those buttons. The running flag,
 * set by progress and cleared on completion or stop, decides whether back and the toolbar home
 * button ask before stopping the service. A background thread loads a faint thumbnail, and an ad
 * may load for users with few credits.
 */
package org.evvora.autocaptions;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.ads.MaxAdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.evvora.autocaptions.services.TTSService;
import org.evvora.autocaptions.utils.AdEligibility;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.InstallTracker;
import org.evvora.autocaptions.utils.CreditStore;
import org.evvora.autocaptions.utils.PosthogTracker;

public class TTSActivity extends AppCompatActivity implements View.OnClickListener {

    public CircularProgressBar progressBar;
    public TextView progressText;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton cancelButton;
    private ImageButton shareButton;
    private ImageView thumbnailView;
    private MaxAdView adView;

    /**
     * Filled from the "Output_Uri" broadcast; while it is still null, play and share only log a
     * "null" event.
     */
    Uri outputUri;
    /**
     * Read in onResume, where modeOne shows errorMessage and finishes and modeTwo fills the
     * progress display.
     */
    int startState = MediaHelper.unsetValue;
    /**
     * True between onPause and onResume; while true, onTranscodeDone leaves the notification in
     * place.
     */
    boolean inBackground = false;
    /**
     * Set on every progress update and cleared on completion or stop; back and home confirm only
     * while it is true.
     */
    boolean running = false;
    private boolean pendingFlag = false;

    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // The keys are tested in this order, so a broadcast carrying several keys is handled
            // only for the first one that matches.
            if (bundle.containsKey("TaskInitResult")) {
                int result = intent.getIntExtra("TaskInitResult", 0);
                // Only a positive result counts as a failure; zero and negative values are
                // ignored.
                if(result > 0) {
                    showErrorDialog();
                }
            }
            else if (bundle.containsKey("TaskPercent")) {
                int progress = intent.getIntExtra("TaskPercent", 0);
                String message = bundle.getString("ServiceMessage", "");
                updateProgress(progress, message);
            }
            else if(bundle.containsKey("TaskDone")) {
                onTranscodeDone();
            }
            else if(bundle.containsKey("Output_Uri")) {
                // Kept for the play and share buttons; the status line shows the file name after
                // the output label.
                outputUri = bundle.getParcelable("Output_Uri");
                statusText.setText(getString(R.string.output_file) + " " + bundle.getString("Output_Name", ""));
            }
        }
    };

    String errorMessage = "";

    private void cancelNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Notification id 3 is cancelled whenever the user comes back to this screen, or when
            // the job finishes while the screen is in front.
            notificationManager.cancel(3);
        }
    }

    /**
     * Back handler that is enabled from the start; it is only added once the service has started,
     * so before that back keeps its default behaviour.
     */
    private class BackCallback extends OnBackPressedCallback {

        public BackCallback() {
            super(true);
        }

        @Override
        public void handleOnBackPressed() {
            if(running) {
                showCancelDialog();
            }
            else {
                stopTranscodeService();
                finish();
            }
        }
    }

    /**
     * Yes stops the service, logs the cancel and closes the screen; No only dismisses the dialog
     * and leaves the job running.
     */
    private void showCancelDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.cancel_transcoding);

        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            stopTranscodeService();
            PosthogTracker.logEvent("TTSActivity", "cancel","OK");
            finish();
        });

        builder.setNegativeButton(R.string.no, (dialog, id) -> {
            // User cancelled the dialog
            dialog.dismiss();
        });
        builder.show();
    }

    private void showErrorDialog() {
        // Posted through runOnUiThread so it can be called from any thread; it is skipped if the
        // activity is already finishing.
        runOnUiThread(() -> {
            // Ensure the activity is not in the process of finishing
            if (isFinishing()) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(TTSActivity.this);
            builder.setTitle(R.string.tts_video);
            builder.setMessage(R.string.unexpected_error);
            // Not cancelable, so the only way out is the button, which closes the screen.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.got_it, (dialog, which) -> {
                PosthogTracker.logEvent("handleTTSError", "got it", "error");
                finish();
            });
            builder.show();
        });
    }

    /**
     * Ads are considered only when install age is at least 10 and credits are at most 4; for
     * example, age 12 with 4 credits qualifies, but 5 credits does not.
     */
    private void maybeLoadAd() {

        int credits = new CreditStore(this).getCredits();

        // Only show ads to users with few credits.
        boolean showAds = InstallTracker.getInstallAge(this) >= 10 && credits <= 4;

        if(showAds) {
            AdEligibility.check(this, previewOnly -> {
                // The ad view is looked up and loaded only when the eligibility check reports that
                // the user is not limited to previews.
                if (!previewOnly) {
                    adView = findViewById(R.id.appLovinViewTranscode);
                    adView.loadAd();
                }
            });
        }
    }

    private void startTranscodeService(Bundle bundle) {
        // With no bundle, neither the receiver nor the back handler is registered and no service
        // starts.
        if (bundle == null) {
            PosthogTracker.logEvent("TTSActivity","start","Received null bundle, exiting.");
            return;
        }

        // The receiver is registered before the service starts, so its earliest broadcasts are not
        // lost.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(progressReceiver,
                new IntentFilter("ForegroundServiceUpdates"));

        Intent serviceIntent = new Intent(TTSActivity.this, TTSService.class);
        // The service gets the same extras this activity was launched with.
        serviceIntent.putExtras(bundle);
        startForegroundService(serviceIntent);

        getOnBackPressedDispatcher().addCallback(this, new TTSActivity.BackCallback());
    }

    private void stopTranscodeService() {
        stopService(new Intent(TTSActivity.this, TTSService.class));
        // Called on confirmed cancel and when leaving while idle; clearing running here keeps the
        // back logic in step.
        running = false;
    }

    /**
     * Logs the failure, then shows a centered toast on the UI thread, because it is called from
     * the thumbnail worker thread.
     */
    public void reportFailure(String info1, String info2) {
        PosthogTracker.logEvent("TTSActivity",info1, info2);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.video_creation_failed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }

    public void updateProgress(int progress, String message) {
        // The view updates are posted to the UI thread; for example, progress 42 sets the bar to
        // 42 of its maximum of 100 and the text to "42%".
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        });
        // Set right away on the calling thread, so a back press handled next already sees the job
        // as running.
        running = true;
    }

    public void onTranscodeDone() {
        // Fills the bar and swaps cancel for play and share, which stay hidden until this point.
        runOnUiThread(() -> {
            progressBar.setProgress(100f);
            progressText.setText("100%");
            playButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        });

        // While the screen is in the background the notification stays; otherwise it is removed
        // here.
        if(!inBackground) {
            cancelNotification();
        }
        running = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.imageButtonCancel) {
            // Cancel always asks for confirmation, even when no job is running.
            showCancelDialog();
        }
        else if(id == R.id.imageButtonPlay) {
            if(outputUri!= null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the result in any app that can view an MP4 at that Uri.
                intent.setDataAndType(outputUri, "video/mp4");
                startActivity(intent);
                PosthogTracker.logEvent("TTSActivity", "Play","OK");
            }
            else {
                PosthogTracker.logEvent("TTSActivity", "Play","null");
            }
        }
        else if(id == R.id.imageButtonShare) {
            if(outputUri!= null) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, outputUri);
                share.setType("video/*");
                // Grants the receiving app read access to the output content Uri; the chooser is
                // titled with the app name.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getResources().getText(R.string.app_name)));
                PosthogTracker.logEvent("TTSActivity", "Share","OK");
            }
            else {
                PosthogTracker.logEvent("TTSActivity", "Share","null");
            }
        }
    }

    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tts);

        // The screen stays on while this activity is visible during the long job.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Uri uriVideo = null;
        // Reading a parcelable from bad extras can throw; any exception is logged and closes the
        // screen before views are bound or the service starts.
        try {
            if(getIntent() == null || getIntent().getExtras() == null) {
                finish();
                return;
            }

            uriVideo = getIntent().getExtras().getParcelable(MediaHelper.videoUriKey);
        }
        catch (Exception e) {
            PosthogTracker.logEvent("TTSActivity", "onCreate","catch getExtras");
            finish();
            return;
        }

        // Without a source video there is nothing to process, so the screen closes before starting
        // the service.
        if(uriVideo == null) {
            PosthogTracker.logEvent("TTSActivity", "onCreate","uriVideo null");
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbarTrascode);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playButton = findViewById(R.id.imageButtonPlay);
        cancelButton = findViewById(R.id.imageButtonCancel);
        shareButton = findViewById(R.id.imageButtonShare);
        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Play and share stay hidden until onTranscodeDone reveals them.
        playButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);

        progressBar = findViewById(R.id.progressBarTranscode);
        // A maximum of 100 lets broadcast percentages map directly onto the bar.
        progressBar.setProgressMax(100);
        progressBar.setProgress(0);
        progressText = findViewById(R.id.progressText);
        progressText.setText("0%");

        thumbnailView = findViewById( R.id.imageViewTranscode );
        statusText = findViewById(R.id.textTranscode);

        // The lambda needs an effectively final copy of the Uri.
        final Uri uriTmp = uriVideo;
        // The thumbnail is read off the main thread and applied on the UI thread; alpha 20 out of
        // 255 makes it a faint backdrop behind the progress.
        new Thread(() -> {
            try {
                Pair<Bitmap, ?> result = MediaHelper.getVideoThumbnailAndDuration(this, uriTmp);

                runOnUiThread(() -> {
                    if (result != null) {
                        thumbnailView.setImageBitmap(result.first);
                        thumbnailView.setImageAlpha(20);
                    }
                });
            } catch (Exception e) {
                String stackTrace = e.toString();
                reportFailure("imageViewTranscode exception", stackTrace);
            }
        }).start();

        // The service starts only after all views are bound, since its broadcasts update them.
        startTranscodeService(getIntent().getExtras());
        maybeLoadAd();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Only stops this activity from receiving updates; the service is not stopped here and
        // keeps running after the screen is destroyed.
        localBroadcastManager.unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up button follows the same rule as BackCallback: confirm while running,
        // otherwise stop and close.
        if (id == android.R.id.home) {
            if(running) {
                showCancelDialog();
            }
            else{
                stopTranscodeService();
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        inBackground = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Returning to the screen removes notification 3, because progress is visible again.
        cancelNotification();
        inBackground = false;
        if(startState == MediaHelper.modeOne) {
            Toast toast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            finish();
        }
        else if(startState == MediaHelper.modeTwo) {
            progressBar.setProgress(100f);
            progressText.setText("100%");
        }
        super.onResume();
    }
}
