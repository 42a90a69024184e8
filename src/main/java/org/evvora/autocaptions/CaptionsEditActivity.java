/*
 * Shows a video with its timed caption records laid over it and lets the user edit, retime,
 * restyle and export them. Records come from one of four starts: a history project, existing
 * subtitles, an SRT file, or a fresh start with one placeholder record. The records sit in a
 * CaptionTableController and are persisted to a ResultKeeper store. ExoPlayer draws onto a
 * SurfaceView, and while playing a 33 ms runnable redraws the current caption, scaled from output
 * pixels to view pixels. A timing mode limits playback to the selected record's span. Other
 * screens and documents are opened with request codes 15, 16, 777 and 778 and come back through
 * onActivityResult. The video resolution must be known before initCaptions runs, and updateLayout
 * must run before scaleY holds a real value.
 */
package org.evvora.autocaptions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Pair;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.microsoft.appcenter.analytics.Analytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.Triple;

import org.evvora.autocaptions.utils.ActivityUtils;
import org.evvora.autocaptions.utils.CaptionTableController;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.CaptionsTextSize;
import org.evvora.autocaptions.utils.ProgressDialogHelper;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.TranscriptParser;
import org.evvora.autocaptions.utils.VideoTimelineView;
import org.json.JSONException;
import org.m4m.domain.Resolution;

import app.subtitles.SubtitleExporter;

/**
 * The activity serves as its own surface callback, click and touch listener, and controller
 * listener. The controller reports taps through onRecordClicked and selection through
 * onSelectionChanged, and touches on the caption layout drag the text vertically.
 */
public class CaptionsEditActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener,
        CaptionTableController.TimelineListener, View.OnTouchListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Built with the no-argument constructor in onCreate on the main thread, so it posts to the
     * main looper; it runs the progressUpdater loop.
     */
    Handler handler;
    TableLayout tableLayout;
    /**
     * Set only when the start key is "from_srt_file"; initCaptions parses records from it.
     */
    Uri srtUri;

    // caption parameters
    private float scaleX = 1.f;
    /**
     * Ratio of on-screen background height to output frame height, set in
     * applyVideoBackgroundSize. Both scaleToView and scaleToVideo use it, and it stays 1 until the
     * first layout pass.
     */
    private float scaleY = 1.f;
    /**
     * Rebuilt from the source size in initCaptions and from the output size in updateLayout; its
     * characters-per-line value drives caption wrapping.
     */
    private CaptionsTextSize textSize;
    /**
     * Size of the source video. A null value ends the activity in onCreate before any captions
     * load.
     */
    private Resolution videoResolution;
    private TextView captionText;
    private RelativeLayout captionLayout;

    // background parameters
    private FrameLayout videoFrame;
    private LinearLayout videoBackground;

    // captions
    CaptionTableController captionsParser;
    ResultKeeper captionsHistory;
    /**
     * Holds at least the size key (0 for the source size, n for export preset n-1) and the color
     * key for the background. It is replaced by the store's map or by the map returned from the
     * parameters screen.
     */
    private HashMap settings = new HashMap();

    private SeekBar seekBar;

    // video parameters
    Uri videoUri;


    private LinearProgressIndicator loadingIndicator;

    private int mode = 0;

    private boolean fromHistory = false;
    private boolean fromExistingSubtitles = false;
    private boolean fromSrtFile = false;

    /**
     * Filled when the player first reaches READY; surfaceCreated clamps the resume position to it.
     */
    private long durationMs = 0;
    private float frameRate = 30;

    /**
     * Both language fields start as the undefined value. A fresh start reads them from extras, and
     * the existing-subtitles start reads them from the project details.
     */
    private String sourceLanguage = CaptionUtils.undefinedValue;
    private String targetLanguage = CaptionUtils.undefinedValue;
    /**
     * Offset in seconds from the extras, passed to reloadRows when the placeholder record is
     * built.
     */
    private double startTimeSeconds;
    private String videoTitle = "";


    /**
     * Only logs. The dialog button closes the dialog on its own.
     */
    public static void onSaveOkClicked(DialogInterface dialog, int which) {
        CaptionUtils.logAnalyticsEvent("CaptionsEditActivity", "saveFile", "Dialog OK");
    }

    /**
     * Runs after the progress dialog is shown, and writes every record to the document the user
     * created. Request 777 writes SRT and 778 writes plain text. The log line reports the record
     * count, or 0 if there is no controller or list. An IOException dismisses the dialog and shows
     * a toast; other exceptions are not caught here.
     */
    private void handleSaveResult(int requestCode, Intent resultData, AlertDialog progressDialog) {
        try {
            if (requestCode == 777) {
                SubtitleExporter.exportSrt(this, captionsParser.getRecords(), resultData.getData());
                CaptionUtils.logAnalyticsEvent("CaptionsEditActivity", "saveFile SRT", "OK " + ((captionsParser != null && captionsParser.getRecords() != null) ? captionsParser.getRecords().size() : 0));
            } else if (requestCode == 778) {
                SubtitleExporter.exportText(this, captionsParser.getRecords(), resultData.getData());
                CaptionUtils.logAnalyticsEvent("CaptionsEditActivity", "saveFile RAW", "OK " + ((captionsParser != null && captionsParser.getRecords() != null) ? captionsParser.getRecords().size() : 0));
            }
            // Dismissed before the success dialog so the two dialogs never overlap.
            progressDialog.dismiss();
            AlertDialog.Builder subtitlesSavedDialog = new AlertDialog.Builder(this);
            subtitlesSavedDialog.setTitle(R.string.subtitles_saved);
            subtitlesSavedDialog.setPositiveButton(R.string.ok, CaptionsEditActivity::onSaveOkClicked);
            subtitlesSavedDialog.show();
        } catch (IOException e) {
            CaptionUtils.logAnalyticsEvent("CaptionsEditActivity", "saveFile exception", e.toString());
            progressDialog.dismiss();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirmation from the emergency dialog. It transcodes with save mode 1, where the save menu
     * item uses 0.
     */
    public void onSaveYesClicked(DialogInterface dialog, int which) {
        CaptionUtils.logAnalyticsEvent("CaptionEdit save button clicked yes", "clicked", "yes");
        startTranscode(1);
    }

    public static void onSaveNoClicked(DialogInterface dialog, int which) {
        CaptionUtils.logAnalyticsEvent("CaptionEdit save button clicked no", "clicked", "no");
    }


    /**
     * Size 0 keeps the source size. Any other value is a 1-based index into the export presets, so
     * size 2 reads choices.get(1) and uses its first and second values as width and height. The
     * size entry must be present as an Integer, or the unboxing throws.
     */
    private Resolution getOutputFrameSize() {
        Resolution videoSize;
        int selectedSize = ((Integer) settings.get(CaptionUtils.size));
        if (selectedSize == 0) {
            videoSize = new Resolution(videoResolution.width(), videoResolution.height());
        } else {
            ArrayList<Pair<Triple<Integer, Integer, Integer>, String>> choices = CaptionUtils.getExportPresets(this);
            Triple<Integer, Integer, Integer> e = choices.get(selectedSize - 1).first;
            videoSize = new Resolution(e.getFirst(), e.getSecond());
        }
        return videoSize;
    }


    /**
     * Sets adjusting before the redraw, so updateCaptionPosition shows the current record rather
     * than looking one up by position. The forced flag skips the end-of-span pause. The end bound
     * comes from the timeline's right handle, and the seek converts the record start from seconds,
     * so 2.5 becomes 2500 ms.
     */
    private void startTiming() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        adjusting = true;
        captionsParser.showTimeline(timelineListener);

        endTimeMs = captionsParser.toMillis(captionsParser.getRightProgress());
        updateCaptionPosition(videoBackground.getLayoutParams(), videoBackground.getTop(), true);
        player.seekTo((long) (captionsParser.getCurrentRecord().getStart() * 1000));

    }

    private float touchStartY;

    /**
     * Commits the timeline edits before redrawing. With adjusting cleared, the redraw finds the
     * record by the current position.
     */
    private void applyAdjust() {
        adjusting = false;
        captionsParser.applyTimelineChanges();
        updateCaptionPosition(videoBackground.getLayoutParams(), videoBackground.getTop(), true);
        captionsParser.hideTimeline();
    }

    /**
     * Same exit as applyAdjust, but the controller keeps its old timing because
     * applyTimelineChanges is not called.
     */
    private void cancelAdjust() {
        adjusting = false;
        updateCaptionPosition(videoBackground.getLayoutParams(), videoBackground.getTop(), true);
        captionsParser.hideTimeline();
    }

    /**
     * In timing mode, each start rewinds to the left handle and rereads the right handle into
     * endTimeMs, so playback covers only the edited span until updateCaptionPosition pauses it.
     * Each start posts one progressUpdater after 33 ms, about 30 redraws a second.
     */
    private void togglePlayback() {
        if (playing) {
            pausePlayback();
        } else {
            if (adjusting) {
                seekToFraction(captionsParser.getLeftProgress());
                endTimeMs = captionsParser.toMillis(captionsParser.getRightProgress());
            }

            CaptionUtils.setImageButtonEnabled(getApplicationContext(), true, playButton, android.R.drawable.ic_media_pause);
            playing = true;
            player.setPlayWhenReady(true);
            handler.postDelayed(progressUpdater, 33);
        }
    }

    /**
     * History and existing-subtitles projects load from the store. An SRT file is parsed into a
     * new store. Any other start gets a new store holding the placeholder record.
     */
    private void initCaptions() {
        // Text metrics here use the source size; updateLayout later rebuilds them for the output
        // size.
        textSize = new CaptionsTextSize(videoResolution.width(), videoResolution.height());
        if (fromHistory || fromExistingSubtitles) {
            captionsParser = new CaptionTableController(this, this, tableLayout, captionsHistory,
                    videoResolution.width(), videoResolution.height(), textSize.getCharactersPerLine());
            captionsParser.setListener(this);
            // A store with no saved parameters gets defaults: size 0 (source size) and a gray
            // background. These are written back at once.
            settings = captionsHistory.getParameters();
            if (settings == null) {
                settings = new HashMap();
                settings.put(CaptionUtils.size, 0);
                settings.put(CaptionUtils.color, Color.GRAY);
                captionsHistory.setParameters(settings);
            }
            // History projects return here, so they keep their store and never reach the shared
            // setParameters at the end.
            if (!fromExistingSubtitles) {
                return;
            }
            // Existing subtitles are reopened under a new store keyed on the video URI, seeded
            // with the loaded records. From then on, edits are saved there and not to the source
            // project.
            HashMap<String, String> projectDetails = captionsHistory.getProjectDetails();
            sourceLanguage = projectDetails.get(CaptionUtils.languageOriginal);
            targetLanguage = projectDetails.get(CaptionUtils.languageTranslated);

            captionsHistory = new ResultKeeper(this, videoUri, sourceLanguage, targetLanguage);
            captionsHistory.setRecords(captionsParser.getRecords(), false);
        } else {
            // The controller here takes no store; the records it builds are copied into the new
            // store below.
            captionsParser = new CaptionTableController(this, this, tableLayout);
            captionsParser.setListener(this);
            // A fresh start has no subtitle file: it gets the placeholder record in a new store.
            if (fromSrtFile) captionsParser.loadFromMedia(this, srtUri, this.videoResolution);
            else captionsParser.reloadRows(startTimeSeconds, 0, 0, 0, false);
            // The store is created after loading, so it starts with the parsed SRT records or the
            // placeholder.
            captionsHistory = new ResultKeeper(this, videoUri, sourceLanguage, targetLanguage);
            captionsHistory.setRecords(captionsParser.getRecords(), false);
            // The field's empty map gets the defaults, and the setParameters call below stores
            // them.
            settings.put(CaptionUtils.size, 0);
            settings.put(CaptionUtils.color, Color.GRAY);
        }
        captionsHistory.setParameters(settings);
    }

    /**
     * Chains the layout steps: output size, text metrics, background fitted into the frame,
     * surface fitted into the background, then caption placement. The background top is computed
     * as the centering offset, not read from the view, because the new params may not be laid out
     * yet. A 1000 px frame with a 560 px background gives 220.
     */
    private void updateLayout() {
        Resolution outputResolution = getOutputFrameSize();
        textSize = new CaptionsTextSize(outputResolution.width(), outputResolution.height());
        ViewGroup.LayoutParams params = applyVideoBackgroundSize(outputResolution);
        applyVideoParams(params, outputResolution);
        updateCaptionPosition(params,
                (int) ((float)(videoFrame.getHeight() - params.height) / 2), false);
    }

    /**
     * Saves the position and window index so the next initPlayer resumes where playback stopped.
     * It may be called with no player; the play icon is reset either way.
     */
    private void releasePlayer() {
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), true, playButton, android.R.drawable.ic_media_play);
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Playback stops and the player is released before TranscodeActivity opens. It receives the
     * video URI, the store's URI string and the save mode. Its result arrives as request 16, which
     * restarts this screen.
     */
    private void startTranscode(int saveNewFile) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadingIndicator.show();
                }
            });
        playing = false;
        releasePlayer();

        Intent transcode = new Intent(this, TranscodeActivity.class);
        transcode.putExtra(CaptionUtils.videoUri, videoUri);

        transcode.putExtra(CaptionUtils.preparedCaptions, captionsHistory.getUriString());

        transcode.putExtra(CaptionUtils.saveMode, saveNewFile);

        startActivityForResult(transcode, 16);
    }

    /**
     * Fits the output aspect ratio into the frame. For a 1080x1500 frame and 1920x1080 output,
     * hRatio is 0.5625 and vRatio 1.389, so the width stays 1080 and the height becomes 607. That
     * gives scaleY of about 0.562. Here the parameter is the output size and shadows the
     * source-size field, and the color entry must be present in settings.
     */
    private ViewGroup.LayoutParams applyVideoBackgroundSize(Resolution videoResolution) {
        ViewGroup.LayoutParams params = videoBackground.getLayoutParams();
        int width = videoFrame.getWidth();
        int height = videoFrame.getHeight();
        float hRatio = (float) width / (float) videoResolution.width();
        float vRatio = (float) height / (float) videoResolution.height();
        float aspectRatio = (float) videoResolution.width() / (float) videoResolution.height();
        if (hRatio > vRatio) {
            params.width = (int) ((float) height * aspectRatio);
            params.height = height;
        } else {
            params.width = width;
            params.height = (int) ((float) width / aspectRatio);
        }
        videoBackground.setBackgroundColor((int) settings.get(CaptionUtils.color));

        scaleX = (float) params.width / videoResolution.width();
        scaleY = (float) params.height / videoResolution.height();

        videoBackground.setLayoutParams(params);
        return params;
    }

    /**
     * The fit uses the source-size field, not the parameter. For a square 1080x1080 background and
     * 1920x1080 source, 0.5625 is less than 1, so the surface becomes 1080x607.
     */
    private void applyVideoParams(ViewGroup.LayoutParams bgParams, Resolution videoResolution) {

        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        int bgWidth = bgParams.width;
        int bgHeight = bgParams.height;

        // the surface keeps the aspect ratio of the source video
        int frameWidth = this.videoResolution.width();
        int frameHeight = this.videoResolution.height();
        float videoRatio = (float) frameWidth / frameHeight;
        if (bgWidth / (float) frameWidth > bgHeight / (float) frameHeight) {
            params.height = bgHeight;
            params.width = (int) ((float) bgHeight * videoRatio);
        } else {
            params.width = bgWidth;
            params.height = (int) ((float) bgWidth / videoRatio);
        }
        surfaceView.setLayoutParams(params);
    }

    /**
     * Needs a live player. The progress loop ends by itself on its next run once playing is false.
     */
    private void pausePlayback() {
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), true, playButton, android.R.drawable.ic_media_play);
        playing = false;
        player.setPlayWhenReady(false);
    }


    /**
     * An unforced call in timing mode pauses once the position reaches endTimeMs; that is how the
     * span ends. The caption is wrapped, sized and styled, then placed with its vertical center a
     * scaled offset above the background bottom. With a 600 px background at top 200, an 80 px
     * text and bottom offset 100 at scale 0.5, Y is 600-40-50+200 = 710. Every call that gets past
     * the early returns also syncs the seek bar in milliseconds.
     */
    private synchronized void updateCaptionPosition(ViewGroup.LayoutParams params, int backgroundTop, boolean forced) {
        if (captionsParser == null || player == null) {
            return;
        }
        long currentPosition = player.getCurrentPosition();
        if (adjusting && !forced && currentPosition >= endTimeMs) {
            pausePlayback();
            return;
        }

        String captionsContent = "";
        Record record = adjusting ? captionsParser.getCurrentRecord() : captionsParser.findRecordAtMillis(currentPosition);
        // A timing session with no current record leaves the overlay as it was.
        if (adjusting && record == null) {
            return;
        }
        if (record != null) {
            captionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            captionsContent = record.getText();
            captionsContent = TranscriptParser.wrapSubtitleText(captionsContent, textSize.getCharactersPerLine(), record.getSplitTextToTwo());
            captionText.setText(captionsContent);
            captionText.setMaxWidth(params.width);
            captionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToView(record.getTextSize()));
            CaptionUtils.setFontTypeface(this, captionText, record.getTextFont());
            CaptionUtils.applyRecordStyle(captionText, record);
            CaptionUtils.setAlignmentGravity(captionText, record.getTextAlignment());
            int textHeight = CaptionUtils.measureTextHeight(captionText);
            captionLayout.setY(params.height - textHeight / 2 - scaleToView(record.getVerticalBottomPosition()) + backgroundTop);
        } else {
            // No record at this time: the text is cleared, but findRecordAt still supplies size,
            // font and position so the empty layout keeps a matching place.
            captionText.setText(captionsContent);
            Record recordParams = captionsParser.findRecordAt(player.getCurrentPosition());
            if (recordParams != null) {
                captionText.setMaxWidth(params.width);
                captionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToView(recordParams.getTextSize()));
                CaptionUtils.setFontTypeface(this, captionText, recordParams.getTextFont());
                CaptionUtils.applyRecordStyle(captionText, recordParams);
                CaptionUtils.setAlignmentGravity(captionText, recordParams.getTextAlignment());
                int textHeight = CaptionUtils.measureTextHeight(captionText);
                captionLayout.setY(params.height - textHeight / 2
                        - scaleToView(recordParams.getVerticalBottomPosition()) +
                        backgroundTop);
            }
        }
        seekBar.setProgress((int) player.getCurrentPosition());
    }


    /**
     * Builds a progressive source for the URI, with a user agent derived from the app name.
     */
    private MediaSource createMediaSource2(Uri videoUri) {
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.app_name)));
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videoUri));
    }

    /**
     * Converts output pixels to view pixels with the vertical scale; at scaleY 0.5, 40 becomes 20.
     * scaleToVideo is its inverse, so 20 becomes 40.
     */
    private int scaleToView(int videoWidth) {
        return (int) ((float) videoWidth * scaleY);
    }

    private int scaleToVideo(int viewWidth) {
        return (int) ((float) viewWidth / scaleY);
    }



    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * The controller maps the timeline fraction to milliseconds.
     */
    public void seekToFraction(float fraction) {
        player.seekTo(captionsParser.toMillis(fraction));
    }

    /**
     * The time is in seconds, so 1.25 seeks to 1250 ms. The caption is redrawn at once, so a
     * paused player still shows the new record.
     */
    @Override
    public void onRecordClicked(Double time) {
        player.seekTo((int)(1000 * time));
        updateCaptionPosition(videoBackground.getLayoutParams(), videoBackground.getTop(), false);
        if (playing)
            player.setPlayWhenReady(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Any request code not listed here reaches the default branch and throws, so a new
        // startActivityForResult code must get its own case.
        switch (requestCode) {
            case 16:
                // returned from transcoding; the restart reopens the project being edited, not its source
                getIntent().putExtra(CaptionUtils.projectUri, captionsHistory.getUriString()).putExtra(CaptionUtils.activityKey, "history");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.restartActivity(CaptionsEditActivity.this);
                    }
                }, 0);
                break;


            case 15:
                // returned from parameters editing
                if (resultCode == RESULT_OK) {
                    Bundle extras = getIntent().getExtras();
                    Record record = resultData.getParcelableExtra(CaptionUtils.videoText);
                    captionsParser.applyTextStyle(record.getVerticalBottomPosition(),
                            record.getTextSize());
                    captionsParser.applyOutlineColor(record.getTextColor());
                    captionsParser.applyOutlineWidth(record.getTextFont());
                    captionsParser.applyShadowDepth(record.getTextHighlight());
                    captionsParser.applyTextColor(record.getTextAlignment());
                    captionsParser.applySplitTextToTwo(record.getSplitTextToTwo());
                    settings = (HashMap<String, Integer>) resultData.getSerializableExtra(CaptionUtils.videoParameters);
                }
                break;
            case 777:
            case 778:
                // document created for SRT or text export
                if (resultCode != RESULT_OK || resultData == null)
                    break;

                // The dialog is shown first and the export is posted, so the dialog can appear
                // before the write starts.
                AlertDialog progressDialog = ProgressDialogHelper.Factory.createProgressDialog(this, getString(R.string.save_srt_message));
                progressDialog.show();
                Handler handler1 = new Handler(Looper.getMainLooper());
                handler1.postDelayed(() -> handleSaveResult(requestCode, resultData, progressDialog), 0);


                break;
            default:
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Each back press closes one layer: the expanded sheet first, then timing mode, then the
     * screen. Leaving timing mode this way hides the timeline without applying it and without
     * redrawing the caption.
     */
    @Override
    public void onBackPressed() {
        // close parameters sheet
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (adjusting) {
            captionsParser.hideTimeline();
            adjusting = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The btnDeleteWord id calls saveEdit, and a false result collapses the sheet. Timing, cancel
     * and apply all pause first, so timing changes always start from a stopped player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton:
                togglePlayback();
                break;
            case R.id.btnMoveUp:
                captionsParser.moveBoundaryBackward();
                break;
            case R.id.btnMoveDown:
                captionsParser.splitCurrent();
                break;
            case R.id.btnEditWord:
                captionsParser.showEditDialog();
                break;
            case R.id.btnDeleteWord:
                if (!captionsParser.saveEdit()) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            case R.id.btnNewRowLeft:
                captionsParser.insertBefore();
                break;
            case R.id.btnNewRowRight:
                captionsParser.insertAfter();
                break;
            case R.id.btnTiming:
                pausePlayback();
                startTiming();
                break;
            case R.id.btnMoveUpRow:
                captionsParser.mergeWithPrevious();
                break;
            case R.id.btnMoveDownRow:
                captionsParser.mergeWithNext();
                break;
            case R.id.buttonAdjCancel:
                pausePlayback();
                cancelAdjust();
                break;
            case R.id.buttonAdjApply:
                pausePlayback();
                applyAdjust();
                break;
        }
        // Every click disables edit and delete again. onSelectionChanged re-enables them when a
        // record is picked.
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), false, editWordButton, R.drawable.edit);
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), false, deleteWordButton, R.drawable.delete);
    }

    private LinearLayout bottomSheet;

    private BottomSheetBehavior sheetBehavior;
    private ImageButton moveUpButton;
    private ImageButton moveDownButton;
    private ImageButton moveUpRowButton;
    private ImageButton moveDownRowButton;
    private ScrollView scrollView;
    private ImageButton editWordButton;
    private ImageButton deleteWordButton;
    private ImageButton newRowLeftButton;
    private ImageButton newRowRightButton;
    private ImageButton playButton;
    private ImageButton timingButton;
    private Button cancelAdjustButton;
    private Button applyAdjustButton;

    /**
     * The order matters: views and listeners first, then the start kind from extras, then the
     * resolution, which initCaptions needs. The player is not built here; onStart or onResume
     * builds it. An unknown or missing activity key is treated as a fresh start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captions_edit);

        Toolbar myToolbar = findViewById(R.id.my_toolbar_edit);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Clears all notifications posted by this app.
        NotificationManagerCompat.from(this).cancelAll();

        this.tableLayout = findViewById(R.id.tableLayout);
        this.scrollView = findViewById(R.id.scroll_view);

        seekBar = findViewById(R.id.seekBar);
        videoBackground = (LinearLayout) findViewById(R.id.video_background);
        videoFrame = findViewById(R.id.frlvideo);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        bottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        moveUpButton = findViewById(R.id.btnMoveUp);
        moveDownButton = findViewById(R.id.btnMoveDown);
        moveUpRowButton = findViewById(R.id.btnMoveUpRow);
        moveDownRowButton = findViewById(R.id.btnMoveDownRow);
        editWordButton = findViewById(R.id.btnEditWord);
        deleteWordButton = findViewById(R.id.btnDeleteWord);
        newRowLeftButton = findViewById(R.id.btnNewRowLeft);
        newRowRightButton = findViewById(R.id.btnNewRowRight);
        playButton = findViewById(R.id.playButton);
        timingButton = findViewById(R.id.btnTiming);
        cancelAdjustButton = findViewById(R.id.buttonAdjCancel);
        applyAdjustButton = findViewById(R.id.buttonAdjApply);

        moveUpButton.setOnClickListener(this);
        moveDownButton.setOnClickListener(this);
        moveUpRowButton.setOnClickListener(this);
        moveDownRowButton.setOnClickListener(this);
        editWordButton.setOnClickListener(this);
        deleteWordButton.setOnClickListener(this);
        newRowLeftButton.setOnClickListener(this);
        newRowRightButton.setOnClickListener(this);
        timingButton.setOnClickListener(this);
        cancelAdjustButton.setOnClickListener(this);
        applyAdjustButton.setOnClickListener(this);

        playButton.setOnClickListener(this);
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), false, editWordButton, R.drawable.edit);
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), false, deleteWordButton, R.drawable.delete);
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), false, playButton, android.R.drawable.ic_media_play);


        sheetBehavior.addBottomSheetCallback(new SheetStateListener());

        captionText = findViewById(R.id.outputText);
        captionLayout = findViewById(R.id.relativeLayoutEditText);
        captionLayout.setOnTouchListener(this);



        handler = new Handler();
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        Bundle extras = getIntent().getExtras();

        String activityKey = extras.getString(CaptionUtils.activityKey, "unknown");
        switch (activityKey) {
            case "from_existing_subtitles":
                fromExistingSubtitles = true;
                break;
            case "from_srt_file":
                fromSrtFile = true;
                break;
            case "history":
                fromHistory = true;
                break;
        }
        if (fromExistingSubtitles || fromHistory) {
            videoUri = Uri.parse(extras.getString(CaptionUtils.projectUri));
            captionsHistory = new ResultKeeper(this, videoUri);
        } else if (fromSrtFile) {
            srtUri = extras.getParcelable(CaptionUtils.srtUri);
        } else {
            sourceLanguage = extras.getString(CaptionUtils.languageOriginal, CaptionUtils.undefinedValue);
            targetLanguage = extras.getString(CaptionUtils.languageTranslated, CaptionUtils.undefinedValue);
            startTimeSeconds = extras.getDouble(CaptionUtils.audioTimeshift, 0);
            videoTitle = extras.getString(CaptionUtils.recognitionType);
        }

        videoUri = fromHistory ? captionsHistory.getUri() : extras.getParcelable(CaptionUtils.videoUri);

        captionText.setVisibility(View.VISIBLE);

        videoResolution = CaptionUtils.getVideoResolution(this, videoUri);
        // A video whose resolution can't be read closes the screen before any captions load.
        if (videoResolution == null) {
            finish();
            return;
        }
        initCaptions();
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), true, playButton, android.R.drawable.ic_media_play);

        loadingIndicator = findViewById(R.id.progressBarCaptionsEditLoading);

        Map<String, String> properties = new HashMap<>();
        properties.put("OnCreate", "OK");
        Analytics.trackEvent("CaptionEditActivity", properties);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contextual_menu_edit_captions, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Time of the last accepted menu click in elapsed-realtime milliseconds, used for the
     * one-second debounce.
     */
    private long lastMenuClickTime = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ignore clicks that come within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastMenuClickTime < 1000) {
            return super.onOptionsItemSelected(item);
        }
        // Clicks on action_more don't start the one-second window, so an item picked right after
        // opening it still goes through.
        if (item.getItemId() != R.id.action_more) {
            lastMenuClickTime = SystemClock.elapsedRealtime();
        }

        // Uses the same monitor as updateCaptionPosition and surfaceDestroyed.
        synchronized (this) {
            if (item.getItemId() == R.id.item_save) {
                startTranscode(0);
            } else if (item.getItemId() == R.id.item_edit_text) {
                // Without a player or controller, the missing state is logged and the click is
                // refused.
                if (player == null || captionsParser == null) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("mediaPlayer", String.valueOf(player));
                    properties.put("captionsParser", String.valueOf(captionsParser));
                    Analytics.trackEvent("onOptionsItemSelected-item_edit_text", properties);
                    return false;
                }
                // Style editing applies to the record on screen now; with no record there, a
                // centered toast explains instead.
                long videoPosition = player.getCurrentPosition();
                Record record = captionsParser.findRecordAt(videoPosition);
                if (record == null) {
                    Toast toast =
                            Toast.makeText(getApplicationContext(), R.string.no_text_on_screen,
                                    Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                loadingIndicator.setVisibility(View.VISIBLE);
                                loadingIndicator.show();
                            }
                        });
                    // The player is released before EditParametersActivity opens. It receives the
                    // position, the record, the video URI and the settings, and request 15 brings
                    // back the edited values.
                    playing = false;
                    releasePlayer();
                    Intent editParams = new Intent(this, EditParametersActivity.class);
                    editParams.putExtra(CaptionUtils.videoPosition, videoPosition);
                    editParams.putExtra(CaptionUtils.videoText, record);
                    editParams.putExtra(CaptionUtils.videoUri, videoUri);
                    editParams.putExtra(CaptionUtils.videoParameters, settings);
                    startActivityForResult(editParams, 15);
                }
            } else if (item.getItemId() == R.id.save_srt_file) {
                // Opens the system document picker with a name built from the yyyyMMdd_HHmmss
                // timestamp. Request 777 triggers the SRT write; the text branch below uses 778.
                Intent saveSrtFile = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                saveSrtFile.addCategory(Intent.CATEGORY_OPENABLE);
                saveSrtFile.setType("text/srt");
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                saveSrtFile.putExtra(Intent.EXTRA_TITLE, "subtitles_" + timeStamp + ".srt");
                startActivityForResult(saveSrtFile, 777);
                return true;
            } else if (item.getItemId() == R.id.save_txt_file) {
                Intent saveTxtFile = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                saveTxtFile.addCategory(Intent.CATEGORY_OPENABLE);
                saveTxtFile.setType("text/txt");
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                saveTxtFile.putExtra(Intent.EXTRA_TITLE, "subtitles_" + timeStamp + ".txt");
                startActivityForResult(saveTxtFile, 778);
                return true;
            } else if (item.getItemId() == R.id.emergency_mode) {
                // OK leads to onSaveYesClicked and a transcode with save mode 1; cancel only logs.
                AlertDialog.Builder emergencyDialog = new AlertDialog.Builder(this);
                emergencyDialog.setTitle(R.string.emergency_mode);
                emergencyDialog.setMessage(R.string.emergency_message);
                emergencyDialog.setPositiveButton(R.string.ok, this::onSaveYesClicked);
                emergencyDialog.setNegativeButton(R.string.cancel, CaptionsEditActivity::onSaveNoClicked);
                emergencyDialog.show();
            } else if (item.getItemId() == android.R.id.home) {
                this.finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any drag pauses playback, and each handle move seeks, so the preview shows the frame under
     * the moved handle.
     */
    VideoTimelineView.TimelineListener timelineListener = new VideoTimelineView.TimelineListener() {
        @Override
        public void onDragStart() {
            pausePlayback();
        }

        @Override
        public void onRightChanged(float p) {
            seekToFraction(p);
        }

        @Override
        public void onLeftChanged(float p) {
            seekToFraction(p);
        }

        @Override
        public void onDragEnd() {}
    };

    /**
     * Records and settings are persisted on every pause. Below API 24 the player is released here;
     * from 24 on it is released in onStop. The same split applies to creation in onStart and
     * onResume.
     */
    @Override
    public void onPause() {
        captionsHistory.setRecords(captionsParser.getRecords(), true);
        captionsHistory.setParameters(settings);
        if (Util.SDK_INT < 24)
            releasePlayer();
        super.onPause();
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 24 on, onStart has usually built the player already, so this builds one only if
        // none exists.
        if (Util.SDK_INT < 24 || player == null)
            initPlayer();

        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT >= 24) {
            initPlayer();
        }
    }

    @Override
    public void onStop() {
        if (Util.SDK_INT >= 24)
            releasePlayer();
        super.onStop();
    }



    /**
     * In timing mode the listener does nothing. That keeps user drags from leaving the span, and
     * it also ignores the programmatic setProgress calls from updateCaptionPosition.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progressToView, boolean fromUser) {
            if (adjusting) {
                return;
            }
            // Progress is in milliseconds, so it seeks directly. The play state is reasserted
            // after the seek.
            if (fromUser) {
                player.seekTo(progressToView);
                player.setPlayWhenReady(playing);
            }
            // When paused, the progress loop isn't running, so the caption is redrawn here.
            if (!playing) {
                updateCaptionPosition(videoBackground.getLayoutParams(), videoBackground.getTop(), false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };


    /**
     * Upper bound in milliseconds of the span played in timing mode, read from the timeline's
     * right handle.
     */
    long endTimeMs = 0;

    boolean adjusting = false;

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Drags the caption vertically while paused; events are consumed whether or not they are
     * handled. Y values are relative to the dragged layout, which moves under the finger, so dY is
     * roughly the step since the last move. Moves apply only while the layout top stays above 0
     * and below the background height minus the text height.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (playing) {
            return true;
        }
        try {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {

                    // The action is already masked, so the computed index is 0, the first pointer,
                    // matching getPointerId(0).
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    touchStartY = event.getY(pointerIndex);
                    pointerId = event.getPointerId(0);
                } break;

                case MotionEvent.ACTION_MOVE: {
                    int activePointerIndex = event.findPointerIndex(pointerId);
                    float eventY = event.getY(activePointerIndex);
                    final float dY = eventY - touchStartY;
                    float newTextY = captionLayout.getY() + dY;
                    if (newTextY - videoBackground.getTop() < videoBackground.getHeight() - captionText.getHeight() &&
                            newTextY - videoBackground.getTop() > 0) {
                        captionLayout.setY(captionLayout.getY() + dY);
                        v.invalidate();
                    }
                } break;

                case MotionEvent.ACTION_UP: {
                    // Distance from the text's vertical center to the background bottom, which
                    // inverts the placement formula in updateCaptionPosition. With a 600 px
                    // background at top 200, Y 650 and text height 80, it is 600-(450+40) = 110.
                    // At scaleY 0.5 that becomes 220 output pixels.
                    int heightY = videoBackground.getHeight() - (int) (captionLayout.getY() - videoBackground.getTop() + captionText.getHeight() / 2);
                    captionsParser.applyTextStyle(scaleToVideo(heightY), -1);
                    pointerId = -1;
                } break;

                case MotionEvent.ACTION_CANCEL:
                    pointerId = -1;
                    break;

            }
        } catch (IllegalArgumentException e) {
            // an invalid pointer index ends the gesture silently
        }
        return true;
    }
    /**
     * Id of the pointer being dragged, or -1 when no drag is active.
     */
    private int pointerId = -1;

    /**
     * Reposts itself every 33 ms while playing and stops on the first run after playing turns
     * false.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playing) {

                updateCaptionPosition(videoBackground.getLayoutParams(), videoBackground.getTop(), false);
                handler.postDelayed(progressUpdater, 33);
            }
        }
    };

    /**
     * Enables edit and delete for the picked record and expands the sheet. The sheet listener then
     * shrinks the scroll view to make room.
     */
    @Override
    public void onSelectionChanged() {
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), true, editWordButton, R.drawable.edit);
        CaptionUtils.setImageButtonEnabled(getApplicationContext(), true, deleteWordButton, R.drawable.delete);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Layout needs the measured frame size, so it waits for focus, and it reruns each time focus
     * returns, for example after a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            updateLayout();
        }
    }

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private SimpleExoPlayer player;
    private boolean playing = false;

    /**
     * The resume point saved by releasePlayer and restored by initPlayer.
     */
    private long playbackPosition = 0;
    private int windowIndex = 0;


    /**
     * Each call builds a new paused player and seeks to the saved window and position. The prepare
     * flags keep that seek and state. The surface is attached in surfaceCreated and
     * surfaceChanged.
     */
    private void initPlayer() {
        MediaSource videoSource = createMediaSource2(videoUri);
        player = new SimpleExoPlayer.Builder(this)
                .build();
        player.addListener(new PlaybackStateListener());
        player.setPlayWhenReady(false);
        player.seekTo(windowIndex, playbackPosition);
        player.prepare(videoSource, false, false);

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        player.setVideoSurfaceHolder(surfaceHolder);
        long videoPosition = player.getCurrentPosition();
        // Clamps the position to the known duration. Before the first READY state durationMs is 0,
        // so the seek goes to 0.
        if (durationMs <= videoPosition) {
            videoPosition = Math.max(0, durationMs);
        }
        player.seekTo(videoPosition);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {player.setVideoSurfaceHolder(surfaceHolder);
    }

    /**
     * Detaches the surface and stops playback so nothing renders to a dead surface. The flag and
     * icon are reset even when there is no player.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        synchronized (this) {
            if (player != null) {
                player.setVideoSurfaceHolder(null);
                if (player.isPlaying()) {
                    player.setPlayWhenReady(false);
                }
            }
            CaptionUtils.setImageButtonEnabled(getApplicationContext(), true, playButton, android.R.drawable.ic_media_play);
            playing = false;
        }
    }



    private class PlaybackStateListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Seek bar units are milliseconds. The max, the duration and the frame rate are only
            // known once the player is ready; a video track it can't play has no format.
            if (playbackState == Player.STATE_READY) {
                seekBar.setMax((int) player.getDuration());
                seekBar.setProgress((int) player.getCurrentPosition());
                durationMs = player.getDuration();
                if (player.getVideoFormat() != null) frameRate = player.getVideoFormat().frameRate;
            } else if (playbackState == Player.STATE_ENDED) {
                playing = false;

                CaptionUtils.setImageButtonEnabled(getApplicationContext(), true, playButton, android.R.drawable.ic_media_play);
            }
        }
    }


    /**
     * Shrinks the scroll view by the sheet height when the sheet opens and grows it back on
     * collapse, so the caption table isn't hidden behind the sheet. The pending flag applies the
     * shrink only once per opening, even if the expanded state is reported again.
     */
    private class SheetStateListener extends BottomSheetBehavior.BottomSheetCallback {
        boolean sheetOpenPending = true;

        @Override
        public void onStateChanged(View sheetView, int newState) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // Collapsing also clears the controller's row highlight.
                captionsParser.clearHighlight();
                scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollView.getHeight() + bottomSheet.getHeight()));
                sheetOpenPending = true;
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                if (sheetOpenPending) {
                    scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollView.getHeight() - bottomSheet.getHeight()));
                    sheetOpenPending = false;
                }
            }
        }

        @Override
        public void onSlide(View sheetView, float slideOffset) {

        }
    }
}
