package app.listeners;

import org.evvora.autocaptions.TranscodeActivity;

/**
 * Unlike TranscodeSessionCallback, this keeps the activity and passes it to updateProgressBridge
 * with each statistics update.
 */
public final class TranscodeCompleteCallback implements com.arthenica.ffmpegkit.q_2 {
    public final TranscodeActivity activity;

    public TranscodeCompleteCallback(TranscodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(com.arthenica.ffmpegkit.p_2 statistics) {
        TranscodeActivity.updateProgressBridge(this.activity, statistics);
    }
}
