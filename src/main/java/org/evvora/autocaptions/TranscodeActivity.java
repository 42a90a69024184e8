/*
 * Turns a source video plus prepared caption records into a captioned MP4, moving through three
 * strategies when one stalls or fails. onCreate reads the intent extras, builds a VideoTranscoder
 * aimed at the output file and picks a starting mode, then a worker thread runs dispatchMode. Mode
 * 0 transcodes straight to the output. Mode 1 transcodes into the cacheV file, then uses FFmpegKit
 * to combine its video with audio copied from the source. Mode 2 first re-encodes the source with
 * FFmpegKit into cacheF.mp4 and then follows the mode 1 path. A main-looper Handler runs the
 * 10-second stall check and the restarts, while the cancelled, audioPending and ffmpegRunning
 * flags coordinate callbacks from worker threads, FFmpegKit and the transcoder.
 */
package org.evvora.autocaptions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.microsoft.appcenter.analytics.Analytics;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.evvora.autocaptions.utils.BannerAdListener;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.FrameLoader;
import org.evvora.autocaptions.utils.MinutesManager;
import org.evvora.autocaptions.utils.PendingMediaEntry;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.PurchaseTracker;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.SubscriptionChecker;
import org.evvora.autocaptions.utils.VideoTranscoder;

/**
 * Handles clicks for the four buttons. onCreate must complete before the other methods run,
 * because most of them use handler, transcoder, progressTracker and outputFile without null
 * checks.
 */
public class TranscodeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Caption records and the parameter map loaded by ResultKeeper from the caption Uri; both go
     * unchanged to every VideoTranscoder built here.
     */
    private List<Record> records;
    private HashMap captionsMap;
    /**
     * Source for each transcoder and for the audio copy; onPreparedFile replaces it with the file
     * Uri of cacheF.mp4, so later steps read the re-encoded copy instead of the original.
     */
    private Uri videoUri;
    /**
     * Replaced by startTranscodingSession for each cached attempt; every path that abandons an
     * attempt stops the old one first.
     */
    VideoTranscoder transcoder;
    /**
     * Final destination: the direct transcoder writes to its file descriptor, while the mux step
     * writes to its Uri through an FFmpegKit SAF parameter.
     */
    PendingMediaEntry outputFile;

    public CircularProgressBar progressBar;
    private ImageView previewImage;

    /**
     * Progress sink given to the transcoder; it is recreated for each new attempt and cancelled
     * before the old one is dropped.
     */
    private FrameLoader progressTracker;

    private MoPubView adView;
    private TextView outputText;

    private ImageButton playButton;
    private ImageButton cancelButton;
    private ImageButton emergencyButton;
    private ImageButton shareButton;

    private int rotation = 0;

    /**
     * True while the current transcoder writes to cacheV, so onMediaDone still has to mux in audio
     * instead of finishing.
     */
    private boolean audioPending = false;
    /**
     * Set by cancel, home and onDestroy; checked by the FFmpegKit callbacks that can still arrive
     * after the activity is closing.
     */
    private boolean cancelled = false;
    /**
     * Main-looper handler, created in onCreate before the worker starts, because runTranscodeStep
     * posts to it.
     */
    private Handler handler = null;
    /**
     * Holds the getDurationUs value of the first transcoder and is the divisor in updateProgress.
     */
    private long durationMs = -1;

    private int mode = 0;// 0 = direct transcode, 1 = video-only transcode then mux the audio, 2 = emergency ffmpeg re-encode
    /**
     * Read by retryIfStalled and onTranscodeError: while it is false, a stall check moves to the
     * next mode and transcoder errors are ignored.
     */
    public boolean transcodeActive = false;
    /**
     * True from the start of transcodeEmergency until onPreparedFile runs; resetForEmergency and
     * onDestroy cancel FFmpegKit only while it is set.
     */
    boolean ffmpegRunning = false;

    private void handleCrashDismiss(DialogInterface dialog, int which) {
        CaptionUtils.logAnalyticsEvent("handleTrascoderCrash", "got it", "error");
        finish();
    }

    /**
     * Shows a non-cancelable dialog whose only button finishes the activity; nothing is shown once
     * the activity is already finishing.
     */
    public void showCrashDialog() {
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.unexpected_crash);
            builder.setMessage(R.string.unexpected_transcoder_crash);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.got_it, this::handleCrashDismiss);
            builder.show();
        }
    }

    /**
     * Switches to mode 2 and drops every pending handler task, so no stall check or delayed
     * restart revives an older attempt. The reset runs on a new thread because it may wait for
     * FFmpegKit and then copies the whole video.
     */
    private void onEmergencyConfirmed(DialogInterface dialog, int which) {
        CaptionUtils.logAnalyticsEvent("emergency button clicked yes", "clicked", "yes");
        mode = 2;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        new Thread(this::resetForEmergency).start();
    }

    private static void onEmergencyCancelled(DialogInterface dialog, int which) {
        CaptionUtils.logAnalyticsEvent("emergency button clicked no", "clicked", "no");
    }

    /**
     * Runs off the UI thread. The wait loop ends only when onPreparedFile clears ffmpegRunning for
     * the cancelled session; then the current transcoder is stopped and emergency re-encoding
     * starts over on this same thread.
     */
    private void resetForEmergency() {
        if (ffmpegRunning) {
            FFmpegKit.cancel();
            // wait until the running ffmpeg session has stopped
            while (ffmpegRunning) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
        }
        progressTracker.cancel();
        transcoder.stop();
        transcodeActive = false;
        HashMap<String, String> data = new HashMap<>();
        data.put("Emergency", "OK");
        Analytics.trackEvent("TranscodeActivity", data);
        transcodeEmergency();
    }

    /**
     * Empty statistics callback, installed during muxing so that session's progress never reaches
     * updateProgress.
     */
    public static void ignoreStatistics(Statistics statistics) {
    }

    private void onRepackSession(FFmpegSession session) {
        // Completion callback of the mux session; success here is the last step of modes 1 and 2.
        ReturnCode returnCode = session.getReturnCode();
        if (returnCode.isValueSuccess()) {
            HashMap<String, String> emergencyMap = new HashMap<>();
            emergencyMap.put("jointmode", "finished");
            Analytics.trackEvent("emergencymode", emergencyMap);
            showResultOnUi();
            return;
        }
        // A failure that does not pass returnCode.isValueCancel() shows the crash dialog. Otherwise nothing
        // further happens.
        if (!returnCode.isValueCancel()) {
            CaptionUtils.logAnalyticsEvent("repack failed", "repack", "repack failed 368");
            showErrorDialog();
        }
    }

    /**
     * Reached only through showResultOnUi, because it changes views while completion is reported
     * from FFmpegKit's background callback threads.
     */
    private void showFinishedUi() {
        progressBar.setProgress(100);
        playButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        emergencyButton.setVisibility(View.INVISIBLE);
        transcoder.stop();
        CaptionUtils.publishVideoFile(this, outputFile);
    }

    /**
     * Loads the banner only when the subscription callback passes false; on true the ad view is
     * never looked up, so adView stays null and onDestroy skips it.
     */
    private void loadBannerAd(boolean useLive) {
        if (!useLive) {
            adView = findViewById(R.id.moPubViewTranscode);
            adView.setBannerAdListener(new BannerAdListener());
            adView.setAdUnitId(getString(R.string.mo_pub_banner_id));
            adView.loadAd();
        }
    }

    /**
     * Runs on a worker thread and starts the step for the current mode; in mode 2 the source copy
     * happens on this thread before FFmpegKit takes over.
     */
    private void dispatchMode() {
        if (mode == 0) {
            runTranscodeStep();
        } else if (mode == 1) {
            scheduleNoAudioStep();
        } else if (mode == 2) {
            transcodeEmergency();
        }
    }

    // switches to the next mode when the transcoder has not become active
    private void retryIfStalled() {
        if (!transcodeActive) retryTranscode();
    }

    public void updateProgress(Statistics statistics) {
        // Maps FFmpegKit time into a fifth of a full pass: time times 1000 over the getDurationUs
        // value gives the fraction done, then it is divided by 5. Example: time 30000 with
        // durationMs 60000000 gives 30000000 / 60000000 = 0.5, and 0.5 / 5 = 0.1.
        progressTracker.onMediaProgress((float) (statistics.getTime() * 1000.0 / durationMs / 5.0));
    }

    /**
     * Completion callback of the emergency re-encode. ffmpegRunning is cleared on every outcome so
     * resetForEmergency's wait can end. A success after cancel is dropped, a cancelled session
     * does nothing, and any other failure shows the crash dialog.
     */
    public void onPreparedFile(File targetFile, FFmpegSession session) {
        ReturnCode returnCode = session.getReturnCode();
        ffmpegRunning = false;
        if (returnCode.isValueSuccess()) {
            if (cancelled) return;
            CaptionUtils.logAnalyticsEvent("emergencymode", "transcodeWithFfmpegAndAddEffect", "prepared");
            // From here the re-encoded copy feeds the new transcoder and is also the audio source
            // for muxing.
            videoUri = Uri.fromFile(targetFile);
            scheduleNoAudioStep();
        } else if (!returnCode.isValueCancel()) {
            CaptionUtils.logAnalyticsEvent("emergencymode", "transcodeWithFfmpegAndAddEffect", "preparation failed 300");
            showErrorDialog();
        }
    }

    /**
     * Starts a cached attempt for modes 1 and 2. The old transcoder is stopped before a new one
     * writes to cacheV, and audioPending makes onMediaDone mux afterward instead of finishing.
     */
    private void startTranscodingSession() {
        progressTracker.cancel();
        transcoder.stop();
        File cacheDir = this.getFilesDir();
        File videoCache = new File(cacheDir, "cacheV");
        audioPending = true;
        progressTracker = new FrameLoader(this);
        // updateProgress has already filled up to a fifth during re-encoding, so the new tracker
        // starts at 20.
        if (mode == 2) {
            progressTracker.setPercent(20);
        }
        // The last argument is false here but true for the direct transcoder in onCreate; output
        // goes to the cacheV path rather than to the final file.
        transcoder = new VideoTranscoder(this, videoUri.toString(), videoCache.getAbsolutePath(), records, captionsMap, progressTracker, false);
        runTranscodeStep();
    }

    /**
     * Asks the subscription checker only when at least 10 days have passed since purchase and 4 or
     * fewer minutes remain. For example, 12 days with 3 minutes triggers the check, but 12 days
     * with 5 minutes does not.
     */
    private void checkDeviceResources() {
        MinutesManager minutesMan = new MinutesManager(this);
        int min = minutesMan.getMinutes();
        if (PurchaseTracker.getDaysSincePurchase(this) >= 10 && min <= 4) {
            SubscriptionChecker.checkProSubscription(this::loadBannerAd);
        }
    }

    /**
     * Each call uses a fresh thread, so onCreate and handler callbacks return without waiting for
     * dispatchMode.
     */
    private void startWorkerThread() {
        new Thread(this::dispatchMode).start();
    }

    private void runTranscodeStep() {
        try {
            transcoder.start();
        } catch (Exception e) {
            HashMap<String, String> transcodeError = new HashMap<>();
            transcodeError.put("message", e.getMessage());
            transcodeError.put("mode", String.valueOf(mode));
            transcodeError.put("function", "transcodeCall");
            Analytics.trackEvent("exception", transcodeError);
            // A start exception in modes 0 and 1 falls through to the stall check, which moves on
            // after 10 seconds. Mode 2 has no next mode, so the error shows at once and no check
            // is posted.
            if (mode == 2) {
                showErrorDialog();
                CaptionUtils.logAnalyticsEvent("exception", "transcodeCall", "complete_crash" + e.getMessage());
                return;
            }
        }
        // Watchdog: if transcodeActive is still false 10 seconds after start, retryIfStalled moves
        // to the next mode.
        handler.postDelayed(this::retryIfStalled, 10000);
    }

    private void scheduleNoAudioStep() {
        CaptionUtils.logAnalyticsEvent("transcodeWithoutAudio", "mode", String.valueOf(mode));
        // Defers the cached attempt by 300 ms on the main handler; callers include the worker
        // thread and FFmpegKit's callback.
        handler.postDelayed(this::startTranscodingSession, 300L);
    }

    /**
     * Moves mode 0 to 1 and mode 1 to 2; a stall in mode 2 ends with the crash dialog. One second
     * after the stopped attempt, a new worker thread runs dispatchMode for the new mode.
     */
    private void retryTranscode() {
        progressTracker.cancel();
        transcoder.stop();
        if (mode == 0) {
            mode = 1;
        } else if (mode == 1) {
            mode = 2;
        } else if (mode == 2) {
            showErrorDialog();
            CaptionUtils.logAnalyticsEvent("exception", "transcodeCall", "complete_crash after MODE_EMERGENCY");
            return;
        }
        handler.postDelayed(this::startWorker, 1000);
    }

    private void showErrorDialog() {
        // Dialogs need the UI thread, but errors are raised from worker and FFmpegKit threads.
        runOnUiThread(this::showCrashDialog);
    }

    private void startWorker() {
        startWorkerThread();
    }

    /**
     * Combines the video stream of cacheV with the audio stream of a byte copy of videoUri
     * (cacheA) into the output Uri, copying both codecs without re-encoding. audioPending is
     * cleared first, so a later onMediaDone finishes instead of muxing again. A failed copy
     * finishes the activity after a toast.
     */
    public void muxAudioAndVideo() {
        audioPending = false;
        if (!cancelled) {
            HashMap<String, String> muxingData = new HashMap<>();
            muxingData.put("jointmode", "start");
            Analytics.trackEvent("emergencymode", muxingData);
            try (InputStream inputStream = getContentResolver().openInputStream(videoUri)) {
                File audioFile = new File(getFilesDir(), "cacheA");
                boolean result = copyStreamToFile(inputStream, audioFile);
                if (!result) {
                    finish();
                    return;
                }
            } catch (Exception e) {
                reportError("getContentResolver().openInputStream(uri)", "Exception");
                finish();
                return;
            }
            File cacheDir = getFilesDir();
            File audioFile = new File(cacheDir, "cacheA");
            File videoFile = new File(cacheDir, "cacheV");

            // FFmpegKit cannot open a content Uri as a path, so getSafParameterForWrite turns the
            // output Uri into a parameter that its SAF support accepts.
            String outputPath = FFmpegKitConfig.getSafParameterForWrite(getApplicationContext(), outputFile.getUri());

            // -map 0:v:0 takes the first video stream of cacheV and -map 1:a:0 takes the first
            // audio stream of cacheA; -y overwrites an existing target.
            String command = "-i " + videoFile.getAbsolutePath() + " -i " + audioFile.getAbsolutePath() + " -acodec copy -vcodec copy -map 0:v:0 -map 1:a:0 -y " + outputPath;
            // Replaces updateProgress so the mux session does not move the bar.
            FFmpegKitConfig.enableStatisticsCallback(TranscodeActivity::ignoreStatistics);
            FFmpegKit.executeAsync(command, this::onRepackSession);
        }
    }

    /**
     * Completion signal for a transcoder run: after a cached attempt it triggers muxing, while
     * after a direct attempt the output is already complete.
     */
    public void onMediaDone() {
        if (audioPending) {
            muxAudioAndVideo();
        } else {
            showResultOnUi();
            HashMap<String, String> emergencyMap = new HashMap<>();
            emergencyMap.put("onMediaDone", "OK");
            Analytics.trackEvent("TranscodeActivity", emergencyMap);
        }
    }

    public void showResultOnUi() {
        runOnUiThread(this::showFinishedUi);
    }

    /**
     * First stage of mode 2: copies the source to cacheI.mp4, then re-encodes it with AAC audio
     * and libx264 video at the ultrafast preset into cacheF.mp4, and onPreparedFile continues from
     * there. ffmpegRunning is set before the copy, so an emergency reset waits for this session.
     */
    public void transcodeEmergency() {
        CaptionUtils.logAnalyticsEvent("emergencymode", "transcodeWithFfmpegAndAddEffect", "started");
        ffmpegRunning = true;
        try (InputStream inputStream = getContentResolver().openInputStream(videoUri)) {
            File inputFile = new File(getFilesDir(), "cacheI.mp4");
            boolean result = copyStreamToFile(inputStream, inputFile);
            if (!result) {
                finish();
                return;
            }
        } catch (Exception e) {
            reportError("getContentResolver().openInputStream(uri)", "Exception");
            finish();
            return;
        }
        File cacheDir = getFilesDir();
        File inputFile = new File(cacheDir, "cacheI.mp4");
        File outputFilePath = new File(cacheDir, "cacheF.mp4");
        // -y lets a rerun overwrite the cacheF.mp4 left by an earlier attempt.
        String command = "-i " + inputFile.getAbsolutePath() + " -c:a aac -c:v libx264 -preset ultrafast -y " + outputFilePath;
        // Fresh tracker for updateProgress, which the statistics callback below drives.
        progressTracker = new FrameLoader(this);
        FFmpegKitConfig.enableStatisticsCallback(this::updateProgress);
        FFmpegKit.executeAsync(command, session -> onPreparedFile(outputFilePath, session));
    }

    @Override
    public void onClick(final View view) {
        HashMap<String, String> data = new HashMap<>();
        // Only play and share reach the event after the switch. Emergency logs from its dialog
        // buttons, and cancel logs its own event before returning.
        switch (view.getId()) {
            case R.id.imageButtonPlay:
                Intent playIntent = new Intent(Intent.ACTION_VIEW);
                playIntent.setDataAndType(outputFile.getUri(), "video/mp4");
                startActivity(playIntent);
                data.put("Play", "OK");
                break;
            case R.id.imageButtonShare:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, outputFile.getUri());
                shareIntent.setType("video/*");
                // The receiving app can read the output Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.app_name)));
                data.put("Share", "OK");
                break;
            case R.id.imageButtonEmergency:
                AlertDialog.Builder emergencyConfirmation = new AlertDialog.Builder(this);
                emergencyConfirmation.setTitle(R.string.emergency_mode);
                emergencyConfirmation.setMessage(R.string.emergency_message);
                emergencyConfirmation.setPositiveButton(R.string.ok, this::onEmergencyConfirmed);
                emergencyConfirmation.setNegativeButton(R.string.cancel, TranscodeActivity::onEmergencyCancelled);
                emergencyConfirmation.show();
                return;
            case R.id.imageButtonCancel:
                // cancelled is set before stopping, so callbacks already in flight skip their
                // follow-up steps. Pending handler tasks are removed so that no stall check or
                // restart runs after finish.
                cancelled = true;
                progressTracker.cancel();
                transcoder.stop();
                finish();
                data.put("Cancel", "OK");
                Analytics.trackEvent("TranscodeActivity", data);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                return;
            default:
                return;
        }
        Analytics.trackEvent("TranscodeActivity", data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcode);
        // Keeps the screen on while the transcode runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarTrascode));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playButton = findViewById(R.id.imageButtonPlay);
        cancelButton = findViewById(R.id.imageButtonCancel);
        shareButton = findViewById(R.id.imageButtonShare);
        emergencyButton = findViewById(R.id.imageButtonEmergency);
        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        emergencyButton.setOnClickListener(this);
        emergencyButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing bundle or caption string throws before any error handling, while a missing
        // video Uri is caught later when the transcoder is built.
        videoUri = bundle.getParcelable(CaptionUtils.videoUri);
        String captionsString = bundle.getString(CaptionUtils.preparedCaptions);
        int inputMode = bundle.getInt(CaptionUtils.saveMode);

        Uri captionUri = Uri.parse(captionsString);
        ResultKeeper captionsManager = new ResultKeeper(this, captionUri);
        records = captionsManager.getRecords();
        captionsMap = captionsManager.getParameters();

        progressBar = findViewById(R.id.progressBarTranscode);
        progressBar.setProgressMax(100);
        progressBar.setProgress(0);
        outputText = findViewById(R.id.textTranscode);
        // The output file must exist before the transcoder, which writes straight to its file
        // descriptor in mode 0.
        outputFile = CaptionUtils.createVideoOutputFile(this);
        if (outputFile == null) {
            reportError("outputFile", "null");
            finish();
            return;
        }
        String outputName = getString(R.string.output_file) + " " + outputFile.getFileName();
        outputText.setText(outputName);

        // The handler must exist before startWorkerThread, because runTranscodeStep posts the
        // stall check to it.
        handler = new Handler(Looper.getMainLooper());
        progressTracker = new FrameLoader(this);
        try {
            transcoder = new VideoTranscoder(this, videoUri.toString(), outputFile.getFileDescriptor(), records, captionsMap, progressTracker, true);
        } catch (Exception e) {
            reportError("mediaTranscoderWithCaptions exception", e.toString());
            finish();
            return;
        }
        try {
            rotation = transcoder.getRotation();
            durationMs = transcoder.getDurationUs();
            // Save mode 1 from the caller goes straight to the emergency path.
            if (inputMode == 1) {
                CaptionUtils.logAnalyticsEvent("TranscodeActivity mode emergency", "mode emergency", "mode emergency");
                mode = 2;
            } else {
                // The pair holds channels first and sample rate second, as the fallback shows.
                // When getChannelsAndSampleRate fails, the fallback equals the track values and
                // the mode stays 0. Example: a track at 44100 Hz with 2 channels against a pair of
                // (1, 44100) differs in channels and selects mode 1.
                int rate = transcoder.getAudioSampleRate();
                int channels = transcoder.getAudioChannelCount();
                Pair<Integer, Integer> frequencyAndChannels;
                try {
                    frequencyAndChannels = transcoder.getChannelsAndSampleRate();
                } catch (Exception e) {
                    CaptionUtils.logAnalyticsEvent("TranscodeActivity", "getChannelsAndFreq", "error");
                    frequencyAndChannels = new Pair<>(channels, rate);
                }
                if (frequencyAndChannels.second != rate || frequencyAndChannels.first != channels) {
                    CaptionUtils.logAnalyticsEvent("TranscodeActivity", "audioError", "frequencies not equal");
                    mode = 1;
                }
            }
        } catch (Exception e) {
            // Any failure while reading rotation, duration or audio parameters aborts with a
            // toast.
            reportError("parameters exception", e.toString());
            finish();
            return;
        }
        // Transcoding starts before the thumbnail loads; a thumbnail failure only shows a toast
        // and does not stop the work.
        startWorkerThread();
        try {
            previewImage = findViewById(R.id.imageViewTranscode);
            Bitmap bitmap = CaptionUtils.getVideoThumbnail(this, videoUri);
            if (bitmap != null) {
                previewImage.setImageBitmap(bitmap);
                // Alpha 20 of 255 leaves the thumbnail as a faint backdrop.
                previewImage.setImageAlpha(20);
            }
        } catch (Exception e) {
            reportError("imageViewTranscode exception", e.toString());
        }
        CaptionUtils.logAnalyticsEvent("TranscodeActivity", "OnCreate", "OK");
        checkDeviceResources();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover onCreate returning early before these fields were set. cancelled
        // stops late FFmpegKit callbacks from continuing the pipeline.
        cancelled = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressTracker != null) {
            progressTracker.cancel();
        }
        if (transcoder != null) {
            transcoder.stop();
        }
        if (ffmpegRunning) {
            FFmpegKit.cancel();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation cancels the same way as the cancel button.
        if (item.getItemId() == android.R.id.home) {
            cancelled = true;
            progressTracker.cancel();
            transcoder.stop();
            HashMap<String, String> data = new HashMap<>();
            data.put("android.R.id.home", "OK");
            Analytics.trackEvent("TranscodeActivity", data);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the whole stream in 4 KiB chunks and returns false after reporting any exception,
     * including a null input. Only the output is closed here; the caller's try-with-resources
     * closes the input.
     */
    public boolean copyStreamToFile(InputStream input, File outputFile) {
        try (OutputStream output = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4 * 1024];
            int read;

            // read returns -1 at end of stream, which ends the loop.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }

            output.flush();
            return true;
        } catch (Exception e) {
            reportError("createFileFromStream", "Exception");
            return false;
        }
    }

    /**
     * Can be called from any thread: the event is logged directly and the toast is posted to the
     * UI thread. Both arguments go only into the analytics event.
     */
    public void reportError(String message1, String message2) {
        CaptionUtils.logAnalyticsEvent("TranscodeActivity", message1, message2);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(),
                        R.string.video_creation_failed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Errors reported before transcodeActive is set are ignored here, leaving the stall check to
     * move to the next mode.
     */
    public void onTranscodeError(Exception error) {
        if (transcodeActive) {
            reportError("Transcode onError", error.toString());
            this.finish();
        }
    }

}
