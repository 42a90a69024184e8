/*
 * Opens RecognizeActivityExperimental for the speech video with an English source and no target
 * language. The service is built from the intent the screen started. The test then polls the main
 * looper until the loading bar is gone, which shows that the screen handled a progress step the
 * service broadcast.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.evvora.autocaptions.services.RecognitionService;
import org.evvora.autocaptions.services.RecognitionTaskTest;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecognizeActivityExperimentalTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheProgressTheServiceSends() throws Exception {
        // The backend and the speech video are set up here, as in RecognitionPathTest, because the
        // service runs for real.
        BackendServer.ensureRunning(context.getString(R.string.domain));
        RecognitionTaskTest.speechVideo(context, tmp.getRoot());
        Intent start = new Intent(context, RecognizeActivityExperimental.class)
                .putExtra(CaptionUtils.videoUri, RecognitionTaskTest.VIDEO)
                .putExtra(CaptionUtils.languageOriginal, "en-US")
                .putExtra(CaptionUtils.languageTranslated, CaptionUtils.undefinedValue);
        RecognizeActivityExperimental screen = Robolectric.buildActivity(RecognizeActivityExperimental.class, start).setup().get();
        Intent sent = shadowOf(screen).getNextStartedService();
        // The service is started from the screen's own intent, so it gets exactly the extras the
        // screen sent.
        ServiceController<RecognitionService> service = Robolectric.buildService(RecognitionService.class, sent).create().startCommand(0, 1);

        // The loading bar gives way to the progress once the service reports a step.
        View loading = screen.findViewById(R.id.progressBarRecognizeLoading);
        // Polls up to 600 times at 50 ms, about 30 seconds, and idles each time so broadcasts are
        // delivered.
        for (int i = 0; i < 600 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());

        // Leaves the screen and then destroys the service, so no recognition work is left running.
        screen.onBackPressed();
        service.destroy();
    }
}
