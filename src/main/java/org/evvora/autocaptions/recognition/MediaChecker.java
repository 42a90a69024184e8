/*
 * Checks a picked media file before recognition: it opens the file in a MediaMetadataRetriever,
 * requires an audio stream, reads the duration and compares it in whole minutes against a
 * remote-config limit. The outcome comes back as a ReadResult holding either the minutes or a
 * localized error message.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.antonkarpenko.ffmpegkit.MediaInformation;
import com.antonkarpenko.ffmpegkit.StreamInformation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.MediaInfoProvider;

public final class MediaChecker {
    /**
     * The retriever's has-audio flag is trusted only when it says "yes"; any other answer falls
     * back to probing the streams, and a missing probe result or stream list counts as no audio.
     */
    private boolean hasAudioStream(Context context, Uri uri, MediaMetadataRetriever retriever) {
        if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
            return true;
        }

        // Fall back to probing the streams when the retriever does not report audio
        MediaInformation mediaInfo = MediaInfoProvider.Companion.getMediaInformation(context, uri);
        if (mediaInfo == null) {
            return false;
        }
        List<StreamInformation> streams = mediaInfo.getStreams();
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

    public ReadResult readDuration(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return ReadResult.failure(context.getString(R.string.file_read_error));
        }

        // Every exit after this point, including the early failure returns and any exception,
        // passes through the finally block that releases the retriever.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (!MediaHelper.setRetrieverSource(context, uri, retriever)) {
                return ReadResult.failure(context.getString(R.string.file_read_error));
            }

            if (!hasAudioStream(context, uri, retriever)) {
                return ReadResult.failure(context.getString(R.string.no_audio_in_file));
            }

            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationText == null || durationText.isEmpty()) {
                return ReadResult.failure(context.getString(R.string.file_read_error));
            }

            // Milliseconds are rounded up to whole minutes, so 60000 gives 1 and 90000 gives 2; a
            // non-numeric duration throws and ends in the generic read error in the catch block.
            long minutes = (long) Math.ceil(Long.parseLong(durationText) / 60000.0);
            long maxDuration = FirebaseRemoteConfig.getInstance().getLong("maxVideoDuration");
            // A limit of zero or below is replaced by 100000 minutes, so the comparison still has
            // a positive bound.
            if (maxDuration <= 0) {
                maxDuration = 100000;
            }

            if (minutes > maxDuration) {
                return ReadResult.failure(context.getString(
                        R.string.video_duration_limit_exceeded_message,
                        minutes,
                        maxDuration));
            }

            return ReadResult.success(minutes);
        } catch (Exception ex) {
            return ReadResult.failure(context.getString(R.string.file_read_error));
        } finally {
            MediaHelper.releaseRetriever(retriever);
        }
    }

    /**
     * Immutable outcome of readDuration, built only through the two factories: failures carry zero
     * minutes and a possibly null message, successes carry the minutes and a null error.
     */
    public static final class ReadResult {
        private final boolean ok;
        private final long minutes;
        @Nullable
        private final String error;

        private ReadResult(boolean ok, long minutes, @Nullable String error) {
            this.ok = ok;
            this.minutes = minutes;
            this.error = error;
        }

        @NonNull
        public static ReadResult failure(@Nullable String error) {
            return new ReadResult(false, 0, error);
        }

        @NonNull
        public static ReadResult success(long minutes) {
            return new ReadResult(true, minutes, null);
        }

        public long getMinutes() {
            return minutes;
        }

        @Nullable
        public String getError() {
            return error;
        }

        public boolean isOk() {
            return ok;
        }
    }
}
