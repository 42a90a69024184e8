package app.listeners;

import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import org.evvora.autocaptions.TranscodeActivity;

/**
 * Unlike TranscodeSessionCallback, this keeps the activity and passes it to updateProgressBridge
 * with each statistics update.
 */
public final class TranscodeCompleteCallback implements StatisticsCallback {
    public final TranscodeActivity activity;

    public TranscodeCompleteCallback(TranscodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void apply(Statistics statistics) {
        TranscodeActivity.updateProgressBridge(this.activity, statistics);
    }
}
