/*
 * Starts RecognitionService with this activity's launch extras, shows its progress from local
 * broadcasts, and then either opens the captions editor on the produced project or shows the
 * service message and closes. The receiver sends each broadcast to onTaskInit, onTaskProgress or
 * onTaskDone. Those methods record resultState and resultPath so that an outcome arriving while
 * paused can be acted on later by onResume and onWindowFocusChanged. Leaving through back or up
 * stops the service.
 */
package org.evvora.autocaptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.microsoft.appcenter.analytics.Analytics;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.evvora.autocaptions.services.RecognitionService;
import org.evvora.autocaptions.utils.CaptionUtils;

public class RecognizeActivityExperimental extends AppCompatActivity {

    private CircularProgressBar progressCircle;
    private TextView statusText;
    private ProgressBar indeterminateBar;
    private LinearProgressIndicator loadingIndicator;
    ImageView backgroundImage;

    Uri mediaUri;
    String sourceLanguage, targetLanguage;

    String resultPath = "";
    /**
     * 0 while running, 1 after a positive TaskInitResult, 2 after TaskDone; onResume and
     * onWindowFocusChanged use it to act on outcomes that were deferred.
     */
    int resultState = 0;
    /**
     * While true, onTaskDone and onTaskInit only record their outcome instead of changing screens.
     */
    boolean paused = false;

    /**
     * Keys are checked in this order, so a broadcast carrying several of them is handled only by
     * the first match.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("TaskInitResult")) {
                int result = intent.getIntExtra("TaskInitResult", 0);
                // A TaskInitResult of 0 or less is ignored; only a positive code ends the
                // activity.
                if (result > 0) {
                    String message = bundle.getString("ServiceMessage", "");
                    onTaskInit(message);
                }
            } else if (bundle.containsKey("TaskPercent")) {
                int percent = intent.getIntExtra("TaskPercent", 0);
                String message = bundle.getString("ServiceMessage", "");
                onTaskProgress(percent, message);
            } else if (bundle.containsKey("TaskDone")) {
                // Unlike the other branches there is no default, so a missing message makes the
                // path null, and that null becomes resultPath.
                String path = bundle.getString("ServiceMessage");
                onTaskDone(path);
            }
        }
    };

    boolean loadingHidden = false;
    /**
     * The flag is set on the calling thread right after posting, so the hide is queued at most
     * once however many progress broadcasts arrive.
     */
    private void hideLoadingIndicator() {
        if (!loadingHidden) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.hide();
                    loadingIndicator.setVisibility(View.GONE);
                }
            });
            loadingHidden = true;
        }
    }

    String errorMessage = "";

    /**
     * A percent of -1 swaps the circle for the indeterminate bar; any other value is drawn on the
     * circle, whose maximum is 100, so 45 fills 45 of 100.
     */
    private void updateProgress(String message, int percent) {
        statusText.setText(message);
        if (percent == -1) {
            progressCircle.setVisibility(View.INVISIBLE);
            indeterminateBar.setVisibility(View.VISIBLE);
        } else {
            progressCircle.setVisibility(View.VISIBLE);
            indeterminateBar.setVisibility(View.INVISIBLE);
            progressCircle.setProgress(percent);
        }
    }

    /**
     * finish() removes this screen, so backing out of the editor does not return to a finished
     * recognition.
     */
    private void openCaptionsEditor() {
        Intent intent = new Intent(this, CaptionsEditActivity.class);
        intent.putExtra(CaptionUtils.projectUri, resultPath);
        intent.putExtra(CaptionUtils.activityKey, "history");
        startActivity(intent);
        finish();
    }

    private void stopRecognition() {
        Intent intent = new Intent(this, RecognitionService.class);
        stopService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognize_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbarRecognize);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressCircle = (CircularProgressBar) findViewById(R.id.progressBarRecognize);
        progressCircle.setProgressMax(100);
        progressCircle.setProgress(0);
        indeterminateBar = (ProgressBar) findViewById(R.id.progressBarIndeterminateRecognize);
        indeterminateBar.setIndeterminate(true);
        // Both bars stay hidden until the first progress broadcast; only the linear loading
        // indicator shows until then.
        progressCircle.setVisibility(View.INVISIBLE);
        indeterminateBar.setVisibility(View.INVISIBLE);
        loadingIndicator = (LinearProgressIndicator) findViewById(R.id.progressBarRecognizeLoading);
        loadingIndicator.setShowAnimationBehavior(LinearProgressIndicator.SHOW_OUTWARD);
        loadingIndicator.show();
        statusText = (TextView) findViewById(R.id.textTemp);
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.constraintLayoutRecognize);
        backgroundImage = (ImageView) findViewById(R.id.imageViewRecognize);
        Bundle extras = null;

        // Launching without extras makes getParcelable throw on the null bundle, which sends the
        // user to MainActivity instead.
        try {
            extras = getIntent().getExtras();
            mediaUri = extras.getParcelable(CaptionUtils.videoUri);
            sourceLanguage = extras.getString(CaptionUtils.languageOriginal);
            targetLanguage = extras.getString(CaptionUtils.languageTranslated);
        } catch (Exception e) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // Identical languages mean no translation is wanted, so the target becomes the undefined
        // value.
        if (sourceLanguage != null && sourceLanguage.equals(targetLanguage)) {
            targetLanguage = CaptionUtils.undefinedValue;
        }

        // Two regional English tags, such as "en-US" and "en-GB", both split to "en", so
        // translation is also dropped; tags without a hyphen are not compared here.
        if (sourceLanguage != null && targetLanguage != null &&
                sourceLanguage.contains("-") && targetLanguage.contains("-") &&
                sourceLanguage.split("-")[0].equals("en") && targetLanguage.split("-")[0].equals("en")) {
            targetLanguage = CaptionUtils.undefinedValue;
        }

        Bitmap bitmap = CaptionUtils.getVideoThumbnail(this, mediaUri);
        if (bitmap != null) {
            backgroundImage.setImageBitmap(bitmap);
            // Alpha 20 out of 255 leaves the thumbnail as a faint backdrop behind the progress
            // views.
            backgroundImage.setImageAlpha(20);
        }

        // Registering before the service starts means its earliest broadcasts are not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                serviceReceiver, new IntentFilter("ForegroundServiceUpdates"));

        Intent intent = new Intent(this, RecognitionService.class);
        // The original bundle is forwarded, so the targetLanguage changes made above are not
        // included in what the service receives.
        intent.putExtras(extras);
        // From API 26 a service started this way must call startForeground soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        Map<String, String> manualData = new HashMap<>();
        manualData.put("OnCreate", "OK");
        Analytics.trackEvent("RecognizeActivity", manualData);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button stops the service as well as closing, so recognition does not continue
        // without this screen.
        if (id == android.R.id.home) {
            stopRecognition();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        // Acts on an outcome that arrived while paused: a stored message is shown and the activity
        // closes, or the screen shows the editor is starting.
        if (resultState == 1) {
            Toast toast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        } else if (resultState == 2) {
            statusText.setText(R.string.starting_editor);
            // The editor itself opens once the window regains focus, in onWindowFocusChanged.
            progressCircle.setProgress(100);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Opening here handles a done result that was deferred because the activity was paused
        // when it arrived.
        if (hasFocus && resultState == 2) openCaptionsEditor();
    }

    @Override
    public void onBackPressed() {
        stopRecognition();
        super.onBackPressed();
    }

    public void onTaskProgress(int percent, String message) {
        // The first progress broadcast replaces the loading indicator; view updates are posted
        // because this may be called off the UI thread.
        hideLoadingIndicator();
        runOnUiThread(() -> updateProgress(message, percent));
    }

    public void onTaskDone(String path) {
        resultPath = path;
        resultState = 2;
        // When paused, opening waits for the window to regain focus.
        if (!paused) openCaptionsEditor();
    }

    public void onTaskInit(String message) {
        resultState = 1;
        // When paused, the message is kept for onResume to show before closing.
        if (!paused) {
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        } else errorMessage = message;
    }
}
