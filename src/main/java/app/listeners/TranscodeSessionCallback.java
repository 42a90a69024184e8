package app.listeners;

import org.evvora.autocaptions.TranscodeActivity;

/**
 * Holds no activity. Statistics go to the static TranscodeActivity.onStatisticsUpdate.
 */
public final class TranscodeSessionCallback implements com.arthenica.ffmpegkit.q_2 {
    @Override
    public final void a(com.arthenica.ffmpegkit.p_2 statistics) {
        TranscodeActivity.onStatisticsUpdate(statistics);
    }
}
