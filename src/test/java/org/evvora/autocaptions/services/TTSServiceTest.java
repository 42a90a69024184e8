/*
 * Drives TTSActivity and the TTSService it starts, using the context, project, Media, updates,
 * await and ffprobe members inherited from ExportFixture and the video served under
 * RecognitionTaskTest.VIDEO. dub builds the screen, takes the service start the screen requested
 * and runs that intent in a built service. The tests wait until the service stops itself or
 * reports progress, then check the names recorded in updates, the media row and the dialogs.
 */
package org.evvora.autocaptions.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import backend.BackendServer;
import org.evvora.autocaptions.R;
import org.evvora.autocaptions.TTSActivity;
import org.evvora.autocaptions.utils.MediaHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The dub screen and its service, with the replacement server's speech. */
@RunWith(RobolectricTestRunner.class)
public class TTSServiceTest extends ExportFixture {
    /** Opens the screen as the result screen does and runs the service it starts. */
    private ServiceController<TTSService> dub(Intent intent, TTSActivity[] screen) {
        screen[0] = Robolectric.buildActivity(TTSActivity.class, intent).setup().get();
        // The started intent is read from the shadow context, so the service runs with exactly the
        // extras the screen passed; startCommand uses flags 0 and start id 1.
        return Robolectric.buildService(TTSService.class, shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
    }

    private Intent dubIntent() {
        // Carries no project name, which the missing-project test relies on; the other tests add
        // one.
        return new Intent(context, TTSActivity.class).putExtra(MediaHelper.languageKey, "en")
                .putExtra(MediaHelper.videoUriKey, RecognitionTaskTest.VIDEO);
    }

    @Test
    public void dubEndsDoneWithAVideoCarryingTheSynthesisedAudio() throws Exception {
        // The server is needed only where synthesis runs; the missing-project test never starts
        // it.
        BackendServer.ensureRunning(context.getString(R.string.domain));
        TTSActivity[] screen = new TTSActivity[1];
        ServiceController<TTSService> service = dub(dubIntent().putExtra(MediaHelper.resultNameKey, project(context)), screen);
        // The service stopping itself marks the end of the dub.
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        assertTrue(updates.toString(), updates.contains("TaskDone"));
        // The first media row is the output; IS_PENDING 0 means the row was published.
        Uri output = Media.rows.keySet().iterator().next();
        assertEquals(0, (int) Media.rows.get(output).getAsInteger(android.provider.MediaStore.Video.Media.IS_PENDING));
        File video = Media.file(output);
        assertEquals("h264,video\naac,audio", ffprobe(video, "stream=codec_name,codec_type"));
        screen[0].findViewById(R.id.imageButtonShare).performClick();
        // The started intent wraps another in EXTRA_INTENT, whose stream must be the output uri.
        Intent share = shadowOf(screen[0]).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(output, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingProjectEndsInTheErrorBroadcastAndDialog() throws Exception {
        TTSActivity[] screen = new TTSActivity[1];
        ServiceController<TTSService> service = dub(dubIntent(), screen);
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        // The init result is reported and done never is.
        assertTrue(updates.contains("TaskInitResult") && !updates.contains("TaskDone"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The positive button plus an idle main looper must close the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen[0].isFinishing());
    }

    @Test
    public void confirmedCancelStopsTheDubAndDeletesItsOutput() throws Exception {
        BackendServer.ensureRunning(context.getString(R.string.domain));
        TTSActivity[] screen = new TTSActivity[1];
        ServiceController<TTSService> service = dub(dubIntent().putExtra(MediaHelper.resultNameKey, project(context)), screen);
        // Waits for progress so the cancel lands mid-dub.
        await(() -> updates.contains("TaskPercent"));

        // The click opens a confirm dialog; its positive button confirms.
        screen[0].findViewById(R.id.imageButtonCancel).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must have asked to stop TTSService.
        assertEquals(TTSService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        // destroy runs the service's teardown before the row check below.
        service.destroy();

        assertTrue(screen[0].isFinishing());
        // The output's media row is gone.
        assertTrue(Media.rows.isEmpty());
    }
}
