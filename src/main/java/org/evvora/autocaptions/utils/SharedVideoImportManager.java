/*
 * Copies a video shared from another app into a pending MediaStore entry under Documents/<app
 * name>/SharedImports, checks that it has audio and fits a duration limit, and keeps a JSON list
 * of these imports in SharedPreferences so that a later share of the same file can reuse an
 * earlier copy. importSharedVideo reads the source's name, size and duration and first tries
 * findReusableImport. Otherwise it inserts a pending row, streams the bytes with cancellation and
 * progress, and records the result with trackImport; the entry stays pending until publishImport
 * clears the flag and drops the record. Project data read through ResultKeeper is matched against
 * the same metadata to find duplicate or reusable project videos. cleanupTrackedImports removes
 * copies that no project references once they are unreadable, stale or left pending by an earlier
 * process. The only shared state is the tracked-import list, which each helper reloads and
 * rewrites whole.
 */
package org.evvora.autocaptions.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.antonkarpenko.ffmpegkit.MediaInformation;
import com.antonkarpenko.ffmpegkit.StreamInformation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.evvora.autocaptions.R;

/**
 * Holds only static methods and nested types, so callers use it without an instance; most public
 * entry points switch to the application context before touching preferences or the content
 * resolver.
 */
public abstract class SharedVideoImportManager {
    // Time this class was loaded; pending imports created before it are leftovers
    // from an earlier process rather than imports still in progress.
    private static final long startTimeMs = System.currentTimeMillis();

    /**
     * Preferences file and key under which the tracked-import list is stored as one JSON array.
     */
    private static final String PREFS_NAME = "shared_video_imports";
    private static final String KEY_IMPORTS = "imports";
    /**
     * Copy buffer of 8192 bytes; each read is checked for cancellation before it is written.
     */
    private static final int COPY_BUFFER_SIZE = 8192;
    /**
     * When the source size is unknown, progress is reported about once per 262,144 copied bytes
     * instead of once per percent.
     */
    private static final long PUBLISH_CHUNK_BYTES = 256 * 1024;
    /**
     * 24 hours in milliseconds (24 × 60 × 60 × 1000 = 86,400,000); pending imports older than this
     * are removed by cleanup even within the same process.
     */
    private static final long STALE_IMPORT_GRACE_MS = 24L * 60L * 60L * 1000L;

    /**
     * Pairs the URI a caller should use with the metadata resolved for it, whether the file was
     * freshly copied or reused.
     */
    public static final class ImportResult {
        private final Uri uri;
        private final SourceMetadata metadata;

        public ImportResult(Uri uri, SourceMetadata metadata) {
            this.uri = uri;
            this.metadata = metadata;
        }

        public Uri getUri() {
            return uri;
        }

        public SourceMetadata getMetadata() {
            return metadata;
        }
    }

    /**
     * Receives copied and total byte counts; totalBytes is -1 or 0 when the source did not report
     * a size, and calls arrive on the thread running the import.
     */
    public interface ProgressListener {
        void onProgress(long bytesCopied, long totalBytes);
    }

    /**
     * Extends IOException so importSharedVideo can throw it through its IOException signature; it
     * is rethrown as itself rather than being wrapped as a copy failure.
     */
    public static final class ImportCancelledException extends IOException {
        public ImportCancelledException() {
            super("Shared video import was cancelled");
        }
    }

    /**
     * Shared between the caller and the copying thread; the volatile flag lets a cancel issued
     * from another thread be seen at the next check in the copy loop.
     */
    public static final class ImportCancelToken {
        private volatile boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * reused is true when the metadata came from a tracked import record or a matching project,
     * rather than from a fresh query of the URI.
     */
    public static final class SourceInfo {
        private final SourceMetadata metadata;
        private final boolean reused;

        public SourceInfo(SourceMetadata metadata, boolean reused) {
            this.metadata = metadata;
            this.reused = reused;
        }

        public SourceMetadata getMetadata() {
            return metadata;
        }

        public boolean isReused() {
            return reused;
        }
    }

    /**
     * Holds either a string resource id or a ready-formatted message; success carries 0 and null,
     * error sets only the id and errorWithMessage sets only the message.
     */
    public static final class ValidationResult {
        private final boolean ok;
        private final int errorResId;
        private final String errorMessage;

        private ValidationResult(boolean ok, int errorResId, String errorMessage) {
            this.ok = ok;
            this.errorResId = errorResId;
            this.errorMessage = errorMessage;
        }

        public static ValidationResult success() {
            return new ValidationResult(true, 0, null);
        }

        public static ValidationResult error(int errorResId) {
            return new ValidationResult(false, errorResId, null);
        }

        public static ValidationResult errorWithMessage(String errorMessage) {
            return new ValidationResult(false, 0, errorMessage);
        }

        public boolean isSuccess() {
            return ok;
        }

        public int getErrorResId() {
            return errorResId;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Size and duration use -1 for unknown; callers treat any value that is not positive as
     * missing, and the title may be null.
     */
    public static final class SourceMetadata {
        private final String title;
        private final long sizeBytes;
        private final long durationMs;

        public SourceMetadata(String title, long sizeBytes, long durationMs) {
            this.title = title;
            this.sizeBytes = sizeBytes;
            this.durationMs = durationMs;
        }

        public String getTitle() {
            return title;
        }

        public long getSizeBytes() {
            return sizeBytes;
        }

        public long getDurationMs() {
            return durationMs;
        }
    }

    /**
     * One existing project whose stored metadata matched the selected video, carrying the
     * project's URI, its timestamp and its stored title and description.
     */
    public static final class DuplicateProject {
        private final String projectUri;
        private final long timestampMs;
        private final String title;
        private final String description;

        DuplicateProject(String projectUri, long timestampMs, String title, String description) {
            this.projectUri = projectUri;
            this.timestampMs = timestampMs;
            this.title = title;
            this.description = description;
        }

        public String getProjectUri() {
            return projectUri;
        }

        public long getTimestampMs() {
            return timestampMs;
        }
    }

    /**
     * Only URIs recorded by trackImport are published; any other URI is ignored. Clearing
     * IS_PENDING turns the row into a normal MediaStore entry. The record is dropped even if the
     * update threw, which leaves a still-pending row to the untracked-pending sweep.
     */
    public static void publishImport(Context context, Uri uri, String mimeType) {
        Context appContext = context.getApplicationContext();
        TrackedImport tracked = findTrackedImport(appContext, uri);
        if (tracked == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            appContext.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            PosthogTracker.trackError("SharedVideoImportManager", "promoteImportedVideo", e.toString());
        }
        untrackImport(appContext, uri);
    }

    /**
     * Never returns null. The name falls back to the URI's last path segment, the size stays -1
     * when the provider omits it or reports null, and the duration is -1 when extractDurationMs
     * fails. Query failures are logged and these defaults are kept.
     */
    public static SourceMetadata querySourceMetadata(Context context, Uri uri) {
        Context appContext = context.getApplicationContext();
        String displayName = null;
        long sizeBytes = -1L;

        try (Cursor cursor = appContext.getContentResolver().query(
                uri,
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                null,
                null,
                null
        )) {
            // Only the first row is read; a column the provider lacks gives -1 from getColumnIndex
            // and is skipped.
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0) {
                    displayName = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    sizeBytes = cursor.getLong(sizeIndex);
                }
            }
        } catch (Exception e) {
            PosthogTracker.trackError("SharedVideoImportManager", "querySourceMetadata", e.toString());
        }

        // A blank display name also falls back, so a name made only of spaces on a URI ending in
        // /42 yields the title 42.
        if (displayName == null || displayName.trim().isEmpty()) {
            displayName = uri.getLastPathSegment();
        }

        long durationMs = extractDurationMs(appContext, uri);
        return new SourceMetadata(displayName, sizeBytes, durationMs);
    }

    /**
     * Reloads the stored list and writes it back only when a record for this URI was removed, so
     * an unknown URI costs no write.
     */
    private static void untrackImport(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        List<TrackedImport> tracked = loadTrackedImports(context);
        if (removeTrackedRecords(tracked, uri.toString())) {
            saveTrackedImports(context, tracked);
        }
    }

    /**
     * Walks backwards so that removing an element does not shift the ones still to be visited; it
     * removes every record for the URI, not just the first.
     */
    private static boolean removeTrackedRecords(List<TrackedImport> tracked, String uriStr) {
        boolean changed = false;
        for (int i = tracked.size() - 1; i >= 0; i--) {
            if (uriStr.equals(tracked.get(i).uri)) {
                tracked.remove(i);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Falls back to video/mp4 when the resolver reports no type or a blank one; the result decides
     * the file extension and the MIME column of the new row.
     */
    private static String resolveMimeType(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType != null && !mimeType.trim().isEmpty()) {
            return mimeType;
        }
        return "video/mp4";
    }

    /**
     * Sources are tried in order: the stored import record, then a completed project whose video
     * URI equals this one, and only then a live query that also opens the media to read its
     * duration.
     */
    public static SourceInfo resolveSourceInfo(Context context, Uri uri) {
        Context appContext = context.getApplicationContext();
        SourceMetadata trackedMetadata = getTrackedMetadata(appContext, uri);
        if (trackedMetadata != null) {
            return new SourceInfo(trackedMetadata, true);
        }

        SourceMetadata managedVideoMetadata = findManagedProjectVideoMetadata(appContext, uri);
        if (managedVideoMetadata != null) {
            return new SourceInfo(managedVideoMetadata, true);
        }

        SourceMetadata metadata = querySourceMetadata(appContext, uri);
        return new SourceInfo(metadata, false);
    }

    /**
     * Replaces any existing record for the URI, so each URI appears at most once, and stamps
     * importedAtMs with the current time; re-tracking therefore restarts the 24-hour staleness
     * window used by cleanup.
     */
    private static void trackImport(Context context, Uri uri, SourceMetadata metadata) {
        List<TrackedImport> tracked = loadTrackedImports(context);
        removeTrackedRecords(tracked, uri.toString());

        TrackedImport record = new TrackedImport();
        record.uri = uri.toString();
        record.title = metadata != null ? metadata.getTitle() : null;
        record.sizeBytes = metadata != null ? metadata.getSizeBytes() : -1L;
        record.durationMs = metadata != null ? metadata.getDurationMs() : -1L;
        record.importedAtMs = System.currentTimeMillis();
        tracked.add(record);
        saveTrackedImports(context, tracked);
    }

    /**
     * A null token means the import cannot be cancelled.
     */
    private static void throwIfCancelled(ImportCancelToken cancelToken) throws ImportCancelledException {
        if (cancelToken != null && cancelToken.isCancelled()) {
            throw new ImportCancelledException();
        }
    }

    /**
     * Turns a project's stored snapshot into metadata, or null when it has no usable title,
     * positive size or positive duration; partial snapshots keep their unusable fields for
     * mergeMetadata to fill.
     */
    private static SourceMetadata metadataFromSnapshot(ResultKeeper.ProjectInfo projectInfo) {
        if (projectInfo == null) {
            return null;
        }

        boolean hasTitle = projectInfo.getTitle() != null && !projectInfo.getTitle().trim().isEmpty();
        boolean hasSize = projectInfo.getSizeBytes() > 0L;
        boolean hasDuration = projectInfo.getDurationMs() > 0L;
        if (!hasTitle && !hasSize && !hasDuration) {
            return null;
        }

        return new SourceMetadata(projectInfo.getTitle(), projectInfo.getSizeBytes(), projectInfo.getDurationMs());
    }

    /**
     * Takes each field from primary unless that field is blank or not positive. Example: primary
     * (a.mp4, -1, 5000) and fallback (b.mp4, 2048, 4000) give (a.mp4, 2048, 5000).
     */
    private static SourceMetadata mergeMetadata(SourceMetadata primary, SourceMetadata fallback) {
        if (primary == null) {
            return fallback;
        }
        if (fallback == null) {
            return primary;
        }

        String title = primary.getTitle() != null && !primary.getTitle().trim().isEmpty()
                ? primary.getTitle()
                : fallback.getTitle();
        long sizeBytes = primary.getSizeBytes() > 0 ? primary.getSizeBytes() : fallback.getSizeBytes();
        long durationMs = primary.getDurationMs() > 0 ? primary.getDurationMs() : fallback.getDurationMs();
        return new SourceMetadata(title, sizeBytes, durationMs);
    }

    /**
     * release is wrapped because it may throw, and a failure while freeing the retriever is not
     * worth reporting once the result has been read.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Tests readability by opening and at once closing a read descriptor; a null descriptor, a
     * missing row or a permission error all give false.
     */
    private static boolean canOpenUri(Context context, Uri uri) {
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return fd != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks, in order, that the source can be opened, that it has an audio track and that its
     * duration fits the remote limit; a read failure or an unexpected exception maps to
     * file_read_error.
     */
    public static ValidationResult validateImportedVideo(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The retriever is released here by hand because the try/finally that releases it only
        // starts after this check.
        if (!MediaHelper.setRetrieverSource(context, uri, retriever)) {
            releaseRetriever(retriever);
            return ValidationResult.error(R.string.file_read_error);
        }

        try {
            if (!hasAudioTrack(context, uri, retriever)) {
                return ValidationResult.error(R.string.no_audio_in_file);
            }

            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr == null || durationStr.isEmpty()) {
                return ValidationResult.error(R.string.file_read_error);
            }

            // Duration is rounded up to whole minutes: 90,500 ms gives 90,500 / 60,000 ≈ 1.51,
            // which becomes 2 minutes before being compared with the limit.
            long durationMin = (long) Math.ceil(Long.parseLong(durationStr) / 60000.0);
            // The limit comes from Firebase Remote Config and is compared in minutes; a value of 0
            // is replaced by 100000 minutes, which in practice lifts the limit.
            long maxDuration = FirebaseRemoteConfig.getInstance().getLong("maxVideoDuration");
            if (maxDuration == 0L) {
                maxDuration = 100000L;
            }
            // The message is formatted with the rounded duration and the limit, so a 2-minute
            // video against a 1-minute limit reports 2 and 1.
            if (durationMin > maxDuration) {
                return ValidationResult.errorWithMessage(
                        context.getString(R.string.video_duration_limit_exceeded_message, durationMin, maxDuration)
                );
            }
            return ValidationResult.success();
        } catch (Exception e) {
            PosthogTracker.trackError("SharedVideoImportManager", "validateImportedVideo", e.toString());
            return ValidationResult.error(R.string.file_read_error);
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Trusts the retriever's HAS_AUDIO flag when it says yes; otherwise it asks MediaInfoProvider
     * for the stream list and looks for a stream of type audio, returning false when that
     * information is unavailable.
     */
    private static boolean hasAudioTrack(Context context, Uri uri, MediaMetadataRetriever retriever) {
        String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        if ("yes".equalsIgnoreCase(hasAudio)) {
            return true;
        }

        MediaInformation mediaInformation = MediaInfoProvider.Companion.getMediaInformation(context, uri);
        if (mediaInformation == null) {
            return false;
        }
        List<StreamInformation> streams = mediaInformation.getStreams();
        if (streams == null) {
            return false;
        }

        for (StreamInformation stream : streams) {
            if ("audio".equals(stream.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the calling thread and blocks through the source query, any validation of earlier
     * copies and the whole byte copy. The returned URI is still pending until publishImport is
     * called.
     */
    public static ImportResult importSharedVideo(Context context, Uri uri, ImportCancelToken cancelToken, ProgressListener progressListener) throws IOException {
        Context appContext = context.getApplicationContext();
        SourceMetadata metadata = querySourceMetadata(appContext, uri);
        throwIfCancelled(cancelToken);

        // An earlier copy is reused when its stored title matches, its size or duration agrees,
        // and it still opens and validates; progress then jumps straight to complete.
        ImportResult reused = findReusableImport(appContext, metadata);
        if (reused != null) {
            PosthogTracker.trackError("SharedVideoImportManager", "importSharedVideo", "reused_import");
            // With an unknown size the listener receives 1 of 1, so it still sees a finished
            // ratio.
            long reusedBytes = metadata != null && metadata.getSizeBytes() > 0 ? metadata.getSizeBytes() : 1;
            reportProgress(progressListener, reusedBytes, reusedBytes, false);
            return reused;
        }

        String mimeType = resolveMimeType(appContext, uri);
        // The row is inserted as pending before any byte is copied, so a crash mid-copy leaves a
        // pending row that cleanupUntrackedPendingImports can later find.
        Uri destinationUri = createDestinationUri(appContext, metadata, mimeType);
        if (destinationUri == null) {
            throw new IOException("Failed to create import destination");
        }

        // Forced first report of 0 bytes with the queried total, which is -1 when the size is
        // unknown.
        reportProgress(progressListener, 0L, metadata.getSizeBytes(), true);

        // Both streams are closed by try-with-resources before the catch blocks run, so the
        // destination is deleted only after its output stream has been released.
        try (InputStream inputStream = appContext.getContentResolver().openInputStream(uri);
             OutputStream outputStream = appContext.getContentResolver().openOutputStream(destinationUri, "w")) {
            if (inputStream == null || outputStream == null) {
                throw new IOException("Failed to open shared video streams");
            }
            copyStream(inputStream, outputStream, metadata.getSizeBytes(), cancelToken, progressListener);
        } catch (ImportCancelledException cancelled) {
            deleteImportedVideo(appContext, destinationUri);
            throw cancelled;
        } catch (Exception e) {
            deleteImportedVideo(appContext, destinationUri);
            throw new IOException("Failed to copy shared video", e);
        }

        throwIfCancelled(cancelToken);

        // Re-reads the copy for values the source lacked; source values take priority, so the
        // stored title stays the shared file's name rather than the generated shared_ file name
        // that later matches compare against.
        SourceMetadata importedMetadata = querySourceMetadata(appContext, destinationUri);
        importedMetadata = mergeMetadata(metadata, importedMetadata);
        trackImport(appContext, destinationUri, importedMetadata);
        PosthogTracker.trackError("SharedVideoImportManager", "importSharedVideo", "completed_fresh_import");
        return new ImportResult(destinationUri, importedMetadata);
    }

    /**
     * With a known total, progress is reported only when the whole percentage changes. For
     * 1,000,000 bytes the first 8192-byte block reports 0 % and the second reports 1 % (16,384 ×
     * 100 / 1,000,000 = 1). The percentage is capped at 100 in case the source is longer than
     * reported.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream, long totalBytes, ImportCancelToken cancelToken, ProgressListener progressListener) throws IOException {
        byte[] buffer = new byte[COPY_BUFFER_SIZE];
        long copied = 0L;
        long lastReportedCopied = -1L;
        long lastReportedPercent = -1L;
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            throwIfCancelled(cancelToken);
            outputStream.write(buffer, 0, read);
            copied += read;
            if (totalBytes > 0) {
                long percent = Math.min(100L, (copied * 100L) / totalBytes);
                if (percent != lastReportedPercent) {
                    reportProgress(progressListener, copied, totalBytes, false);
                    lastReportedPercent = percent;
                }
            } else if (copied - lastReportedCopied >= PUBLISH_CHUNK_BYTES) {
                reportProgress(progressListener, copied, totalBytes, false);
                lastReportedCopied = copied;
            }
        }
        // Flushes, checks once more for cancellation, then always sends a final report with the
        // full count, even if that percentage was already reported.
        outputStream.flush();
        throwIfCancelled(cancelToken);
        reportProgress(progressListener, copied, totalBytes, false);
    }

    /**
     * Skipped when there is no listener; otherwise calls with a negative count are dropped unless
     * force is set.
     */
    private static void reportProgress(ProgressListener progressListener, long bytesCopied, long totalBytes, boolean force) {
        if (progressListener == null) {
            return;
        }
        if (force || bytesCopied >= 0) {
            progressListener.onProgress(bytesCopied, totalBytes);
        }
    }

    /**
     * Inserts into the primary external volume's Files collection with IS_PENDING set, which keeps
     * the item hidden from other apps until publishImport clears the flag.
     */
    private static Uri createDestinationUri(Context context, SourceMetadata metadata, String mimeType) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String fileName = buildDestinationName(metadata, mimeType);
        Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // Same folder as importFolderPath, which the untracked-pending sweep uses as its LIKE
        // prefix; the two paths have to stay equal.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + context.getString(R.string.app_name) + File.separator + "SharedImports");
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        return resolver.insert(collection, values);
    }

    /**
     * Builds shared_<base>[_s<size>][_d<duration>]<ext>. Example: title My Clip (1).MOV, size
     * 5242880 and duration 12345 give shared_My_Clip__1__s5242880_d12345.MOV. The extension keeps
     * its case and comes from the MIME type only when the title has none.
     */
    private static String buildDestinationName(SourceMetadata metadata, String mimeType) {
        String originalTitle = metadata == null ? null : metadata.getTitle();
        String extension = fileExtension(originalTitle);
        if (extension.isEmpty()) {
            extension = extensionForMime(mimeType);
        }

        String safeBase = originalTitle == null || originalTitle.trim().isEmpty() ? "shared_video" : originalTitle;
        // Because dotIndex has to be greater than 0, a name whose only dot is its first character
        // keeps its text, so .hidden becomes _hidden after sanitising.
        int dotIndex = safeBase.lastIndexOf('.');
        if (dotIndex > 0) {
            safeBase = safeBase.substring(0, dotIndex);
        }
        // Every character outside letters, digits, underscore and hyphen becomes an underscore,
        // which also removes spaces, brackets and path separators.
        safeBase = safeBase.replaceAll("[^a-zA-Z0-9_-]", "_");
        if (safeBase.isEmpty()) {
            safeBase = "shared_video";
        }

        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append("shared_").append(safeBase);
        if (metadata != null) {
            if (metadata.getSizeBytes() > 0) {
                fileNameBuilder.append("_s").append(metadata.getSizeBytes());
            }
            if (metadata.getDurationMs() > 0) {
                fileNameBuilder.append("_d").append(metadata.getDurationMs());
            }
        }
        fileNameBuilder.append(extension);
        return fileNameBuilder.toString();
    }

    /**
     * Returns the extension with its dot, or an empty string for null, for names without a dot and
     * for a trailing dot; clip. gives an empty string and a.b.mp4 gives .mp4.
     */
    private static String fileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex < 0 || dotIndex == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dotIndex);
    }

    /**
     * Case-insensitive mapping of four video types; null and every other type fall back to .mp4.
     */
    private static String extensionForMime(String mimeType) {
        if (mimeType == null) {
            return ".mp4";
        }
        if ("video/quicktime".equalsIgnoreCase(mimeType)) {
            return ".mov";
        }
        if ("video/x-matroska".equalsIgnoreCase(mimeType)) {
            return ".mkv";
        }
        if ("video/webm".equalsIgnoreCase(mimeType)) {
            return ".webm";
        }
        if ("video/3gpp".equalsIgnoreCase(mimeType)) {
            return ".3gp";
        }
        return ".mp4";
    }

    /**
     * Handles each tracked import that no project references. An unreadable file is deleted. A
     * pending one is deleted once it is 24 hours old or was created before this process started. A
     * published one is only untracked. A fresh pending one, possibly still being copied, is left
     * alone.
     */
    public static void cleanupTrackedImports(Context context) {
        Context appContext = context.getApplicationContext();
        List<TrackedImport> tracked = loadTrackedImports(appContext);
        Set<String> referenced = getReferencedVideoUris(appContext);
        long now = System.currentTimeMillis();

        // Iterates over a copy; delete and untrack rewrite the stored list, while this local list
        // keeps every record loaded at the start and is later passed whole to the untracked sweep.
        for (TrackedImport record : new ArrayList<>(tracked)) {
            if (referenced.contains(record.uri)) {
                continue;
            }

            Uri uri = Uri.parse(record.uri);
            boolean canOpen = canOpenUri(appContext, uri);
            // A query failure counts as not pending, so a readable file whose state cannot be read
            // is untracked rather than deleted.
            boolean isPendingImport = isPendingImport(appContext, uri);
            boolean isStale = now - record.importedAtMs >= STALE_IMPORT_GRACE_MS;
            // Compared with startTimeMs from class load: a record stamped before that cannot
            // belong to a copy running in this process.
            boolean wasStuckFromCrash = isPendingImport && record.importedAtMs < startTimeMs;

            if (!canOpen) {
                deleteImportedVideo(appContext, uri);
            } else if (isPendingImport && (isStale || wasStuckFromCrash)) {
                deleteImportedVideo(appContext, uri);
            } else if (!isPendingImport) {
                untrackImport(appContext, uri);
            }
        }

        cleanupUntrackedPendingImports(appContext, tracked, referenced, now);
    }

    /**
     * Finds pending rows in the import folder that have no tracked record, such as rows whose
     * process died before trackImport ran, and deletes those added before process start or more
     * than 24 hours ago.
     */
    private static void cleanupUntrackedPendingImports(Context context, List<TrackedImport> tracked, Set<String> referenced, long now) {
        Set<String> trackedUris = new HashSet<>();
        for (TrackedImport record : tracked) {
            trackedUris.add(record.uri);
        }

        Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // The trailing % in the argument makes RELATIVE_PATH a prefix match, so subfolders and a
        // trailing separator still match; IS_PENDING is compared with the string 1.
        String selection = MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ? AND " + MediaStore.MediaColumns.IS_PENDING + " = ?";
        String[] selectionArgs = new String[]{importFolderPath(context) + "%", "1"};

        try (Cursor cursor = context.getContentResolver().query(
                collection,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED},
                selection,
                selectionArgs,
                null)) {
            if (cursor == null) {
                return;
            }

            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int dateAddedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            if (idIndex < 0) {
                return;
            }

            // Each _ID is turned back into a URI in the same collection, giving the same string
            // form that trackImport stored for rows inserted there.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                Uri uri = ContentUris.withAppendedId(collection, id);
                String uriStr = uri.toString();

                if (trackedUris.contains(uriStr) || referenced.contains(uriStr)) {
                    continue;
                }

                // MediaStore keeps DATE_ADDED in seconds, so a positive value is scaled to
                // milliseconds before it is compared with wall-clock times.
                long dateAddedMs = dateAddedIndex >= 0 ? cursor.getLong(dateAddedIndex) : 0L;
                if (dateAddedMs > 0L) {
                    dateAddedMs *= 1000L;
                }

                // An unknown add date counts as left over from an earlier process.
                boolean wasStuckFromCrash = dateAddedMs <= 0L || dateAddedMs < startTimeMs;
                // Since an unknown date already counts as stuck, isStale only matters for rows
                // added after process start, such as a row left pending for a full day while the
                // process kept running.
                boolean isStale = dateAddedMs > 0L && now - dateAddedMs >= STALE_IMPORT_GRACE_MS;
                if (!wasStuckFromCrash && !isStale) {
                    continue;
                }
                deleteImportedVideo(context, uri);
            }
        } catch (Exception e) {
            PosthogTracker.trackError("SharedVideoImportManager", "cleanupUntrackedPendingImports", e.toString());
        }
    }

    /**
     * Uses the app_name string at call time, so the folder follows whatever that resource resolves
     * to.
     */
    private static String importFolderPath(Context context) {
        return Environment.DIRECTORY_DOCUMENTS + File.separator + context.getString(R.string.app_name) + File.separator + "SharedImports";
    }

    /**
     * Deletes the MediaStore row and then drops any tracking record, even when the delete throws
     * or the URI was never tracked.
     */
    public static void deleteImportedVideo(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        try {
            appContext.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            PosthogTracker.trackError("SharedVideoImportManager", "deleteImportedVideo", e.toString());
        }
        untrackImport(appContext, uri);
    }

    /**
     * Deletes the imported video unless a project other than {@code deletingProjectUri}
     * still references it.
     */
    public static void deleteIfUnreferenced(Context context, Uri videoUri, String deletingProjectUri) {
        if (videoUri == null) return;
        // Each project other than the one being deleted is checked through
        // ResultKeeper.projectUriOf; with no project list the video is deleted at once.
        ArrayList<String> allProjects = ResultKeeper.getProjectUris(context.getApplicationContext());
        if (allProjects != null) {
            for (String otherUri : allProjects) {
                if (otherUri.equals(deletingProjectUri)) continue;
                if (videoUri.equals(ResultKeeper.projectUriOf(otherUri))) {
                    return; // another project still uses this import — keep it
                }
            }
        }
        deleteImportedVideo(context, videoUri);
    }

    /**
     * Serialises the whole list and writes it with apply, which updates the in-memory preferences
     * at once and the file asynchronously, so the next load in this process sees the change.
     */
    private static void saveTrackedImports(Context context, List<TrackedImport> tracked) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_IMPORTS, new Gson().toJson(tracked)).apply();
    }

    /**
     * True only when the row reports IS_PENDING as 1; a missing row, a missing column and query
     * errors all give false.
     */
    private static boolean isPendingImport(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        try (Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{MediaStore.MediaColumns.IS_PENDING},
                null,
                null,
                null
        )) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.IS_PENDING);
            return index >= 0 && cursor.getInt(index) == 1;
        } catch (Exception e) {
            PosthogTracker.trackError("SharedVideoImportManager", "isPendingImport", e.toString());
            return false;
        }
    }

    /**
     * Collects ResultKeeper.projectUriOf for every project as strings, so comparisons with tracked
     * records use the same toString form; a project that throws is logged and skipped.
     */
    private static Set<String> getReferencedVideoUris(Context context) {
        ArrayList<String> projects = ResultKeeper.getProjectUris(context);
        Set<String> referenced = new HashSet<>();
        if (projects == null) {
            return referenced;
        }
        for (String projectUri : projects) {
            try {
                referenced.add(ResultKeeper.projectUriOf(projectUri).toString());
            } catch (Exception e) {
                PosthogTracker.trackError("SharedVideoImportManager", "getReferencedVideoUris", e.toString());
            }
        }
        return referenced;
    }

    /**
     * Returns the first completed project whose video URI equals the source, merging its stored
     * snapshot over a live query; incomplete projects and projects that throw are skipped.
     */
    private static SourceMetadata findManagedProjectVideoMetadata(Context context, Uri sourceUri) {
        if (sourceUri == null) {
            return null;
        }
        ArrayList<String> projects = ResultKeeper.getProjectUris(context.getApplicationContext());
        if (projects == null) {
            return null;
        }

        for (String projectUri : projects) {
            try {
                ResultKeeper resultKeeper = new ResultKeeper(context.getApplicationContext(), Uri.parse(projectUri));
                Uri videoUri = resultKeeper.getVideoUri();
                if (!sourceUri.equals(videoUri)) {
                    continue;
                }
                ResultKeeper.ProjectInfo projectInfo = resultKeeper.getProjectInfo();
                if (projectInfo == null || !projectInfo.isComplete()) {
                    continue;
                }
                SourceMetadata snapshotMetadata = metadataFromSnapshot(projectInfo);
                return mergeMetadata(snapshotMetadata, querySourceMetadata(context, sourceUri));
            } catch (Exception e) {
                PosthogTracker.trackError("SharedVideoImportManager", "findManagedProjectVideoMetadata", e.toString());
            }
        }
        return null;
    }

    /**
     * Checks every completed project rather than stopping at the first match, using
     * isDuplicateMetadata; a project without a usable snapshot is compared through a live query of
     * its video URI. Null input yields an empty list.
     */
    public static List<DuplicateProject> findDuplicateProjects(Context context, SourceMetadata selectedMetadata) {
        ArrayList<String> projects = ResultKeeper.getProjectUris(context.getApplicationContext());
        ArrayList<DuplicateProject> result = new ArrayList<>();
        if (projects == null || selectedMetadata == null) {
            return result;
        }

        for (String projectUri : projects) {
            try {
                ResultKeeper resultKeeper = new ResultKeeper(context.getApplicationContext(), Uri.parse(projectUri));
                ResultKeeper.ProjectInfo projectInfo = resultKeeper.getProjectInfo();
                if (projectInfo == null || !projectInfo.isComplete()) {
                    continue;
                }

                SourceMetadata projectMetadata = metadataFromSnapshot(projectInfo);
                if (projectMetadata == null) {
                    projectMetadata = querySourceMetadata(context, resultKeeper.getVideoUri());
                }
                if (isDuplicateMetadata(projectMetadata, selectedMetadata)) {
                    HashMap<String, String> metadataMap = resultKeeper.getMetadataMap();
                    result.add(new DuplicateProject(
                            projectUri,
                            resultKeeper.getTimestampMs(),
                            metadataMap.get(ResultKeeper.KEY_TITLE),
                            metadataMap.get(ResultKeeper.KEY_DESCRIPTION)
                    ));
                }
            } catch (Exception e) {
                PosthogTracker.trackError("SharedVideoImportManager", "findDuplicateProjects", e.toString());
            }
        }
        return result;
    }

    /**
     * Stops at the first tracked record that matches, is readable and passes
     * validateImportedVideo. An unreadable match is only untracked and an invalid one is deleted,
     * while a good one is re-tracked with refreshed metadata and timestamp.
     */
    private static ImportResult findReusableImport(Context context, SourceMetadata metadata) {
        if (metadata == null) {
            return null;
        }

        List<TrackedImport> tracked = loadTrackedImports(context);
        for (TrackedImport record : new ArrayList<>(tracked)) {
            try {
                if (!matchesTrackedImport(record, metadata)) {
                    continue;
                }
                Uri uri = Uri.parse(record.uri);
                if (!canOpenUri(context, uri)) {
                    untrackImport(context, uri);
                    continue;
                }
                if (!validateImportedVideo(context, uri).isSuccess()) {
                    deleteImportedVideo(context, uri);
                    continue;
                }

                SourceMetadata resolvedMetadata = querySourceMetadata(context, uri);
                resolvedMetadata = mergeMetadata(metadata, resolvedMetadata);
                trackImport(context, uri, resolvedMetadata);
                return new ImportResult(uri, resolvedMetadata);
            } catch (Exception e) {
                PosthogTracker.trackError("SharedVideoImportManager", "findReusableImport", e.toString());
            }
        }
        return null;
    }

    /**
     * Like findReusableImport, but over completed projects: the first project video that looks
     * like a duplicate, opens and validates is returned without being tracked, and failing
     * candidates are skipped rather than deleted.
     */
    public static ImportResult findReusableManagedProjectVideo(Context context, SourceMetadata metadata) {
        ArrayList<String> projects = ResultKeeper.getProjectUris(context.getApplicationContext());
        if (projects == null || metadata == null) {
            return null;
        }

        for (String projectUri : projects) {
            try {
                ResultKeeper resultKeeper = new ResultKeeper(context.getApplicationContext(), Uri.parse(projectUri));
                ResultKeeper.ProjectInfo projectInfo = resultKeeper.getProjectInfo();
                if (projectInfo == null || !projectInfo.isComplete()) {
                    continue;
                }

                SourceMetadata projectMetadata = metadataFromSnapshot(projectInfo);
                Uri sourceUri = resultKeeper.getVideoUri();
                if (projectMetadata == null) {
                    projectMetadata = querySourceMetadata(context, sourceUri);
                }
                if (!isDuplicateMetadata(projectMetadata, metadata)) {
                    continue;
                }
                if (!canOpenUri(context, sourceUri) || !validateImportedVideo(context, sourceUri).isSuccess()) {
                    continue;
                }

                SourceMetadata resolvedMetadata = querySourceMetadata(context, sourceUri);
                resolvedMetadata = mergeMetadata(metadata, resolvedMetadata);
                return new ImportResult(sourceUri, resolvedMetadata);
            } catch (Exception e) {
                PosthogTracker.trackError("SharedVideoImportManager", "findReusableManagedProjectVideo", e.toString());
            }
        }
        return null;
    }

    /**
     * Always returns a mutable list, empty when nothing is stored, so callers can remove and add
     * records before saving.
     */
    private static List<TrackedImport> loadTrackedImports(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_IMPORTS, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<ArrayList<TrackedImport>>() {}.getType();
        List<TrackedImport> tracked = new Gson().fromJson(json, type);
        return tracked == null ? new ArrayList<>() : tracked;
    }

    /**
     * Linear scan comparing the URI's string form and returning the first matching record.
     */
    private static TrackedImport findTrackedImport(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        for (TrackedImport record : loadTrackedImports(context)) {
            if (uri.toString().equals(record.uri)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Null when the URI is not a tracked import; the stored values are returned as saved,
     * including -1 for unknown fields.
     */
    public static SourceMetadata getTrackedMetadata(Context context, Uri uri) {
        TrackedImport tracked = findTrackedImport(context.getApplicationContext(), uri);
        if (tracked == null) {
            return null;
        }
        return new SourceMetadata(tracked.title, tracked.sizeBytes, tracked.durationMs);
    }

    /**
     * Requires equal normalised titles, rejects any size or duration that is known on both sides
     * but disagrees, and needs at least one of them to agree. Example: (Clip.mp4, 1000, -1)
     * against (clip.MP4, 1000, 9000) matches on size, but with sizes and durations unknown on
     * either side there is no match.
     */
    private static boolean matchesTrackedImport(TrackedImport record, SourceMetadata metadata) {
        if (record == null || metadata == null) {
            return false;
        }

        if (!normalizeTitle(record.title).equals(normalizeTitle(metadata.getTitle()))) {
            return false;
        }

        boolean hasStoredSize = record.sizeBytes > 0 && metadata.getSizeBytes() > 0;
        boolean sameSize = hasStoredSize && record.sizeBytes == metadata.getSizeBytes();
        if (hasStoredSize && !sameSize) {
            return false;
        }

        boolean hasStoredDuration = record.durationMs > 0 && metadata.getDurationMs() > 0;
        // Durations may differ by up to 1500 ms: 10,000 and 11,400 match, while 10,000 and 11,600
        // do not.
        boolean sameDuration = hasStoredDuration && Math.abs(record.durationMs - metadata.getDurationMs()) <= 1500;
        if (hasStoredDuration && !sameDuration) {
            return false;
        }

        return sameSize || sameDuration;
    }

    /**
     * An equal known size plus either a matching title or a matching duration counts; without an
     * equal size, both title and duration have to match. Unlike matchesTrackedImport, a known size
     * mismatch does not rule out a match on title and duration. Example: a.mp4 and b.mp4, both
     * 1000 bytes, with durations 10000 and 11200, are duplicates.
     */
    private static boolean isDuplicateMetadata(SourceMetadata first, SourceMetadata second) {
        if (first == null || second == null) {
            return false;
        }

        boolean sameTitle = normalizeTitle(first.getTitle()).equals(normalizeTitle(second.getTitle()));
        boolean sameSize = first.getSizeBytes() > 0 && second.getSizeBytes() > 0
                && first.getSizeBytes() == second.getSizeBytes();
        boolean sameDuration = first.getDurationMs() > 0 && second.getDurationMs() > 0
                && Math.abs(first.getDurationMs() - second.getDurationMs()) <= 1500;

        if (sameSize) {
            return sameTitle || sameDuration;
        }
        return sameTitle && sameDuration;
    }

    /**
     * Returns the duration string parsed as milliseconds, or -1 when the retriever cannot be
     * prepared, reports no duration or throws; the retriever is released on every path.
     */
    private static long extractDurationMs(Context context, Uri uri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            if (!MediaHelper.setRetrieverSource(context, uri, metadataRetriever)) {
                PosthogTracker.trackError("SharedVideoImportManager", "extractDurationMs", "failed_to_prepare_retriever " + uri.toString());
                return -1L;
            }
            String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr == null || durationStr.isEmpty()) {
                PosthogTracker.trackError("SharedVideoImportManager", "extractDurationMs", "failed_to_extract_duration " + uri.toString());
                return -1L;
            }
            return Long.parseLong(durationStr);
        } catch (Exception e) {
            PosthogTracker.trackError("SharedVideoImportManager", "extractDurationMs", e.toString());
            return -1L;
        } finally {
            releaseRetriever(metadataRetriever);
        }
    }

    /**
     * Trims and lowercases with Locale.ROOT so comparisons do not depend on the device language;
     * null becomes the empty string, so two missing titles compare equal.
     */
    private static String normalizeTitle(String title) {
        if (title == null) {
            return "";
        }
        return title.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Plain fields that Gson reads and writes by reflection; uri is the toString form of the
     * MediaStore URI and importedAtMs is the wall-clock time set by trackImport.
     */
    private static final class TrackedImport {
        String uri;
        String title;
        long sizeBytes;
        long durationMs;
        long importedAtMs;
    }
}
