/*
 * Shows a still frame of a video in an ImageView, reusing a JPEG kept in app storage when one
 * exists. The slow work runs on a new background thread: it looks up metadata, tries the cached
 * file, and otherwise extracts a frame. The UI thread then fades the image in, writes it to the
 * cache and reports the outcome to PosthogTracker. The cache file name comes from the metadata's
 * title, size and duration.
 */
package org.evvora.autocaptions.recognition;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.Pair;

import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.SharedVideoImportManager;
import org.evvora.autocaptions.utils.SharedVideoImportManager.SourceMetadata;
import org.evvora.autocaptions.utils.VideoFrameExtractor;

public final class RecognitionPreviewLoader {
    public void loadPreview(AppCompatActivity activity, Uri videoUri, ImageView previewView) {
        if (activity == null || videoUri == null || previewView == null) {
            return;
        }

        new Thread(() -> {
            SourceMetadata trackedMetadata = SharedVideoImportManager.getTrackedMetadata(activity.getApplicationContext(), videoUri);
            // Metadata already tracked by SharedVideoImportManager is preferred. The source is
            // queried directly only when nothing is tracked.
            SourceMetadata metadata = trackedMetadata == null
                    ? SharedVideoImportManager.querySourceMetadata(activity.getApplicationContext(), videoUri)
                    : trackedMetadata;
            Bitmap bitmap = loadCachedBitmap(activity, metadata);
            // Captured before the fallback. A displayed image is then reported as cache_hit or
            // generated, and a null result as generation_failed.
            boolean fromCache = bitmap != null;
            if (bitmap == null) {
                try {
                    // The first element of the returned pair is taken as the Bitmap. Any exception
                    // leaves bitmap null.
                    Pair thumbnail = VideoFrameExtractor.Companion.extractFrame(activity.getApplicationContext(), videoUri, -1L);
                    if (thumbnail != null) {
                        bitmap = (Bitmap) thumbnail.getFirst();
                    }
                } catch (Exception exceptionMsg) {
                    // Keep preview empty if thumbnail generation fails.
                }
            }

            final Bitmap finalBitmap = bitmap;
            activity.runOnUiThread(() -> {
                // The activity may have closed while the background work ran, so its views are not
                // touched then. A missing bitmap is reported before returning.
                if (activity.isFinishing() || activity.isDestroyed() || finalBitmap == null) {
                    if (finalBitmap == null) {
                        PosthogTracker.trackError("RecognitionVideoPreviewLoader", "videoPreview",
                                fromCache ? "cache_decode_failed" : "generation_failed");
                    }
                    return;
                }
                BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), finalBitmap);
                // Alpha starts at 0 so the image is invisible when attached. The animator below
                // raises it to 255 over 250 ms.
                drawable.setAlpha(0);
                previewView.setImageDrawable(drawable);
                previewView.setVisibility(View.VISIBLE);

                ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 255);
                alphaAnimator.setDuration(250L);
                alphaAnimator.addUpdateListener(animation -> {
                    int alpha = (int) animation.getAnimatedValue();
                    drawable.setAlpha(alpha);
                    previewView.invalidate();
                });
                alphaAnimator.start();
                // This also runs on cache hits, so the decoded bitmap is compressed and written
                // back each time.
                saveCachedBitmap(activity, metadata, finalBitmap);
                PosthogTracker.trackError("RecognitionVideoPreviewLoader", "videoPreview",
                        fromCache ? "cache_hit" : "generated");
            });
        }).start();
    }

    private Bitmap loadCachedBitmap(AppCompatActivity activity, SourceMetadata metadata) {
        File cacheFile = previewFile(activity, metadata);
        if (cacheFile == null || !cacheFile.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        if (bitmap == null) {
            // An undecodable cache file is deleted, so the next load extracts a fresh frame
            // instead of failing again.
            cacheFile.delete();
        }
        return bitmap;
    }

    private void saveCachedBitmap(AppCompatActivity activity, SourceMetadata metadata, Bitmap bitmap) {
        File cacheFile = previewFile(activity, metadata);
        if (cacheFile == null || bitmap == null) {
            return;
        }
        File parentDir = cacheFile.getParentFile();
        // The preview folder is created on first use. If that fails, the bitmap is simply not
        // cached.
        if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
            return;
        }
        try (FileOutputStream output = new FileOutputStream(cacheFile, false)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
            output.flush();
        } catch (Exception exceptionMsg) {
            // Preview cache is best-effort only.
        }
    }

    private File previewFile(AppCompatActivity activity, SourceMetadata metadata) {
        String fileName = previewFileName(metadata);
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        return new File(new File(activity.getFilesDir(), "recognition_mode_previews"), fileName);
    }

    private String previewFileName(SourceMetadata metadata) {
        if (metadata == null || metadata.getTitle() == null || metadata.getTitle().trim().isEmpty()) {
            return null;
        }
        String title = metadata.getTitle();
        int lastDot = title.lastIndexOf('.');
        // lastDot > 0 keeps a leading dot, so only a real extension is stripped. For example, My
        // Clip.mp4 with 1024 bytes and 5000 ms becomes My_Clip_s1024_d5000.jpg.
        if (lastDot > 0) {
            title = title.substring(0, lastDot);
        }
        // Every character other than a letter, digit, underscore or hyphen becomes an underscore,
        // so the title is usable as a file name.
        title = title.replaceAll("[^a-zA-Z0-9_-]", "_");
        if (title.isEmpty()) {
            title = "recognition_video";
        }
        StringBuilder name = new StringBuilder(title);
        // Size and duration are added only when positive, so sources that share a title get
        // separate files when either value differs.
        if (metadata.getSizeBytes() > 0) {
            name.append("_s").append(metadata.getSizeBytes());
        }
        if (metadata.getDurationMs() > 0) {
            name.append("_d").append(metadata.getDurationMs());
        }
        name.append(".jpg");
        return name.toString();
    }
}
