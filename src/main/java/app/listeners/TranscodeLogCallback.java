package app.listeners;

import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;

import java.io.File;

import org.evvora.autocaptions.TranscodeActivity;

/**
 * The activity and output file are fixed at construction, so every finished session is forwarded with the
 * same file.
 */
public final class TranscodeLogCallback implements FFmpegSessionCompleteCallback {
    public final TranscodeActivity activity;
    public final File outputFile;

    public TranscodeLogCallback(TranscodeActivity activity, File file) {
        this.activity = activity;
        this.outputFile = file;
    }

    @Override
    public final void apply(FFmpegSession session) {
        this.activity.onPreparedFile(this.outputFile, session);
    }
}
