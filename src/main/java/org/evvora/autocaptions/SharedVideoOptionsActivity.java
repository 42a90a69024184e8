/*
 * Shows a video shared from another app, copies it into app-managed storage on a background
 * thread, then lets the user start captioning, start translation, or open an existing project made
 * from the same video. onCreate resolves the source URI and starts two threads: one fills in the
 * preview and title, the other runs the import. The import validates the source, then either
 * reuses a managed video that matches the source metadata or copies the source while reporting
 * progress. A fresh copy is validated again, matching projects are looked up, and onImportReady
 * enables the buttons on the UI thread. The import thread and the UI thread share the importing
 * and importCancelled flags; ownsImportedVideo decides whether cleanup deletes the file, and the
 * handoff flags keep the file once HistoryActivity has been started with it.
 */
package org.evvora.autocaptions;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.SharedVideoImportManager;
import org.evvora.autocaptions.utils.VideoFrameExtractor;

public class SharedVideoOptionsActivity extends AppCompatActivity {

    /**
     * Subfolder of getFilesDir that holds cached JPEG previews, named by previewFileName.
     */
    private static final String PREVIEW_DIR_NAME = "shared_video_previews";

    private ImageView previewImageView;
    private TextView nameTextView;
    private TextView metaTextView;
    private TextView duplicateHintTextView;
    private TextView importMessageTextView;
    private TextView importStatusTextView;

    private View previewProgressView;

    private ProgressBar importProgressBar;

    private Button subtitlesButton;
    private Button translateButton;
    private Button openExistingButton;

    private Uri sourceUri;
    /**
     * The managed copy, whether freshly copied or reused. It is null until the import sets it and
     * is reset to null by cleanupImportedVideo.
     */
    private Uri importedVideoUri;
    /**
     * True only when this activity made the copy itself. cleanupImportedVideo deletes the file
     * only in that case, so a reused project video is left in place.
     */
    private boolean ownsImportedVideo = false;
    private List<SharedVideoImportManager.DuplicateProject> duplicateProjects = new ArrayList<>();
    /**
     * Set at the end of onImportReady and cleared by cancelImport. onActionSelected ignores taps
     * until it is true.
     */
    private boolean importReady = false;
    /**
     * Both handoff flags are set before HistoryActivity is started. cleanupIfUnused skips deletion
     * while either one is set, so the target screen can still open the copy.
     */
    private boolean handoffStarted = false;
    private boolean leavingForHandoff = false;
    /**
     * Set once any bitmap is shown, so loadPreview does not extract a second frame.
     */
    private boolean previewLoaded = false;
    /**
     * Volatile because the import thread writes these flags and the UI thread reads them in
     * cancelImport, onDestroy and the failure callbacks.
     */
    private volatile boolean importing = false;
    private volatile boolean importCancelled = false;
    /**
     * Passed to importSharedVideo and cancelled from cancelImport or onDestroy. The worker treats
     * ImportCancelledException as a quiet exit.
     */
    private SharedVideoImportManager.ImportCancelToken importCanceler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_video_options);

        previewImageView = findViewById(R.id.imageViewSharedVideoPreview);
        nameTextView = findViewById(R.id.textViewSharedVideoName);
        metaTextView = findViewById(R.id.textViewSharedVideoMeta);
        duplicateHintTextView = findViewById(R.id.textViewSharedVideoDuplicateHint);
        importMessageTextView = findViewById(R.id.textViewSharedVideoImportMessage);
        importStatusTextView = findViewById(R.id.textViewSharedVideoImportStatus);
        previewProgressView = findViewById(R.id.progressBarSharedVideoPreview);
        importProgressBar = findViewById(R.id.progressBarSharedVideoImport);
        subtitlesButton = findViewById(R.id.buttonSharedVideoSubtitles);
        translateButton = findViewById(R.id.buttonSharedVideoTranslate);
        openExistingButton = findViewById(R.id.buttonSharedVideoOpenExisting);

        ImageButton backButton = findViewById(R.id.buttonSharedVideoBack);
        // The back button and the system back gesture both go through cancelImport, so either exit
        // cancels the import and runs the same cleanup.
        backButton.setOnClickListener(v -> cancelImport());
        subtitlesButton.setOnClickListener(v -> onActionSelected(false));
        translateButton.setOnClickListener(v -> onActionSelected(true));
        openExistingButton.setOnClickListener(v -> openExisting());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cancelImport();
            }
        });

        sourceUri = resolveSourceUri(getIntent());
        // Without a source URI there is nothing to import, so the screen shows a read error and
        // closes before any thread starts.
        if (sourceUri == null) {
            showToastResource(R.string.file_read_error);
            finish();
            return;
        }

        // The buttons stay disabled until onImportReady. A total of -1 makes the bar indeterminate
        // and shows the unknown-progress text.
        setActionsEnabled(false);
        showImportStatus(true, 0, -1, getString(R.string.shared_video_import_message), getString(R.string.shared_video_import_progress_unknown));
        // The preview reads the source URI directly, so a thumbnail can appear while the copy is
        // still running.
        loadInitialPreview();
        startImport();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the transient flag is cleared on return. handoffStarted stays set, so
        // cleanupIfUnused still keeps the file.
        leavingForHandoff = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // While the worker is still running, the cancel flag and the token stop it, and the worker
        // deletes its own copy at its next cancel check.
        if (importing && importCanceler != null) {
            importCancelled = true;
            importCanceler.cancel();
        }
        // Once the worker has finished, destruction deletes an owned copy unless a handoff has
        // begun.
        if (!importing) {
            cleanupIfUnused("destroy_without_handoff");
        }
    }

    private void startImport() {
        // trackError serves as an event log here; the third argument labels the step.
        PosthogTracker.trackError("SharedVideoOptionsActivity", "importFlow", "started");
        importing = true;
        importCancelled = false;
        // A fresh token for each import, so an earlier cancel cannot carry over.
        importCanceler = new SharedVideoImportManager.ImportCancelToken();
        new Thread(() -> {
            try {
                SharedVideoImportManager.cleanupTrackedImports(getApplicationContext());

                // Source metadata is read before copying so findReusableManagedProjectVideo can
                // match it against existing managed videos.
                SharedVideoImportManager.SourceMetadata sourceMetadata = SharedVideoImportManager.querySourceMetadata(
                        getApplicationContext(),
                        sourceUri
                );

                SharedVideoImportManager.ValidationResult sourceCheck = SharedVideoImportManager.validateImportedVideo(
                        getApplicationContext(),
                        sourceUri
                );
                // The source is rejected before any copy exists, so there is nothing to delete.
                // importing is cleared first so onDestroy takes its non-importing branch.
                if (!sourceCheck.isSuccess()) {
                    importing = false;
                    failWithValidation(sourceCheck);
                    return;
                }

                SharedVideoImportManager.ImportResult importResult =
                        SharedVideoImportManager.findReusableManagedProjectVideo(getApplicationContext(), sourceMetadata);
                // A reused video is recorded as not owned, so no cleanup path deletes it. No copy
                // progress will arrive, so the status switches straight to the checking text.
                if (importResult != null) {
                    setImportResult(importResult, false);
                    runOnUiThread(() -> showImportStatus(true, 0, -1,
                            getString(R.string.shared_video_import_message),
                            getString(R.string.checking_shared_video)));
                } else {
                    // The progress callback runs on the worker thread, so each update is posted to
                    // the UI thread.
                    importResult = SharedVideoImportManager.importSharedVideo(getApplicationContext(), sourceUri, importCanceler, (copied, total) -> {
                        runOnUiThread(() -> onImportProgress(copied, total));
                    });
                    setImportResult(importResult, true);
                }

                // A copy that finished after the user cancelled is deleted here rather than left
                // behind.
                if (importCancelled) {
                    cleanupImportedVideo("cancel_requested");
                    importing = false;
                    return;
                }

                // Only a fresh copy is validated again; a reused video goes straight to the
                // duplicate lookup.
                if (ownsImportedVideo) {
                    runOnUiThread(() -> showImportStatus(true, 0, -1,
                            getString(R.string.shared_video_import_message),
                            getString(R.string.checking_shared_video)));
                    SharedVideoImportManager.ValidationResult importedCheck = SharedVideoImportManager.validateImportedVideo(
                            getApplicationContext(),
                            importResult.getUri()
                    );
                    // Checked again because validation takes time, and the user may have left
                    // meanwhile.
                    if (importCancelled) {
                        cleanupImportedVideo("cancel_requested");
                        importing = false;
                        return;
                    }
                    // A copy that fails validation is deleted before the error toast is shown.
                    if (!importedCheck.isSuccess()) {
                        cleanupImportedVideo("validation_failed");
                        importing = false;
                        failWithValidation(importedCheck);
                        return;
                    }
                }

                // Duplicates are matched on the copy's metadata, not the source's.
                List<SharedVideoImportManager.DuplicateProject> duplicates = SharedVideoImportManager.findDuplicateProjects(
                        getApplicationContext(),
                        importResult.getMetadata()
                );
                SharedVideoImportManager.SourceMetadata importMetadata = importResult.getMetadata();
                // Cleared before posting, so a cancel that arrives after this point takes the
                // cleanup-after-ready path.
                importing = false;

                runOnUiThread(() -> onImportReady(importMetadata, duplicates));
            } catch (SharedVideoImportManager.ImportCancelledException e) {
                importing = false;
            } catch (Exception e) {
                // Any other failure deletes an owned copy and shows a read error, unless the user
                // has already cancelled.
                importing = false;
                cleanupImportedVideo("import_exception");
                failWithResource(R.string.file_read_error);
            }
        }).start();
    }

    private void onImportProgress(long copiedBytes, long totalBytes) {
        // Late updates are dropped so they cannot overwrite the canceling text or touch a finished
        // screen.
        if (isFinishing() || isDestroyed() || importCancelled) return;
        if (totalBytes > 0) {
            // For example, 52,428,800 of 209,715,200 bytes gives 5,242,880,000 / 209,715,200 =
            // 25%. The min caps the value at 100 if more bytes are copied than expected.
            int progress = (int) Math.min(100, copiedBytes * 100 / totalBytes);
            showImportStatus(false, progress, totalBytes,
                    getString(R.string.shared_video_import_message),
                    getString(R.string.shared_video_import_progress_percent, progress));
        } else {
            // An unknown total (zero or less) keeps the bar indeterminate.
            showImportStatus(true, 0, totalBytes,
                    getString(R.string.shared_video_import_message),
                    getString(R.string.shared_video_import_progress_unknown));
        }
    }

    private void onImportReady(SharedVideoImportManager.SourceMetadata metadata, List<SharedVideoImportManager.DuplicateProject> duplicates) {
        // If the screen closed while the worker was finishing, nothing would use the copy, so it
        // is deleted here.
        if (isFinishing() || isDestroyed()) {
            cleanupImportedVideo("ready_after_finish");
            return;
        }

        // A null list becomes empty so the isEmpty and size calls below never see null.
        duplicateProjects = duplicates == null ? new ArrayList<>() : duplicates;
        // The copy's URI is preferred for the fallback title; bindVideoInfo uses its last path
        // segment when the title is blank.
        bindVideoInfo(metadata, importedVideoUri != null ? importedVideoUri : sourceUri);
        // Retries the thumbnail from the copy in case the source preview failed.
        loadPreview();
        // The count is sent as one of three buckets: 0, 1 or many.
        PosthogTracker.trackError(
                "SharedVideoOptionsActivity",
                "importReady",
                duplicateProjects.isEmpty()
                        ? "duplicates=0"
                        : (duplicateProjects.size() == 1 ? "duplicates=1" : "duplicates=many")
        );

        // The open-existing button appears only when matches exist. The hint uses the singular
        // text for one match and the count otherwise.
        if (!duplicateProjects.isEmpty()) {
            duplicateHintTextView.setVisibility(View.VISIBLE);
            openExistingButton.setVisibility(View.VISIBLE);
            if (duplicateProjects.size() == 1) {
                duplicateHintTextView.setText(getString(R.string.shared_video_duplicate_hint_one));
            } else {
                duplicateHintTextView.setText(getString(R.string.shared_video_duplicate_hint_many, duplicateProjects.size()));
            }
        } else {
            duplicateHintTextView.setVisibility(View.GONE);
            openExistingButton.setVisibility(View.GONE);
        }

        // An empty message hides all the import status views.
        showImportStatus(false, 100, 1, "", "");
        importReady = true;
        setActionsEnabled(true);
    }

    private void onActionSelected(boolean translate) {
        // Ignores taps made before the import is ready or after cleanup has cleared the URI.
        if (!importReady || importedVideoUri == null) return;
        PosthogTracker.trackError(
                "SharedVideoOptionsActivity",
                "actionSelected",
                translate ? "translate" : "subtitles"
        );
        openEditor(translate);
    }

    private void openExisting() {
        if (duplicateProjects.isEmpty()) return;
        // The flags are set before finish so onDestroy keeps the copy.
        handoffStarted = true;
        leavingForHandoff = true;
        // With several matches the user picks one in the history screen; a single match is opened
        // directly.
        if (duplicateProjects.size() > 1) {
            PosthogTracker.trackError("SharedVideoOptionsActivity", "openExisting", "history_root");
            openHistory();
            return;
        }
        PosthogTracker.trackError("SharedVideoOptionsActivity", "openExisting", "single_project");
        openProject(pickLatestProject());
    }

    private void openEditor(boolean translate) {
        if (importedVideoUri == null) return;
        handoffStarted = true;
        leavingForHandoff = true;
        // HistoryActivity receives the copy's URI and the translate choice as extras. The flags
        // set above stop onDestroy from deleting that copy after finish.
        Intent intent = historyIntent();
        intent.putExtra("share_open_original_language", true);
        intent.putExtra("share_video_uri", importedVideoUri);
        intent.putExtra("share_translate", translate);
        startActivity(intent);
        finish();
    }

    private void openProject(SharedVideoImportManager.DuplicateProject project) {
        // The handoff flags were already set by openExisting, the only caller.
        if (project == null) return;
        Intent intent = historyIntent();
        intent.putExtra("share_open_project_uri", project.getProjectUri());
        startActivity(intent);
        finish();
    }

    private void openHistory() {
        startActivity(historyIntent());
        finish();
    }

    /**
     * A linear scan for the largest timestamp; on a tie the earlier entry wins. Timestamps 100,
     * 300, 200 pick the second entry.
     */
    private SharedVideoImportManager.DuplicateProject pickLatestProject() {
        if (duplicateProjects.isEmpty()) return null;
        SharedVideoImportManager.DuplicateProject newest = duplicateProjects.get(0);
        for (int i = 1; i < duplicateProjects.size(); i++) {
            SharedVideoImportManager.DuplicateProject item = duplicateProjects.get(i);
            if (item.getTimestampMs() > newest.getTimestampMs()) {
                newest = item;
            }
        }
        return newest;
    }

    private void loadInitialPreview() {
        new Thread(() -> {
            // Queries the source metadata again on this thread, separately from the import thread.
            SharedVideoImportManager.SourceMetadata sourceMetadata = SharedVideoImportManager.querySourceMetadata(
                    getApplicationContext(),
                    sourceUri
            );
            // A cached JPEG is preferred. The duration comes from the metadata because the cache
            // holds only the image.
            Bitmap preview = loadCachedPreview(sourceMetadata);
            Pair<Bitmap, Long> frame = null;
            if (preview != null) {
                frame = new Pair<>(preview, sourceMetadata == null ? 0L : sourceMetadata.getDurationMs());
            } else {
                try {
                    // If extraction fails the frame stays null, and onPreviewLoaded still hides
                    // the spinner.
                    frame = extractFrame(sourceUri);
                } catch (Exception ignored) {
                }
            }
            Pair<Bitmap, Long> fallbackFrame = frame;
            runOnUiThread(() -> onPreviewLoaded(sourceMetadata, fallbackFrame));
        }).start();
    }

    private void loadPreview() {
        // Skipped if a preview is already shown or there is no copy.
        if (previewLoaded || importedVideoUri == null) return;
        new Thread(() -> {
            // Tracked metadata is preferred; otherwise the copy itself is queried.
            SharedVideoImportManager.SourceMetadata metadata = SharedVideoImportManager.getTrackedMetadata(
                    getApplicationContext(),
                    importedVideoUri
            );
            if (metadata == null) {
                metadata = SharedVideoImportManager.querySourceMetadata(getApplicationContext(), importedVideoUri);
            }

            Bitmap cached = loadCachedPreview(metadata);
            Pair<Bitmap, Long> frame = null;
            if (cached != null) {
                frame = new Pair<>(cached, metadata == null ? 0L : metadata.getDurationMs());
            } else {
                try {
                    frame = VideoFrameExtractor.Companion.extractFrame(getApplicationContext(), importedVideoUri, -1);
                } catch (Exception e) {
                    // A failed extraction is only logged; the view keeps whatever it already
                    // shows.
                    PosthogTracker.trackError("SharedVideoOptionsActivity", "loadImportedPreview", "failed");
                }
            }
            SharedVideoImportManager.SourceMetadata finalMetadata = metadata;
            Pair<Bitmap, Long> finalFrame = frame;
            runOnUiThread(() -> {
                // Results that arrive after the screen closed are dropped.
                if (isFinishing() || isDestroyed()) return;
                if (finalFrame != null && finalFrame.getFirst() != null) {
                    previewImageView.setImageBitmap(finalFrame.getFirst());
                    previewLoaded = true;
                    // Stores the frame so a later share of the same file can show its preview from
                    // the cache.
                    cachePreview(finalMetadata, finalFrame.getFirst());
                }
            });
        }).start();
    }

    private void onPreviewLoaded(SharedVideoImportManager.SourceMetadata metadata, Pair<Bitmap, Long> frame) {
        if (isFinishing() || isDestroyed()) return;
        // Source info is bound only while the import is not ready, so it never overwrites the info
        // from the copy.
        if (!importReady) {
            bindVideoInfo(metadata, sourceUri);
        }
        if (frame != null && frame.getFirst() != null) {
            previewImageView.setImageBitmap(frame.getFirst());
            previewLoaded = true;
            cachePreview(metadata, frame.getFirst());
        }
        // The spinner is hidden even when no frame could be loaded.
        previewProgressView.setVisibility(View.GONE);
    }

    private void bindVideoInfo(SharedVideoImportManager.SourceMetadata metadata, Uri fallbackUri) {
        String title = metadata == null ? null : metadata.getTitle();
        // A blank or missing title falls back to the URI's last path segment.
        if (title == null || title.trim().isEmpty()) {
            title = fallbackUri == null ? "" : fallbackUri.getLastPathSegment();
        }
        nameTextView.setText(title);
        metaTextView.setText(formatDurationText(metadata));
    }

    private String formatDurationText(SharedVideoImportManager.SourceMetadata metadata) {
        if (metadata == null) return "";
        String duration = formatDuration(metadata.getDurationMs());
        if (duration.isEmpty()) return "";
        return getString(R.string.shared_video_duration, duration);
    }

    private String formatDuration(long durationMs) {
        // A zero or negative duration returns an empty string, which makes formatDurationText hide
        // the line.
        if (durationMs <= 0) return "";
        // For example, 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s, shown as "1:02:05".
        // 65,000 ms has no hours and is shown as "1:05".
        long totalSeconds = durationMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }

    private void cachePreview(SharedVideoImportManager.SourceMetadata metadata, Bitmap bitmap) {
        File previewFile = previewFile(metadata);
        // Without a usable file name the frame is not cached.
        if (previewFile == null || bitmap == null) return;
        File dir = previewFile.getParentFile();
        // If the folder cannot be created, caching is skipped.
        if (dir != null && !dir.exists() && !dir.mkdirs()) return;
        // Overwrites any earlier file with an 85-quality JPEG. Errors are ignored because the
        // preview cache is optional.
        try (FileOutputStream out = new FileOutputStream(previewFile, false)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
        } catch (Exception ignored) {
        }
    }

    private Bitmap loadCachedPreview(SharedVideoImportManager.SourceMetadata metadata) {
        File previewFile = previewFile(metadata);
        if (previewFile == null || !previewFile.exists()) return null;
        Bitmap bitmap = BitmapFactory.decodeFile(previewFile.getAbsolutePath());
        // An undecodable file is deleted, so the next load extracts a frame again and rewrites the
        // cache.
        if (bitmap == null) {
            previewFile.delete();
        }
        return bitmap;
    }

    private File previewFile(SharedVideoImportManager.SourceMetadata metadata) {
        String fileName = previewFileName(metadata);
        if (fileName == null || fileName.isEmpty()) return null;
        return new File(new File(getFilesDir(), PREVIEW_DIR_NAME), fileName);
    }

    private String previewFileName(SharedVideoImportManager.SourceMetadata metadata) {
        if (metadata == null) return null;
        String title = metadata.getTitle();
        if (title == null || title.trim().isEmpty()) return null;
        // The extension is cut only at a dot after the first character, so a name like ".clip" is
        // kept whole.
        int dot = title.lastIndexOf('.');
        String baseName = dot > 0 ? title.substring(0, dot) : title;
        // For example, "My Clip.mp4" with 1048576 bytes and 65000 ms becomes
        // "My_Clip_s1048576_d65000.jpg". The size and duration suffixes separate files that share
        // a title.
        String safe = baseName.replaceAll("[^a-zA-Z0-9_-]", "_");
        if (safe.isEmpty()) {
            safe = "shared_video";
        }
        StringBuilder fileName = new StringBuilder(safe);
        if (metadata.getSizeBytes() > 0) {
            fileName.append("_s").append(metadata.getSizeBytes());
        }
        if (metadata.getDurationMs() > 0) {
            fileName.append("_d").append(metadata.getDurationMs());
        }
        fileName.append(".jpg");
        return fileName.toString();
    }

    private Pair<Bitmap, Long> extractFrame(Uri uri) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            // A failure to open the source, or a duration string that cannot be parsed, lands in
            // the catch and returns null.
            retriever.setDataSource(this, uri);
            // Takes the retriever's default frame. A missing duration string counts as 0.
            Bitmap frame = retriever.getFrameAtTime();
            String durationValue = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = durationValue == null || durationValue.isEmpty()
                    ? 0L
                    : Long.parseLong(durationValue);
            // Without a frame the result is null, even when the duration is known.
            if (frame == null) return null;
            return new Pair<>(frame, duration);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // The retriever is released in every case, including failure.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void setActionsEnabled(boolean enabled) {
        subtitlesButton.setEnabled(enabled);
        translateButton.setEnabled(enabled);
        // Disabled buttons are dimmed to 0.45 alpha as well as disabled.
        subtitlesButton.setAlpha(enabled ? 1f : 0.45f);
        translateButton.setAlpha(enabled ? 1f : 0.45f);
    }

    private void showImportStatus(boolean indeterminate, int progressPercent, long totalBytes, String message, String status) {
        // A null or empty message hides the message, the bar and the status text together and
        // skips the rest.
        boolean visible = message != null && !message.isEmpty();
        importMessageTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        importProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        importStatusTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) return;
        importMessageTextView.setText(message);
        importStatusTextView.setText(status);
        // A total of zero or less forces indeterminate mode, which is why callers pass -1 for
        // unknown. onImportReady passes 1 and 100, but the views are already hidden by its empty
        // message.
        importProgressBar.setIndeterminate(indeterminate || totalBytes <= 0);
        if (!importProgressBar.isIndeterminate()) {
            importProgressBar.setMax(100);
            importProgressBar.setProgress(progressPercent);
        }
    }

    private void showToastResource(int resId) {
        Toast toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showToastText(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void setImportResult(SharedVideoImportManager.ImportResult result, boolean ownsImport) {
        importedVideoUri = result == null ? null : result.getUri();
        // Ownership holds only when there is a URI to own.
        ownsImportedVideo = ownsImport && importedVideoUri != null;
    }

    private void cleanupImportedVideo(String reason) {
        if (importedVideoUri == null) return;
        // The event label combines the reason with owned or reused.
        PosthogTracker.trackError(
                "SharedVideoOptionsActivity",
                "cleanupImportedVideo",
                reason + "_" + (ownsImportedVideo ? "owned" : "reused")
        );
        if (ownsImportedVideo) {
            SharedVideoImportManager.deleteImportedVideo(getApplicationContext(), importedVideoUri);
        }
        // Cleared in both cases, so a repeated cleanup call does nothing and a reused video is
        // never deleted.
        importedVideoUri = null;
        ownsImportedVideo = false;
    }

    private void cleanupIfUnused(String reason) {
        if (importedVideoUri == null) return;
        // Once HistoryActivity has been handed the copy, it is kept.
        if (handoffStarted || leavingForHandoff) return;
        cleanupImportedVideo(reason);
    }

    private void cancelImport() {
        PosthogTracker.trackError(
                "SharedVideoOptionsActivity",
                "cancelImport",
                importing ? "while_importing" : "after_ready"
        );
        // The flags are cleared and the buttons disabled first, so late taps and progress updates
        // do nothing.
        importCancelled = true;
        importReady = false;
        setActionsEnabled(false);
        // While the worker is running it deletes its own copy after seeing the flag; deletion here
        // happens only once it has finished.
        if (importing && importCanceler != null) {
            showImportStatus(true, 0, -1,
                    getString(R.string.shared_video_import_message),
                    getString(R.string.shared_video_import_canceling));
            importCanceler.cancel();
        }
        if (!importing) {
            cleanupIfUnused("cancel_after_ready");
        }
        // The screen closes whether or not the worker has stopped yet.
        finish();
    }

    private void failWithResource(int resId) {
        runOnUiThread(() -> {
            // Posted to the UI thread because the worker calls this. Nothing is shown if the user
            // has already cancelled or left.
            if (importCancelled || isFinishing() || isDestroyed()) return;
            showToastResource(resId);
            finish();
        });
    }

    private void failWithValidation(SharedVideoImportManager.ValidationResult result) {
        runOnUiThread(() -> {
            if (importCancelled || isFinishing() || isDestroyed()) return;
            // A text message from validation is preferred; otherwise the resource ID is shown.
            if (result.getErrorMessage() != null && !result.getErrorMessage().isEmpty()) {
                showToastText(result.getErrorMessage());
            } else {
                showToastResource(result.getErrorResId());
            }
            finish();
        });
    }

    private Intent historyIntent() {
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private Uri resolveSourceUri(Intent intent) {
        if (intent == null) return null;
        // Checked in order: the explicit extra, then the intent data, then the first clip item.
        // createIntent fills in all three.
        Uri uri = intent.getParcelableExtra("shared_source_video_uri");
        if (uri != null) return uri;
        if (intent.getData() != null) return intent.getData();
        ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            return clipData.getItemAt(0).getUri();
        }
        return null;
    }

    public static Intent createIntent(Context context, Uri videoUri, String mimeType) {
        Intent intent = new Intent(context, SharedVideoOptionsActivity.class);
        String resolvedMime = mimeType;
        // Without a given MIME type, the content resolver is asked for one.
        if (resolvedMime == null || resolvedMime.isEmpty()) {
            resolvedMime = context.getContentResolver().getType(videoUri);
        }
        intent.putExtra("shared_source_video_uri", videoUri);
        intent.putExtra("shared_source_video_mime", resolvedMime);
        // setDataAndType is used only when a type is known; otherwise only the data is set.
        if (resolvedMime != null && !resolvedMime.isEmpty()) {
            intent.setDataAndType(videoUri, resolvedMime);
        } else {
            intent.setData(videoUri);
        }
        // The ClipData together with the read grant lets this activity read the URI.
        intent.setClipData(ClipData.newUri(context.getContentResolver(), "shared_video", videoUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
