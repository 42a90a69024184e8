package org.evvora.autocaptions.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;


import java.io.File;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.TranscodeActivityNew;
import org.evvora.autocaptions.utils.MediaHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The export screen and its service, on the test video and a project saved as the app saves it. */
@RunWith(RobolectricTestRunner.class)
public class TranscodeServiceTest extends ExportFixture {
    /** Opens the screen as the result screen does, and runs the service it starts (the screen binds to it). */
    private ServiceController<TranscodeService> startExport(ActivityController<TranscodeActivityNew>[] screen) {
        ServiceController<TranscodeService> service = Robolectric.buildService(TranscodeService.class).create();
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, TranscodeService.class),
                new ComponentName(context, TranscodeService.class), service.get().onBind(null));
        Intent intent = new Intent(context, TranscodeActivityNew.class)
                .putExtra(MediaHelper.videoUriKey, RecognitionTaskTest.VIDEO)
                .putExtra(MediaHelper.resultNameKey, project(context));
        screen[0] = Robolectric.buildActivity(TranscodeActivityNew.class, intent).setup();
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals("org.evvora.autocaptions.action.START_TRANSCODE", start.getAction());
        return service.withIntent(start).startCommand(0, 1);
    }

    @Test
    public void exportEndsDoneWithTheCaptionedVideoInTheMediaStore() throws Exception {
        ActivityController<TranscodeActivityNew>[] screen = new ActivityController[1];
        ServiceController<TranscodeService> service = startExport(screen);
        await(() -> updates.contains("TaskDone"));
        TranscodeActivityNew activity = screen[0].get();

        assertTrue(updates.contains("TaskPercent"));
        assertEquals(TranscodeService.TranscodeState.COMPLETED, service.get().getState().getState());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Uri output = service.get().getState().getOutputUri();
        ContentValues row = Media.rows.get(output);
        assertEquals("DCIM/Voicella", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(0, (int) row.getAsInteger(MediaStore.Video.Media.IS_PENDING));
        // Under LEGACY graphics the caption PNGs carry no pixels, so the check is on what ffmpeg
        // made of the source and the overlay timeline: a re-encoded video of the source's length
        // and size, with its audio.
        File video = Media.file(output);
        assertEquals("h264,320,240", ffprobe(video, "stream=codec_name,width,height").split("\n")[0]);
        assertTrue(ffprobe(video, "stream=codec_type").contains("audio"));
        assertEquals(durationMs / 1000.0, Double.parseDouble(ffprobe(video, "format=duration")), 0.2);

        activity.findViewById(R.id.imageButtonPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(output, play.getData());
    }

    @Test
    public void confirmedCancelEndsCancelledWithoutOutput() throws Exception {
        ActivityController<TranscodeActivityNew>[] screen = new ActivityController[1];
        ServiceController<TranscodeService> service = startExport(screen);
        await(() -> updates.contains("Output_Uri"));
        Uri output = service.get().getState().getOutputUri();

        screen[0].get().findViewById(R.id.imageButtonCancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> updates.contains("TaskCancelled"));

        assertEquals(TranscodeService.TranscodeState.CANCELLED, service.get().getState().getState());
        assertTrue(Media.rows.isEmpty());
        assertTrue(!Media.file(output).exists());
        assertTrue(!updates.contains("TaskDone"));
        assertTrue(screen[0].get().isFinishing());
    }
}
