/*
 * Exercises TranscodeActivityNew with a TranscodeService built by Robolectric, on the served test
 * video and a project saved by ExportFixture. openScreen builds the service and makes it the bind
 * target before the screen starts, so the screen's bind reaches this instance. runStartedService
 * then replays the start intent the screen sent into the same instance. Tests follow the service's
 * TranscodeState and the update names, then check the MediaStore row, the output file,
 * cancellation cleanup and the permission flow.
 */
package org.evvora.autocaptions.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;


import java.io.File;

import org.evvora.autocaptions.R;
import org.evvora.autocaptions.TranscodeActivityNew;
import org.evvora.autocaptions.utils.MediaHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The export screen and its service, on the test video and a project saved as the app saves it. */
@RunWith(RobolectricTestRunner.class)
public class TranscodeServiceTest extends ExportFixture {
    /**
     * Set by openScreen and used by runStartedService and the assertions.
     */
    private ServiceController<TranscodeService> service;
    /**
     * Kept so the cancel test can send the same start a second time.
     */
    private Intent start;

    /** Opens the screen as the result screen does; the service it will bind to exists (not started). */
    private TranscodeActivityNew openScreen() {
        service = Robolectric.buildService(TranscodeService.class).create();
        // Any bind to TranscodeService gets this service's binder, taken from onBind(null).
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, TranscodeService.class),
                new ComponentName(context, TranscodeService.class), service.get().onBind(null));
        Intent intent = new Intent(context, TranscodeActivityNew.class)
                .putExtra(MediaHelper.videoUriKey, RecognitionTaskTest.VIDEO)
                .putExtra(MediaHelper.resultNameKey, project(context));
        return Robolectric.buildActivity(TranscodeActivityNew.class, intent).setup().get();
    }

    /** Runs the start the screen asked for. */
    private void runStartedService() {
        start = shadowOf(context).getNextStartedService();
        // Only a START_TRANSCODE intent is replayed as the export start.
        assertEquals("org.evvora.autocaptions.action.START_TRANSCODE", start.getAction());
        // Runs in the same instance the screen bound to, with start id 1.
        service.withIntent(start).startCommand(0, 1);
    }

    @Test
    public void exportEndsDoneWithTheCaptionedVideoInTheMediaStore() throws Exception {
        TranscodeActivityNew activity = openScreen();
        runStartedService();
        await(() -> updates.contains("TaskDone"));

        assertTrue(updates.contains("TaskPercent"));
        // The final state is COMPLETED, the screen's result is RESULT_OK and the service stopped
        // itself.
        assertEquals(TranscodeService.TranscodeState.COMPLETED, service.get().getState().getState());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Uri output = service.get().getState().getOutputUri();
        ContentValues row = Media.rows.get(output);
        // Published under DCIM/Voicella, with IS_PENDING cleared.
        assertEquals("DCIM/Voicella", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(0, (int) row.getAsInteger(MediaStore.Video.Media.IS_PENDING));
        // Under LEGACY graphics the caption PNGs carry no pixels, so the check is on what ffmpeg
        // made of the source and the overlay timeline: a re-encoded video of the source's length
        // and size, with its audio.
        File video = Media.file(output);
        // The first stream line is the video: H.264 at the source's 320x240.
        assertEquals("h264,320,240", ffprobe(video, "stream=codec_name,width,height").split("\n")[0]);
        assertTrue(ffprobe(video, "stream=codec_type").contains("audio"));
        // Within 0.2 s of the source's length in seconds.
        assertEquals(durationMs / 1000.0, Double.parseDouble(ffprobe(video, "format=duration")), 0.2);

        activity.findViewById(R.id.imageButtonPlay).performClick();
        // Play opens the output uri with ACTION_VIEW.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(output, play.getData());
    }

    @Test
    public void confirmedCancelEndsCancelledWithoutOutput() throws Exception {
        TranscodeActivityNew activity = openScreen();
        runStartedService();
        // PREPARING: the exporter has read the source and draws the caption PNGs.
        await(() -> service.get().getState().getState() == TranscodeService.TranscodeState.PREPARING);
        // The output uri and its row already exist while preparing.
        Uri output = service.get().getState().getOutputUri();
        // A second start while the export runs (the screen made again) starts no second export.
        service.withIntent(start).startCommand(0, 2);
        // Still one media row, the first export's.
        assertEquals(1, Media.rows.size());

        // The click opens a confirm dialog; its positive button confirms.
        activity.findViewById(R.id.imageButtonCancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> updates.contains("TaskCancelled"));

        assertEquals(TranscodeService.TranscodeState.CANCELLED, service.get().getState().getState());
        // Both the row and the file behind it are removed, and done is never reported.
        assertTrue(Media.rows.isEmpty());
        assertTrue(!Media.file(output).exists());
        assertTrue(!updates.contains("TaskDone"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNotificationPermissionTheScreenAsksThenStartsTheExportOnGrant() {
        // Denied before the screen opens, so the screen must ask.
        shadowOf(context).denyPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        TranscodeActivityNew activity = openScreen();
        // The screen binds at once (the intent without action); it starts nothing before the answer.
        assertNull(shadowOf(context).getNextStartedService().getAction());
        // Nothing else was started before the answer.
        assertNull(shadowOf(context).getNextStartedService());

        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click leads to a permission request once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Grant is delivered by hand; only then is the START_TRANSCODE start sent.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("org.evvora.autocaptions.action.START_TRANSCODE", shadowOf(context).getNextStartedService().getAction());
    }
}
