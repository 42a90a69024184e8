/*
 * Shows the progress of a speech recognition job that runs in RecognitionService and hands the
 * finished project to the result screen. onCreate reads the launch extras, shows the chosen
 * languages and loads a thumbnail off the UI thread. It then calls beginRecognition, either
 * directly or after a one-time tutorial. beginRecognition registers the progress receiver and
 * settles notification permission, through dialogs or a trip to system settings if needed, before
 * the foreground service is started with the same extras. Service broadcasts update the progress
 * ring; a done or failed result is acted on at once in the foreground, or stored in state while
 * paused and finished by onResume and onWindowFocusChanged. The serviceStarted flag keeps the many
 * permission paths from starting the service more than once.
 */
package org.evvora.autocaptions;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.ads.MaxAdView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.HashMap;

import app.listeners.RecognizeStateCallback;

import org.evvora.autocaptions.recognition.CaptionLookup;
import org.evvora.autocaptions.services.RecognitionService;
import org.evvora.autocaptions.utils.AdEligibility;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.NotificationPermissionPrefs;
import org.evvora.autocaptions.utils.TutorialHelper;
import org.evvora.autocaptions.utils.InstallTracker;
import org.evvora.autocaptions.utils.CreditStore;
import org.evvora.autocaptions.utils.PosthogTracker;

public class RecognizeActivity extends AppCompatActivity {

    private static final String LOG_TAG = "RecognizeActivity";
    /**
     * Id of the menu item added in onCreateOptionsMenu and matched in onOptionsItemSelected to
     * reopen the notification permission prompt.
     */
    private static final int OPTION_ID_NOTIFICATION_PERMISSION = 28673;
    ImageView thumbnailView;
    ConstraintLayout recognizeLayout;
    private TextView statusText;
    private TextView progressText;
    private CircularProgressBar progressBar;
    private LinearProgressIndicator loadingIndicator;
    private Button cancelButton;
    Uri mediaUri;
    String originalLanguage;
    String whisperLanguage;
    String translatedLanguage;
    private long durationMinutes;
    private long durationMillis;
    double progressValue = 0.0;
    String projectUri = "";
    Bundle extras;
    private TextView languagesText;
    /**
     * Starts unset, becomes stateDone or stateFailed from the receiver callbacks, and is read in
     * onResume and onWindowFocusChanged to finish an outcome that arrived while the screen was
     * paused.
     */
    int state = MediaHelper.unsetValue;
    /**
     * True between onPause and onResume; while it is set, results are recorded rather than acted
     * on immediately.
     */
    boolean paused = false;
    /**
     * Set by the first call to startRecognitionService, so the permission result, dialog buttons
     * and settings return can each call it without starting the service twice.
     */
    private boolean serviceStarted = false;
    /**
     * True only while the user has been sent to system settings; onResume uses it to start the
     * service on return.
     */
    private boolean awaitingSettings = false;
    private MaxAdView adView;

    /**
     * Enabled from construction, so back never closes the screen directly but asks for
     * cancellation; it is registered in beginRecognition.
     */
    private class BackPressCallback extends OnBackPressedCallback {
        public BackPressCallback() {
            super(true);
        }

        @Override
        public void handleOnBackPressed() {
            onCancelClicked(RecognizeActivity.this);
        }
    }

    /**
     * Finishing or dismissing the walkthrough both lead to beginRecognition, so recognition starts
     * however the user leaves the tutorial.
     */
    TapTargetSequence.Listener tutorialListener = new TapTargetSequence.Listener() {
        @Override
        public void onSequenceCanceled(TapTarget lastTarget) {
            continueAfterTutorial(RecognizeActivity.this);
        }

        @Override
        public void onSequenceFinish() {
            continueAfterTutorial(RecognizeActivity.this);
        }

        @Override
        public void onSequenceStep(TapTarget lastTarget, boolean longClick) {
        }
    };

    private void onCancelClicked(RecognizeActivity recognizeActivity) {
        showCancelDialog();
    }

    static void continueAfterTutorial(RecognizeActivity recognizeActivity) {
        recognizeActivity.beginRecognition();
    }


    /**
     * Confirming stops the service, logs the cancel and closes the screen; declining only
     * dismisses the dialog, so the job keeps running.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cancel_speech_recognition);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelConfirmed(RecognizeActivity.this);
                PosthogTracker.trackError(LOG_TAG, "cancel", "OK");
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    static void onCancelConfirmed(RecognizeActivity recognizeActivity) {
        recognizeActivity.stopRecognitionService();
    }

    private boolean hasNotificationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lets other components close this screen by sending that action; it is registered as not
     * exported in beginRecognition.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FINISH_RECOGNIZE_ACTIVITY".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Handles local "ForegroundServiceUpdates" broadcasts and tells message kinds apart by which
     * key the extras contain, checked in the order below.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle serviceMessageData = intent.getExtras();

            // A positive TaskInitResult is treated as a start failure and passed with its message
            // to onRecognitionError; zero or a negative value is ignored. Either way the message
            // is not processed further.
            if (serviceMessageData.containsKey("TaskInitResult")) {
                if (intent.getIntExtra("TaskInitResult", 0) > 0) {
                    onRecognitionError(serviceMessageData.getString("ServiceMessage", ""));
                }
                return;
            }

            // If both keys were present, TaskPercent would win over TaskDone because it is checked
            // first.
            if (serviceMessageData.containsKey("TaskPercent")) {
                int progress = intent.getIntExtra("TaskPercent", 0);
                String message = serviceMessageData.getString("ServiceMessage", "");
                updateProgress(progress, message);

            } else if (serviceMessageData.containsKey("TaskDone")) {
                // For TaskDone, ServiceMessage carries the project uri rather than display text.
                String projectUri = serviceMessageData.getString("ServiceMessage");
                onRecognitionDone(projectUri);
            }
        }
    };

    /**
     * Makes sure the indeterminate loading bar is hidden only once, on the first progress update.
     */
    boolean loadingHidden = false;

    public void hideLoadingIndicator() {
        if (!loadingHidden) {
            runOnUiThread(() -> {
                loadingIndicator.hide();
                loadingIndicator.setVisibility(View.GONE);
            });
            // The flag is set on the calling thread before the posted hide runs, so later updates
            // do not queue more hides.
            loadingHidden = true;
        }
    }

    /**
     * UI changes are posted with runOnUiThread, so this can be called from any thread. For
     * example, progress 42 sets the ring to 42 of the maximum 100 set in onCreate and shows "42%".
     */
    public void updateProgress(int progress, String message) {
        hideLoadingIndicator();
        runOnUiThread(() -> {
            statusText.setText(message);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            progressText.setText(String.valueOf(progress) + "%");
        });
    }

    /**
     * When paused, only the state is recorded; the result screen is then opened from
     * onWindowFocusChanged once the window regains focus.
     */
    public void onRecognitionDone(String projectUri) {
        this.projectUri = projectUri;
        state = MediaHelper.stateDone;
        if (!paused)
            openResultActivity();
    }

    String errorMessage = "";

    /**
     * While paused, the message is kept in errorMessage; onResume shows it and then closes the
     * screen.
     */
    public void onRecognitionError(String errorMessage) {
        state = MediaHelper.stateFailed;
        if (!paused) {
            Toast toast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        } else {
            this.errorMessage = errorMessage;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognize_activity);
        // Keeps the display awake for the length of the job.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbarRecognize);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBarRecognize);
        progressBar.setProgressMax(100);
        progressBar.setProgress(0);
        progressText = findViewById(R.id.progressText);
        progressText.setText("0%");

        loadingIndicator = findViewById(R.id.progressBarRecognizeLoading);
        loadingIndicator.show();

        cancelButton = findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked(RecognizeActivity.this);
            }
        });

        statusText = findViewById(R.id.textTemp);
        recognizeLayout = findViewById(R.id.constraintLayoutRecognize);
        thumbnailView = findViewById(R.id.imageViewRecognize);
        languagesText = findViewById(R.id.textProcessingLanguages);

        Boolean useWhisperLanguage = false;

        // Any failure while reading the extras, such as a missing bundle or a missing translated
        // language, sends the user back to MainActivity and returns before any recognition setup.
        try {
            extras = getIntent().getExtras();
            mediaUri = extras.getParcelable(MediaHelper.mediaUriKey);
            originalLanguage = extras.getString(MediaHelper.originalLanguageKey);
            translatedLanguage = extras.getString(MediaHelper.translatedLanguageKey);
            durationMinutes = extras.getLong(MediaHelper.durationKey);
            // Example: a duration of 3 minutes gives 180000 ms.
            durationMillis = durationMinutes * 60000;

            // The whisper language is read only when the caller passed it, and only then is it
            // added to the analytics details below.
            if (extras.containsKey(MediaHelper.whisperLanguageKey)) {
                useWhisperLanguage = true;
                whisperLanguage = extras.getString(MediaHelper.whisperLanguageKey);
            }

            CaptionLookup captionLookup = new CaptionLookup(this);
            String languages = getString(R.string.original_language) + " " +
                    captionLookup.lookupWithFallback(originalLanguage, whisperLanguage);

            // The translation line is added only when the translated language is not the
            // undefinedValue marker.
            if (!translatedLanguage.equals(MediaHelper.undefinedValue)) {
                languages += "\n";
                languages += getString(R.string.translated_language) + " " +
                        captionLookup.lookup(translatedLanguage);
            }

            languagesText.setText(languages);

        } catch (Exception ex) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        RecognizeActivity self = this;
        // Thumbnail extraction runs on a background thread and the bitmap is set on the UI thread.
        // It is drawn nearly transparent, at alpha 20 of 255, as a backdrop; a null result leaves
        // the view empty.
        new Thread(() -> {
            Pair out = MediaHelper.getVideoThumbnailAndDuration(self, mediaUri);
            runOnUiThread(() -> {
                if (out != null) {
                    thumbnailView.setImageBitmap((Bitmap) out.first);
                    thumbnailView.setImageAlpha(20);
                }
            });
        }).start();

        // The tutorial flag is written as soon as the tutorial is shown, so it appears at most
        // once even if the screen is closed mid-walkthrough. In that case recognition waits for
        // tutorialListener.
        SharedPreferences prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        boolean seen = prefs.getBoolean("tutorial_recognize_shown", false);

        if (!seen) {
            TutorialHelper.showRecognizeTutorial(this, tutorialListener);
            prefs.edit().putBoolean("tutorial_recognize_shown", true).apply();
        } else {
            beginRecognition();
        }

        // Analytics for screen creation carries the language choices.
        HashMap details = new HashMap();
        details.put("OnCreate", "OK");
        details.put("original", originalLanguage);
        details.put("translation", translatedLanguage);
        if (useWhisperLanguage)
            details.put("whisper", whisperLanguage);

        PosthogTracker.track(LOG_TAG, details);
    }

    /**
     * The progress receiver is registered before the service can be started, so that early
     * broadcasts reach it. The permission step may start the service now, or defer it to a dialog,
     * a permission result or the return from settings.
     */
    private void beginRecognition() {
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("ForegroundServiceUpdates"));
        try {
            requestNotificationPermissionIfNeeded();

        } catch (Exception e) {
            PosthogTracker.trackError(LOG_TAG, "error", "Failed to start RecognitionService: " + e.getMessage());
            Toast.makeText(this, "Error starting recognition service", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Ad loading, the back handler and the finish receiver are set up only on this path, after
        // the tutorial if one was shown.
        loadAdsIfEligible();
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback());
        IntentFilter filter = new IntentFilter("FINISH_RECOGNIZE_ACTIVITY");
        registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void startRecognitionService() {
        if (serviceStarted) return;
        serviceStarted = true;
        // Cleared so that onResume does not try to start the service again after a settings trip.
        awaitingSettings = false;
        Intent serviceIntent = new Intent(this, RecognitionService.class);
        // The service receives every extra this screen was launched with.
        serviceIntent.putExtras(extras);
        startForegroundService(serviceIntent);
    }

    private void requestNotificationPermissionIfNeeded() {
        // Below API 33 no runtime permission is needed, and if it is already granted there is
        // nothing to ask, so recognition starts directly in either case.
        if (!needsNotificationPermission() || hasNotificationPermission()) {
            PosthogTracker.trackError(LOG_TAG, "notification_permission", "start_with_notifications");
            startRecognitionService();
            return;
        }

        // When NotificationPermissionPrefs disallows an automatic prompt, the reason (prompt limit
        // or cooldown) is logged and recognition starts without asking.
        if (!NotificationPermissionPrefs.canAutoPrompt(this)) {
            PosthogTracker.trackError(
                    LOG_TAG,
                    "notification_permission",
                    NotificationPermissionPrefs.isPromptLimitReached(this)
                            ? "auto_prompt_suppressed_limit"
                            : "auto_prompt_suppressed_cooldown"
            );
            startRecognitionService();
            return;
        }

        // The service start is now deferred to a dialog button or to onRequestPermissionsResult.
        showNotificationPermissionPrompt(false);
    }

    private void stopRecognitionService() {
        Intent serviceIntent = new Intent(this, RecognitionService.class);
        stopService(serviceIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PosthogTracker.trackError(LOG_TAG, "onNewIntent", "OK");
        // Only the stored intent is replaced; the extras read in onCreate are not read again.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Both unregistrations are wrapped so that a failure, for example when beginRecognition
        // never ran, is only logged and super.onDestroy still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        } catch (Exception e) {
            PosthogTracker.trackError(LOG_TAG, "unregisterReceiver broadcastReceiver", "Receiver not registered: " + e.getMessage());
        }
        try {
            unregisterReceiver(finishReceiver);
        } catch (IllegalArgumentException e) {
            PosthogTracker.trackError(LOG_TAG, "unregisterReceiver finishReceiver", "Receiver not registered: " + e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // On return from settings the service starts whether or not the permission was granted; a
        // grant is also recorded, and the menu is rebuilt so the permission item disappears.
        if (awaitingSettings && !serviceStarted) {
            awaitingSettings = false;
            if (hasNotificationPermission()) {
                NotificationPermissionPrefs.markGranted(this);
                PosthogTracker.trackError(LOG_TAG, "notification_permission", "granted_in_settings");
                invalidateOptionsMenu();
                startRecognitionService();
            } else {
                PosthogTracker.trackError(LOG_TAG, "notification_permission", "still_denied_after_settings");
                startRecognitionService();
            }
            return;
        }

        // A failure that arrived while paused: show the saved message and close.
        if (state == MediaHelper.stateFailed) {
            Toast toast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
            return;
        } else if (state == MediaHelper.stateDone) {
            statusText.setText(R.string.starting_editor);
            progressBar.setProgress(100);
            progressText.setText("100%");
        }


    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after onResume, so this is where a result recorded while paused opens the
        // result screen.
        if (hasFocus && state == MediaHelper.stateDone) {
            openResultActivity();
        }
    }

    /**
     * The result activity class comes from MediaHelper and receives the project uri with "history"
     * as the activity key. The screen then finishes so back does not return to it.
     */
    private void openResultActivity() {
        Class resultActivityClass = (Class) MediaHelper.getResultActivityClass(this);
        Intent intent = new Intent(this, resultActivityClass);
        intent.putExtra(MediaHelper.projectUriKey, projectUri);
        intent.putExtra(MediaHelper.activityKey, "history");
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item exists only on API 33 and above while the permission is missing;
        // invalidateOptionsMenu after a grant rebuilds the menu without it.
        if (needsNotificationPermission() && !hasNotificationPermission()) {
            menu.add(Menu.NONE, OPTION_ID_NOTIFICATION_PERMISSION, Menu.NONE, R.string.notification_permission_title)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow asks for cancellation, just like back and the cancel button.
        if (item.getItemId() == android.R.id.home) {
            showCancelDialog();
            return true;
        } else if (item.getItemId() == OPTION_ID_NOTIFICATION_PERMISSION) {
            showNotificationPermissionPrompt(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1001 is the request code used by both requestPermissions calls in this class.
        if (requestCode != 1001) {
            return;
        }

        // An empty result array, as for an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0
                && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED;

        if (granted) {
            NotificationPermissionPrefs.markGranted(this);
            PosthogTracker.trackError(LOG_TAG, "notification_permission", "granted");
            invalidateOptionsMenu();
            startRecognitionService();
            return;
        }

        // After a denial the service is not started here; the denied dialog offers continuing
        // without notifications, a new request or settings.
        NotificationPermissionPrefs.markDeclined(this);
        PosthogTracker.trackError(LOG_TAG, "notification_permission", "denied");
        showDeniedPermissionDialog(false);
    }

    /**
     * If the permission was requested before and shouldShowRequestPermissionRationale reports false for it, the denial dialog
     * with its settings route is shown instead of the rationale.
     */
    private void showNotificationPermissionPrompt(boolean manualTrigger) {
        boolean permissionPreviouslyDenied = NotificationPermissionPrefs.hasRequestedBefore(this);
        boolean shouldOfferSettings =
                permissionPreviouslyDenied
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);

        if (shouldOfferSettings) {
            showDeniedPermissionDialog(manualTrigger);
            return;
        }

        showPermissionRationaleDialog(manualTrigger);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the two buttons. The enable
     * path starts the service only later, through onRequestPermissionsResult.
     */
    private void showPermissionRationaleDialog(boolean manualTrigger) {
        PosthogTracker.trackError(
                LOG_TAG,
                "notification_permission",
                manualTrigger ? "prompt_shown_manual" : "prompt_shown"
        );
        new AlertDialog.Builder(this)
                .setTitle(R.string.notification_permission_title)
                .setMessage(R.string.notification_permission_message_recognition)
                .setPositiveButton(
                        R.string.notification_permission_enable,
                        (dialog, which) -> {
                            NotificationPermissionPrefs.markRequested(this);
                            PosthogTracker.trackError(
                                    LOG_TAG,
                                    "notification_permission",
                                    "request_started"
                            );
                            ActivityCompat.requestPermissions(
                                    this,
                                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                    1001
                            );
                        }
                )
                .setNeutralButton(
                        R.string.notification_permission_continue_without,
                        (dialog, which) -> {
                            NotificationPermissionPrefs.markDeclined(this);
                            PosthogTracker.trackError(
                                    LOG_TAG,
                                    "notification_permission",
                                    "continue_without"
                            );
                            startRecognitionService();
                        }
                )
                .setCancelable(false)
                .show();
    }

    /**
     * When shouldShowRequestPermissionRationale allows it, the dialog offers a fresh request. Otherwise it offers a settings
     * shortcut. Continuing without notifications always starts the service.
     */
    private void showDeniedPermissionDialog(boolean manualTrigger) {
        // Evaluated when the dialog is built, so it reflects the latest denial.
        boolean canRequestAgain =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);

        // The continue-without button is shared by both variants below; only the message and the
        // positive button differ.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.notification_permission_title)
                .setNeutralButton(
                        R.string.notification_permission_continue_without,
                        (d, which) -> {
                            PosthogTracker.trackError(
                                    LOG_TAG,
                                    "notification_permission",
                                    "continue_without_after_denial"
                            );
                            startRecognitionService();
                        }
                )
                .setCancelable(false);

        if (canRequestAgain) {
            dialog
                    .setMessage(R.string.notification_permission_denied_message_recognition)
                    .setPositiveButton(
                            R.string.notification_permission_enable,
                            (d, which) -> {
                                NotificationPermissionPrefs.markRequested(this);
                                PosthogTracker.trackError(
                                        LOG_TAG,
                                        "notification_permission",
                                        "request_restarted"
                                );
                                ActivityCompat.requestPermissions(
                                        this,
                                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                        1001
                                );
                            }
                    );
        } else {
            dialog
                    .setMessage(R.string.notification_permission_settings_message_recognition)
                    .setPositiveButton(
                            R.string.notification_permission_open_settings,
                            (d, which) -> {
                                PosthogTracker.trackError(
                                        LOG_TAG,
                                        "notification_permission",
                                        "open_settings"
                                );
                                openNotificationSettings();
                            }
                    );
        }

        // Logged before the dialog is shown, tagged manual when opened from the menu item.
        PosthogTracker.trackError(
                LOG_TAG,
                "notification_permission",
                manualTrigger ? "denied_dialog_manual" : "denied_dialog"
        );

        dialog.show();
    }

    private void openNotificationSettings() {
        // Set before leaving, so that onResume starts the service when the user comes back.
        awaitingSettings = true;
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

        // Fall back to the app details screen when notification settings are unavailable
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", getPackageName(), null));
        }

        startActivity(intent);
    }

    /**
     * The POST_NOTIFICATIONS runtime permission exists from API 33 (Tiramisu).
     */
    private boolean needsNotificationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    private void loadAdsIfEligible() {
        CreditStore creditStore = new CreditStore(this);
        int credits = creditStore.getCredits();
        long installDays = InstallTracker.getDaysSinceInstall(this);

        // Example: installed 12 days with 3 credits goes on to the eligibility check; 5 days, or 5
        // credits, shows no ad.
        if (installDays < 10L || credits > 4) return;

        AdEligibility.check(this, new RecognizeStateCallback(this));
    }

    /** The pro status answer: a subscriber sees no banner. */
    public static void setBannerStatic(RecognizeActivity activity, boolean blocked) {
        // When not blocked, the banner in the layout's AppLovin view is looked up and loaded.
        if (blocked) return;
        activity.adView = activity.findViewById(R.id.appLovinViewRecognize);
        activity.adView.loadAd();
    }
}
