/*
 * Drives one background transcode run by TranscodeService and mirrors its state on screen. Launch
 * extras supply the input video, a project name and optionally a saved session snapshot, and a
 * fresh launch with both of the first two goes through the notification-permission flow before the
 * foreground service is started. While started, the activity binds to the service and listens for
 * local broadcasts, and both sources feed the same show methods, which keep phase, running,
 * sessionState, progress, message and error in step and set the buttons. When no live service is
 * reachable, restoreState replays the last local copy of that state, and cancelling always passes
 * through canCancel.
 */
package org.evvora.autocaptions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.ads.MaxAdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.evvora.autocaptions.services.TranscodeService;
import org.evvora.autocaptions.utils.AdEligibility;
import org.evvora.autocaptions.utils.CreditStore;
import org.evvora.autocaptions.utils.InstallTracker;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.NotificationPermissionPrefs;
import org.evvora.autocaptions.utils.PosthogTracker;

/**
 * Acts as the click listener for the play, cancel and share buttons, which are wired up in
 * setupViews.
 */
public class TranscodeActivityNew extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "TranscodeActivityNew";


    /**
     * Id of the overflow item added by onCreateOptionsMenu; onOptionsItemSelected compares against
     * the same constant, so the two must stay in step.
     */
    private static final int MENU_NOTIFICATIONS = 28673;

    private AlertDialog errorDialog;          // modal error — dismissed on destroy

    private ImageButton playButton;
    private ImageButton cancelButton;
    private ImageButton shareButton;
    public CircularProgressBar progressBar;
    public TextView progressText;
    private ImageView  thumbnailView;
    private TextView outputText;
    private MaxAdView adView;

    private String projectName;
    /**
     * Set only by the show methods: unsetValue while progressing, 4 while cancelling, modeTwo on
     * completion, modeOne on failure, 3 on cancellation; onResume, canCancel, isFinished and
     * finishIfIdle read it.
     */
    private int phase = MediaHelper.unsetValue;
    /**
     * True between onPause and onResume; while true, showCompleted leaves the notification,
     * showFailed holds back its dialog and handleCancelled holds back finish, and onResume then
     * acts on phase instead.
     */
    private boolean paused = false;
    /**
     * Chooses what back and Up do: while true they open the cancel confirmation, otherwise the
     * activity finishes.
     */
    private boolean running = false;
    private Uri inputUri = null;
    /**
     * URI whose thumbnail load was last started, so loadPreview skips repeat requests for the same
     * video.
     */
    private android.net.Uri previewUri = null;
    private Uri outputUri = null;
    private String outputName = "";
    /**
     * Lets onStop and onDestroy both call unregisterStatusReceiver without unregistering twice.
     */
    private boolean receiverRegistered = false;
    private boolean serviceBound = false;
    private boolean autoStart = false;
    private TranscodeService transcodeService;
    private String errorMessage = "";

    /**
     * Local copy of the session, seeded from launch extras and overwritten by service snapshots
     * and by every show method; restoreState replays it when no service is bound.
     */
    private TranscodeService.TranscodeState sessionState = TranscodeService.TranscodeState.IDLE;
    private int progress = 0;
    private String message = "";
    private String error = "";
    /**
     * Set by the first successful startTranscodeService call, so the several permission paths that
     * end in a start send the start intent at most once per activity instance.
     */
    private boolean serviceStarted = false;
    /**
     * Set when the system settings page is opened; onResume checks it to start the transcode on
     * return.
     */
    private boolean awaitingSettings = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, android.os.IBinder service) {
            // The binder is cast to the service's LocalBinder, and the snapshot is applied at once
            // so the screen catches up on anything that happened while unbound.
            transcodeService = ((TranscodeService.LocalBinder) service).getService();
            serviceBound = true;
            applySnapshot(transcodeService.getState());
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped here; the screen keeps showing the last state it
            // applied.
            serviceBound = false;
            transcodeService = null;
        }
    };

    /**
     * Each update broadcast is dispatched on the first key it contains, checked in a fixed order,
     * so an intent carrying several keys is handled only as the first match. For example,
     * TaskPercent 42 with a message becomes showProgress(42, message), which sets ENCODING.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            if (extras.containsKey("TaskInitResult")) {
                int initResult = intent.getIntExtra("TaskInitResult", 0);
                // Only positive init results count as a failure; zero or negative results fall
                // through with no change.
                if (initResult > 0) {
                    String serviceMessage = extras.getString(
                            "ServiceMessage",
                            getString(R.string.video_creation_failed)
                    );
                    showFailed(serviceMessage);
                }
            } else if (extras.containsKey("TaskPercent")) {
                int percent = intent.getIntExtra("TaskPercent", 0);
                String serviceMessage = extras.getString("ServiceMessage", "");
                showProgress(percent, serviceMessage);
            } else if (extras.containsKey("TaskDone")) {
                showCompleted();
            } else if (extras.containsKey("TaskCancelled")) {
                handleCancelled(extras.getString("ServiceMessage", ""));
            } else if (extras.containsKey("Output_Uri")) {
                updateOutput(
                        extras.getParcelable("Output_Uri"),
                        extras.getString("Output_Name", "")
                );
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!readLaunchData(intent)) {
            finish();
            return;
        }
        updateOutput(outputUri, outputName);
        loadPreview(inputUri);
        // A live service state is preferred over the snapshot carried in the extras.
        if (serviceBound && transcodeService != null) {
            applySnapshot(transcodeService.getState());
        } else {
            restoreState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1002) {
            return;
        }
        // An empty result array, as for an interrupted request, is treated the same as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            NotificationPermissionPrefs.resetState(this);
            PosthogTracker.trackError("TranscodeActivity", "notification_permission", "granted");
            invalidateOptionsMenu();
            startTranscodeService();
        } else {
            NotificationPermissionPrefs.recordRefusal(this);
            PosthogTracker.trackError("TranscodeActivity", "notification_permission", "denied");
            showPermissionDeniedDialog(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcode);
        // Keeps the display on for as long as this screen is shown.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!readLaunchData(getIntent())) {
            finish();
            return;
        }
        // Auto-start applies only to a fresh creation with both input and project present; a
        // recreated instance has a non-null saved state and relies on restoreState and the service
        // binding instead.
        autoStart = savedInstanceState == null && inputUri != null && projectName != null;

        setupViews();
        getOnBackPressedDispatcher().addCallback(this, new BackCallback());
        updateOutput(outputUri, outputName);
        loadPreview(inputUri);

        if (autoStart) {
            // Marked running before the service reports anything, so back and Up go to the cancel
            // confirmation rather than finishing at once.
            running = true;
            autoStart = false;
            checkNotificationPermission();
        } else {
            restoreState();
        }

        loadAd2();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerStatusReceiver();
        bindToService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notification is cleared on every return to the foreground.
        cancelNotification();
        paused = false;
        // Returning from the system notification settings before the transcode was started
        if (awaitingSettings && !serviceStarted) {
            awaitingSettings = false;
            if (hasNotificationPermission()) {
                NotificationPermissionPrefs.resetState(this);
                PosthogTracker.trackError("TranscodeActivity", "notification_permission", "granted_in_settings");
                invalidateOptionsMenu();
                startTranscodeService();
                return;
            }
            PosthogTracker.trackError("TranscodeActivity", "notification_permission", "still_denied_after_settings");
            startTranscodeService();
            return;
        }
        // A failure that arrived while paused had its dialog held back; it is shown now, and
        // showErrorDialog ignores the call if one is already up.
        if (phase == MediaHelper.modeOne) {
            showErrorDialog(errorMessage);
            return;
        }
        // A cancellation that arrived while paused had its finish held back; it happens now.
        if (phase == 3) {
            finish();
            return;
        }
        if (phase == MediaHelper.modeTwo) {
            progressBar.setProgress(100f);
            progressText.setText("100%");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterStatusReceiver();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        transcodeService = null;
        dismissCancelDialog();
    }

    @Override
    protected void onDestroy() {
        unregisterStatusReceiver();
        dismissErrorDialog();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Sets the starting screen: play and share stay hidden until completion, and a maximum of 100
     * lets percentages go straight into the progress bar.
     */
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarTrascode);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) { getSupportActionBar().setDisplayHomeAsUpEnabled(true); }

        playButton = (ImageButton) findViewById(R.id.imageButtonPlay);
        cancelButton = (ImageButton) findViewById(R.id.imageButtonCancel);
        shareButton = (ImageButton) findViewById(R.id.imageButtonShare);
        thumbnailView = (ImageView) findViewById(R.id.imageViewTranscode);
        outputText = (TextView) findViewById(R.id.textTranscode);
        progressBar = (CircularProgressBar) findViewById(R.id.progressBarTranscode);
        progressText = (TextView) findViewById(R.id.progressText);

        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        playButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        progressBar.setProgressMax(100f);
        progressBar.setProgress(0);
        progressText.setText("0%");
    }


    /**
     * An ad is requested only when the install is at least 10 days old, the stored credits are 4
     * or fewer, and the AdEligibility callback reports false. For example, 12 days with 3 credits
     * runs the check, while 9 days or 5 credits skips it. The ad view is looked up only on that
     * path.
     */
    private void loadAd2() {
        CreditStore creditStore = new CreditStore(this);
        int credits = creditStore.getCredits();
        if(InstallTracker.getDaysSinceInstall(this) >= 10 && credits <= 4){
            AdEligibility.check(this, eligible -> {
                if (!eligible) {
                    adView = findViewById(R.id.appLovinViewTranscode);
                    adView.loadAd();
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (needsNotificationPermission() && !hasNotificationPermission()) {
            menu.add(
                    Menu.NONE,
                    MENU_NOTIFICATIONS,
                    Menu.NONE,
                    R.string.notification_permission_title
            ).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedID = item.getItemId();
        // Up behaves like the back callback: it confirms a cancel while running and finishes
        // otherwise.
        if (selectedID == android.R.id.home) {
            if (running) {
                confirmCancel();
            } else {
                finish();
            }
            return true;
        }
        if (selectedID == MENU_NOTIFICATIONS) {
            // The menu item is the manual route, so the dialogs log their manual variants.
            requestNotificationPermission(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private boolean needsNotificationPermission() {
        // The POST_NOTIFICATIONS runtime permission exists from API 33 (Tiramisu); on earlier
        // levels notifications need no request.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    private boolean hasNotificationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks in order: no permission needed or already granted starts at once; a prompt suppressed
     * by the prefs starts silently, logged as limit or cooldown according to isPermanentlyRefused;
     * otherwise the request flow runs. Every branch either starts the service or shows a dialog
     * whose choices lead to it.
     */
    private void checkNotificationPermission() {
        if (!needsNotificationPermission() || hasNotificationPermission()) {
            PosthogTracker.trackError("TranscodeActivity", "notification_permission", "start_with_notifications");
            startTranscodeService();
            return;
        }
        if (!NotificationPermissionPrefs.shouldPrompt(this)) {
            String reason = NotificationPermissionPrefs.isPermanentlyRefused(this)
                    ? "auto_prompt_suppressed_limit"
                    : "auto_prompt_suppressed_cooldown";
            PosthogTracker.trackError("TranscodeActivity", "notification_permission", reason);
            startTranscodeService();
            return;
        }
        requestNotificationPermission(false);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.imageButtonCancel) {
            confirmCancel();
        } else if (id == R.id.imageButtonShare) {
            Uri uri = outputUri;
            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("video/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                CharSequence chooserTitle = getResources().getText(R.string.app_name);
                startActivity(Intent.createChooser(shareIntent, chooserTitle));
                PosthogTracker.trackError("TranscodeActivity", "Share", "OK");
            } else {
                PosthogTracker.trackError("TranscodeActivity", "Share", "null");
            }
        } else if (id == R.id.imageButtonPlay) {
            Uri uri = outputUri;
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
                PosthogTracker.trackError("TranscodeActivity", "Play", "OK");
            } else {
                PosthogTracker.trackError("TranscodeActivity", "Play", "null");
            }
        }
    }

    /**
     * Returns false only when reading the extras throws or a project arrives without a video; no
     * extras at all is valid and resets every field to empty. For example, extras holding a
     * project name but no video URI return false, and the caller finishes.
     */
    private boolean readLaunchData(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            inputUri = null;
            projectName = null;
            outputUri = null;
            outputName = "";
            sessionState = TranscodeService.TranscodeState.IDLE;
            progress = 0;
            message = "";
            error = "";
            return true;
        }
        try {
            inputUri = extras.getParcelable(MediaHelper.videoUriKey);
            projectName = extras.getString(MediaHelper.preparedCaptionsKey);
            outputUri = (Uri) extras.getParcelable("Output_Uri");
            outputName = extras.getString("Output_Name", "");
            // The session state travels as an enum constant name and is parsed back by name.
            sessionState = parseSessionState(extras.getString("session_state"));
            progress = extras.getInt("session_progress", 0);
            message = extras.getString("session_message", "");
            error = extras.getString("session_error", "");
        } catch (Exception e) {
            PosthogTracker.trackError(TAG, "readLaunchData", e.toString());
            return false;
        }
        if (projectName != null && inputUri == null) {
            PosthogTracker.trackError(TAG, "readLaunchData", "project without video");
            return false;
        }
        return true;
    }

    /**
     * A null or empty name gives IDLE; an unknown name makes valueOf throw, which is logged and
     * also gives IDLE.
     */
    private TranscodeService.TranscodeState parseSessionState(String value) {
        if (value == null || value.isEmpty()) {
            return TranscodeService.TranscodeState.IDLE;
        }
        try {
            return TranscodeService.TranscodeState.valueOf(value);
        } catch (Exception e) {
            PosthogTracker.trackError(TAG, "parseLaunchState", value);
            return TranscodeService.TranscodeState.IDLE;
        }
    }

    /**
     * The explanation dialog is shown when the system would show a rationale or no request was
     * ever attempted; otherwise an earlier request was made and the system will not show a
     * rationale, so the denied dialog offers settings instead. manualRetry only changes the logged
     * labels.
     */
    private void requestNotificationPermission(boolean manualRetry) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)
                || !NotificationPermissionPrefs.wasRequestAttempted(this)) {
            showPermissionDialog(manualRetry);
        } else {
            showPermissionDeniedDialog(manualRetry);
        }
    }

    private void showPermissionDialog(boolean manualRetry) {
        PosthogTracker.trackError("TranscodeActivity", "notification_permission",
                manualRetry ? "prompt_shown_manual" : "prompt_shown");
        // Not cancelable, so the user must pick enable or continue. Enable marks the attempt
        // before requesting, which lets requestNotificationPermission tell first requests from
        // repeats later.
        new AlertDialog.Builder(this)
                .setTitle(R.string.notification_permission_title)
                .setMessage(R.string.notification_permission_message_transcode)
                .setPositiveButton(R.string.notification_permission_enable, (d, w) -> {
                    NotificationPermissionPrefs.markRequestAttempted(this);
                    PosthogTracker.trackError("TranscodeActivity", "notification_permission", "request_started");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            1002);
                })
                .setNeutralButton(R.string.notification_permission_continue_without, (d, w) -> {
                    NotificationPermissionPrefs.recordRefusal(this);
                    PosthogTracker.trackError("TranscodeActivity", "notification_permission", "continue_without");
                    startTranscodeService();
                })
                .setCancelable(false)
                .show();
    }

    private void showPermissionDeniedDialog(boolean manualRetry) {
        // When the system still allows a rationale, the positive button asks again with the same
        // request code; otherwise the system dialog will not appear, so the positive button opens
        // the settings page. Either way the neutral button starts the transcode without
        // notifications.
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.notification_permission_title)
                .setNeutralButton(
                        R.string.notification_permission_continue_without,
                        (d, w) -> {
                            PosthogTracker.trackError(
                                    "TranscodeActivity",
                                    "notification_permission",
                                    "continue_without_after_denial"
                            );
                            startTranscodeService();
                        }
                )
                .setCancelable(false);

        if (shouldShowRationale) {
            builder.setMessage(R.string.notification_permission_denied_message_transcode)
                    .setPositiveButton(R.string.notification_permission_enable, (d, w) -> {
                        NotificationPermissionPrefs.markRequestAttempted(this);
                        PosthogTracker.trackError(
                                "TranscodeActivity",
                                "notification_permission",
                                "request_restarted"
                        );
                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                1002
                        );
                    });
        } else {
            builder.setMessage(R.string.notification_permission_settings_message_transcode)
                    .setPositiveButton(R.string.notification_permission_open_settings, (d, w) -> {
                        PosthogTracker.trackError("TranscodeActivity", "notification_permission", "open_settings");
                        openNotificationSettings();
                    });
        }

        // The event is logged before the dialog is shown.
        PosthogTracker.trackError(
                "TranscodeActivity",
                "notification_permission",
                manualRetry ? "denied_dialog_manual" : "denied_dialog"
        );
        builder.show();
    }

    private void openNotificationSettings() {
        // Set before leaving so that onResume starts the transcode on return.
        awaitingSettings = true;
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        // Falls back to the app details page when no activity handles the per-app notification
        // settings action.
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", getPackageName(), null));
        }
        startActivity(intent);
    }

    /**
     * Needs both an input URI and a project name and runs only once per instance. It clears
     * awaitingSettings so a later resume does not repeat the start. startForegroundService sends
     * the start action with both values as extras.
     */
    private void startTranscodeService() {
        if (serviceStarted || inputUri == null || projectName == null) {
            return;
        }
        serviceStarted = true;
        awaitingSettings = false;
        Intent intent = new Intent(this, TranscodeService.class);
        intent.setAction("org.evvora.autocaptions.action.START_TRANSCODE");
        intent.putExtra(MediaHelper.videoUriKey, inputUri);
        intent.putExtra(MediaHelper.preparedCaptionsKey, projectName);
        startForegroundService(intent);
    }

    /**
     * A live snapshot is preferred; without one, the local state is replayed only when it is
     * terminal, so an in-progress local copy is left as shown.
     */
    private void syncWithService() {
        if (serviceBound && transcodeService != null) {
            TranscodeService.TranscodeStatus snapshot = transcodeService.getState();
            if (snapshot != null) {
                updateOutput(snapshot.getOutputUri(), snapshot.getOutputName());
                applySnapshot(snapshot);
                return;
            }
        }
        if (sessionState.isTerminal()) {
            restoreState();
        }
    }

    private void registerStatusReceiver() {
        if (receiverRegistered) {
            return;
        }
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process on that action arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                statusReceiver,
                new IntentFilter("ForegroundServiceUpdates")
        );
        receiverRegistered = true;
    }

    private void unregisterStatusReceiver() {
        if (!receiverRegistered) {
            return;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        receiverRegistered = false;
    }

    /**
     * Null arguments keep the stored values, so a later update without output data never erases
     * earlier data. runOnUiThread runs at once on the main thread and posts otherwise.
     */
    private void updateOutput(Uri uri, String name) {
        if (uri != null) {
            outputUri = uri;
        }
        if (name != null) {
            outputName = name;
        }
        runOnUiThread(() -> {
            String fileName = outputName != null ? outputName : "";
            outputText.setText(getString(R.string.output_file) + " " + fileName);
        });
    }

    /**
     * Flags of 0 leave out BIND_AUTO_CREATE, so the binding does not create the service itself. A
     * false result or a thrown exception both count as not connected and lead to finishIfIdle.
     */
    private void bindToService() {
        Intent intent = new Intent(this, TranscodeService.class);
        boolean connected;
        try {
            connected = bindService(intent, serviceConnection, 0);
        } catch (Exception e) {
            connected = false;
            PosthogTracker.trackError(TAG, "bindToTranscodeService", e.toString());
        }
        if (!connected) {
            finishIfIdle();
        }
    }

    /**
     * A terminal local state is replayed instead of closing. Otherwise the screen closes only when
     * nothing is running, the run has not completed and finish is not already under way; for
     * example, a launch without extras leaves IDLE and not running, so it finishes.
     */
    private void finishIfIdle() {
        if (sessionState.isTerminal()) {
            restoreState();
            return;
        }
        if (!running && phase != MediaHelper.modeTwo && !isFinishing()) {
            finish();
        }
    }

    /**
     * Maps the stored state onto the show methods. FAILED shows error, or message when error is
     * empty. showProgress recomputes the state from the percent, so a stored STARTING with
     * progress 5 becomes PREPARING.
     */
    private void restoreState() {
        switch (sessionState) {
            case STARTING:
            case PREPARING:
            case ENCODING:
                showProgress(progress, message);
                break;
            case CANCELLING:
                showCancelling(progress);
                break;
            case COMPLETED:
                showCompleted();
                break;
            case FAILED:
                showFailed(error.isEmpty() ? message : error);
                break;
            case CANCELLED:
                handleCancelled(message);
                break;
            case IDLE:
                break;
        }
    }

    /**
     * Copies the snapshot fields, then re-renders through the same show methods the broadcasts
     * use. Those methods overwrite sessionState again, so ENCODING at 5% is stored as PREPARING.
     * The preview uses the snapshot's input URI and falls back to the launch URI.
     */
    private void applySnapshot(TranscodeService.TranscodeStatus snapshot) {
        if (snapshot == null) {
            return;
        }
        sessionState = snapshot.getState();
        progress = snapshot.getProgress();
        message = snapshot.getMessage();
        error = snapshot.getError();
        loadPreview(snapshot.getInputUri() != null ? snapshot.getInputUri() : inputUri);
        updateOutput(snapshot.getOutputUri(), snapshot.getOutputName());
        switch (snapshot.getState()) {
            case STARTING:
            case PREPARING:
            case ENCODING:
                showProgress(snapshot.getProgress(), snapshot.getMessage());
                break;
            case CANCELLING:
                showCancelling(snapshot.getProgress());
                break;
            case COMPLETED:
                showCompleted();
                break;
            case FAILED:
                showFailed(snapshot.getError());
                break;
            case CANCELLED:
                handleCancelled(snapshot.getMessage());
                break;
            case IDLE:
                break;
        }
    }

    /**
     * canCancel is checked again and a refused cancel resyncs instead. The screen switches to
     * cancelling before the service is told, using the bar's float progress rounded to an int. A
     * bound service is called directly; otherwise the cancel action is delivered through
     * startService.
     */
    private void cancelTranscode() {
        if (!canCancel()) {
            syncWithService();
            return;
        }
        showCancelling(Math.round(progressBar.getProgress()));
        if (serviceBound && transcodeService != null) {
            transcodeService.cancelTranscode();
            return;
        }
        Intent intent = new Intent(this, TranscodeService.class);
        intent.setAction("org.evvora.autocaptions.action.CANCEL_TRANSCODE");
        startService(intent);
    }

    /**
     * At most one confirmation is shown at a time; the dismiss listener clears the field only when
     * it still refers to that same dialog, so an older dismissed dialog cannot clear a newer one.
     */
    private AlertDialog cancelDialog;

    private void confirmCancel() {
        if (!canCancel()) {
            syncWithService();
            return;
        }
        Dialog shown = cancelDialog;
        if (shown != null && shown.isShowing()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.cancel_transcoding);
        dialog.setPositiveButton(R.string.yes, (d, c) -> {
            // Checked again on acceptance because the session may have ended or started cancelling
            // while the dialog was open.
            if (canCancel()) {
                cancelTranscode();
                PosthogTracker.trackError("TranscodeActivity", "cancel", "OK");
            } else {
                syncWithService();
                PosthogTracker.trackError("TranscodeActivity", "cancel", "stale_dialog_ignored");
            }
        });
        dialog.setNegativeButton(R.string.no, (d, c) -> d.dismiss());
        cancelDialog = dialog.create();
        cancelDialog.setOnDismissListener(d -> {
            if (cancelDialog == d) {
                cancelDialog = null;
            }
        });
        cancelDialog.show();
    }

    /**
     * Refuses while the activity is closing, nothing is running, the run is finished, or a cancel
     * is under way locally. When bound, the live state decides: a terminal state is applied and
     * refused, CANCELLING is shown and refused, and otherwise the state must be active with no
     * cancel requested. Without a binding, the local state must be active. These checks may also
     * update the screen.
     */
    private boolean canCancel() {
        if (isFinishing() || isDestroyed() || !running || isFinished()) {
            return false;
        }
        if (phase == MediaHelper.modeOne || phase == 3
                || phase == 4 || sessionState == TranscodeService.TranscodeState.CANCELLING) {
            return false;
        }
        if (serviceBound && transcodeService != null) {
            TranscodeService.TranscodeStatus status = transcodeService.getState();
            if (status != null) {
                updateOutput(status.getOutputUri(), status.getOutputName());
                if (status.getState().isTerminal()) {
                    applySnapshot(status);
                    return false;
                }
                if (status.getState() == TranscodeService.TranscodeState.CANCELLING) {
                    showCancelling(status.getProgress());
                    return false;
                }
                return status.getState().isActive() && !status.isCancelRequested();
            }
        }
        return sessionState.isActive();
    }

    /**
     * The field is cleared first, so the dismiss listener finds nothing to clear.
     */
    private void dismissCancelDialog() {
        Dialog shown = cancelDialog;
        cancelDialog = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }

    private void showErrorDialog(String errorText) {
        // Runs on the UI thread and does nothing while the activity is closing or while an error
        // dialog is already up. An empty text falls back to the generic failure string, and OK
        // finishes the activity.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            Dialog shown = errorDialog;
            if (shown != null && shown.isShowing()) {
                return;
            }
            String title = errorText == null || errorText.isEmpty()
                    ? getString(R.string.video_creation_failed)
                    : errorText;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(title)
                    .setPositiveButton(android.R.string.ok,
                            (d, c) -> finish())
                    .create();
            errorDialog = dialog;
            dialog.setCancelable(false);
            dialog.setOnDismissListener(d -> {
                if (errorDialog == d) {
                    errorDialog = null;
                }
            });
            dialog.show();
        });
    }

    private void dismissErrorDialog() {
        Dialog shown = errorDialog;
        errorDialog = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }

    /**
     * Covers completion, failure and cancellation, plus any terminal local state; phase 4
     * (cancelling) is not included and is checked separately in canCancel.
     */
    private boolean isFinished() {
        return phase == MediaHelper.modeTwo
                || phase == MediaHelper.modeOne
                || phase == 3
                || sessionState.isTerminal();
    }

    /**
     * Below 10 percent the state is PREPARING and from 10 up it is ENCODING, so 9 gives PREPARING
     * and 10 gives ENCODING. Any earlier error text is cleared.
     */
    public void showProgress(int percent, String detail) {
        phase = MediaHelper.unsetValue;
        running = true;
        sessionState = percent < 10
                ? TranscodeService.TranscodeState.PREPARING
                : TranscodeService.TranscodeState.ENCODING;
        progress = percent;
        message = detail != null ? detail : "";
        error = "";
        errorMessage = "";
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
            progressText.setText(percent + "%");
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setEnabled(true);
            playButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * The cancel button stays visible but disabled so it cannot be pressed a second time.
     */
    private void showCancelling(int percent) {
        phase = 4;
        running = true;
        sessionState = TranscodeService.TranscodeState.CANCELLING;
        progress = percent;
        message = "Cancelling...";
        error = "";
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(percent);
            progressText.setText(percent + "%");
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setEnabled(false);
            playButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * RESULT_OK is reported to the caller. Play and share appear only when an output URI is known,
     * and the notification is cleared now only while visible, since onResume clears it otherwise.
     */
    public void showCompleted() {
        dismissCancelDialog();
        phase = MediaHelper.modeTwo;
        running = false;
        sessionState = TranscodeService.TranscodeState.COMPLETED;
        message = getString(R.string.completed);
        error = "";
        errorMessage = "";
        setResult(RESULT_OK);
        runOnUiThread(() -> {
            progressBar.setProgress(100f);
            progressText.setText("100%");
            playButton.setVisibility(outputUri != null
                    ? View.VISIBLE
                    : View.INVISIBLE);
            shareButton.setVisibility(outputUri != null
                    ? View.VISIBLE
                    : View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            cancelButton.setEnabled(true);
        });
        if (!paused) {
            cancelNotification();
        }
    }

    /**
     * The output URI is dropped and an empty detail falls back to the generic failure text. The
     * progress display is left as it was.
     */
    public void showFailed(String detail) {
        dismissCancelDialog();
        phase = MediaHelper.modeOne;
        running = false;
        outputUri = null;
        errorMessage = detail == null || detail.isEmpty()
                ? getString(R.string.video_creation_failed)
                : detail;
        sessionState = TranscodeService.TranscodeState.FAILED;
        error = errorMessage;
        message = errorMessage;
        if (!paused) {
            showErrorDialog(errorMessage);
        }
    }

    private void cancelNotification() {
        // Removes this app's notification with id 3; it is called on every resume and on
        // completion while visible.
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyManager != null) {
            notifyManager.cancel(3);
        }
    }
    /**
     * Gives the system back action the same choice as Up: confirm a cancel while running, finish
     * otherwise.
     */
    private class BackCallback extends OnBackPressedCallback {
        BackCallback() {
            // Enabled from creation, so back always goes through handleOnBackPressed().
            super(true);
        }

        @Override
        public void handleOnBackPressed() {
            if (running) {
                confirmCancel();
            } else {
                finish();
            }
        }
    }

    /**
     * Finishes at once while visible; when paused, phase 3 makes onResume finish instead.
     */
    private void handleCancelled(String detail) {
        dismissCancelDialog();
        phase = 3;
        running = false;
        outputUri = null;
        sessionState = TranscodeService.TranscodeState.CANCELLED;
        message = detail != null ? detail : "";
        error = "";
        errorMessage = "";
        runOnUiThread(() -> {
            cancelButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        });
        if (!paused) {
            finish();
        }
    }


    /**
     * previewUri is set before the worker thread starts, so a repeat call with the same URI is
     * skipped even if the load then fails. The Pair's first element is the Bitmap and is shown at
     * alpha 20 out of 255. A null result is ignored and exceptions are only logged.
     */
    private void loadPreview(Uri inputUri) {
        if (inputUri == null || inputUri.equals(previewUri)) {
            return;
        }
        previewUri = inputUri;
        new Thread(() -> {
            try {
                Pair result =
                        MediaHelper.getVideoThumbnailAndDuration(this, inputUri);
                runOnUiThread(() -> {
                    if (result != null && result.first != null) {
                        thumbnailView.setImageBitmap((Bitmap) result.first);
                        thumbnailView.setImageAlpha(20);
                    }
                });
            } catch (Exception e) {
                PosthogTracker.trackError(TAG, "preview", e.toString());
            }
        }).start();
    }

}
