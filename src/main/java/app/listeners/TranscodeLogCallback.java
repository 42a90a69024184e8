package app.listeners;

import java.io.File;

import org.evvora.autocaptions.TranscodeActivity;

/**
 * The activity and output file are fixed at construction, so every log entry is forwarded with the
 * same file.
 */
public final class TranscodeLogCallback implements com.arthenica.ffmpegkit.d_2 {
    public final TranscodeActivity activity;
    public final File outputFile;

    public TranscodeLogCallback(TranscodeActivity activity, File file) {
        this.activity = activity;
        this.outputFile = file;
    }

    @Override
    public final void a(com.arthenica.ffmpegkit.n_2 log) {
        TranscodeActivity.onPreparedBridge(this.activity, this.outputFile, log);
    }
}
