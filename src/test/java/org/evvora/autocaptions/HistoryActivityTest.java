/*
 * Exercises the history screen under Robolectric. Saved projects are built with ResultKeeper over
 * a test content provider. The screen's list, delete confirm, return from pause, row click, add
 * menu, purchase widget and feedback dialog are each driven through their views. Video durations
 * come from metadata registered with ShadowMediaMetadataRetriever for each project URI, so no real
 * media is read.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.ResultKeeperTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ResultKeeper project(String name, String durationMs, String original, String translated) {
        Uri uri = Uri.parse("content://test.videos/" + name);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return new ResultKeeper(context, uri, original, translated);
    }

    private HistoryActivity open() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerviewHistory);
        // Measuring and laying out in a 1080 by 5000 box makes the RecyclerView bind its rows, so
        // getChildAt returns real row views for every test here.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return history;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTwoSavedProjectsAndDeletesOneAfterTheConfirm() {
        Robolectric.setupContentProvider(ResultKeeperTest.Videos.class, "test.videos");
        ResultKeeper first = project("first.mp4", "65000", "en-US", CaptionUtils.undefinedValue);
        // This project is saved second yet is read from child 0 below, so the list shows the
        // newest project on top.
        project("second.mp4", "3725000", "es-ES", "en-US");

        HistoryActivity history = open();
        RecyclerView list = history.findViewById(R.id.recyclerviewHistory);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        // 3725000 ms is 3725 seconds, that is 1 hour, 2 minutes and 5 seconds, shown as 1:02:05.
        assertEquals("1:02:05", text(newest, R.id.textViewDuration));
        assertTrue(text(newest, R.id.titleLanguageTranslated).startsWith(context.getString(R.string.translated_language)));
        // The first project was saved with CaptionUtils.undefinedValue as its translated language,
        // and its row hides the translated title.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.titleLanguageTranslated).getVisibility());

        newest.findViewById(R.id.imageDeleteProject).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the confirm finish before the stored projects
        // and the adapter count are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first project remains, which confirms that the deleted row was the newest one.
        assertEquals(Arrays.asList(first.getUriString()), ResultKeeper.getAvailableProjects(context));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void projectSavedWhileAwayIsListedOnReturn() {
        Robolectric.setupContentProvider(ResultKeeperTest.Videos.class, "test.videos");
        org.robolectric.android.controller.ActivityController<HistoryActivity> controller =
                Robolectric.buildActivity(HistoryActivity.class).setup();
        // The project is saved while the activity is paused. The count of one after resume shows
        // the list is reloaded then, and the tap-plus hint turns INVISIBLE once a project exists.
        controller.pause();
        project("new.mp4", "5000", "en-US", CaptionUtils.undefinedValue);
        controller.resume();
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.recyclerviewHistory)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.layoutTapPlus).getVisibility());
    }

    @Test
    public void rowOfAProjectWhoseFrameCannotBeReadStillShowsItsDetails() {
        Robolectric.setupContentProvider(ResultKeeperTest.Videos.class, "test.videos");
        // Saved without a thumbnail, and its video is gone since
        ResultKeeper gone = project("gone.mp4", "5000", "en-US", CaptionUtils.undefinedValue);
        // The stored image is removed, invalid bitmap data is refused and the metadata read of the
        // video throws, so no frame can be shown; the row must still show 0:05 for 5000 ms.
        CaptionUtils.deleteImageFile(context, ResultKeeper.getNameFromPath(gone.getUriString()));
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(context, ResultKeeper.getVideoUri(gone.getUriString())),
                new IllegalArgumentException("deleted"));
        View row = ((RecyclerView) open().findViewById(R.id.recyclerviewHistory)).getChildAt(0);
        assertEquals("0:05", text(row, R.id.textViewDuration));
    }

    @Test
    public void rowOpensItsProjectInTheEditor() {
        Robolectric.setupContentProvider(ResultKeeperTest.Videos.class, "test.videos");
        ResultKeeper saved = project("clip.mp4", "5000", "en-US", CaptionUtils.undefinedValue);
        HistoryActivity history = open();
        ((RecyclerView) history.findViewById(R.id.recyclerviewHistory)).getChildAt(0).performClick();
        // The editor intent carries the project's URI string under projectUri and "history" under
        // activityKey.
        Intent edit = shadowOf(history).getNextStartedActivity();
        assertEquals(CaptionsEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(saved.getUriString(), edit.getStringExtra(CaptionUtils.projectUri));
        assertEquals("history", edit.getStringExtra(CaptionUtils.activityKey));
    }

    @Test
    public void plusTranslatePicksAVideoAndOpensTheSourceLanguage() {
        HistoryActivity history = open();
        assertEquals(View.VISIBLE, history.findViewById(R.id.layoutTapPlus).getVisibility());
        // topFab opens the add menu and fab3B starts the picker, which is checked for the
        // open-document action and the video type.
        history.findViewById(R.id.topFab).performClick();
        history.findViewById(R.id.fab3B).performClick();
        Intent picker = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("video/*", picker.getType());

        Uri video = Uri.parse("content://test.videos/picked.mp4");
        // The picked URI returns with read permission, and the screen then starts
        // OriginalLanguageActivity with that URI and translate set to true.
        shadowOf(history).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(video).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        Intent language = shadowOf(history).getNextStartedActivity();
        assertEquals(OriginalLanguageActivity.class.getName(), language.getComponent().getClassName());
        assertEquals(video, language.getParcelableExtra(CaptionUtils.videoUri));
        assertTrue(language.getBooleanExtra(CaptionUtils.translate, false));
    }

    @Test
    public void purchaseWidgetAndSettingsOpenTheStore() {
        HistoryActivity history = open();
        // The widget text equals the balance MinutesManager reports for this context.
        assertEquals(String.valueOf(new org.evvora.autocaptions.utils.MinutesManager(history).getMinutes()),
                ((TextView) history.findViewById(R.id.textViewP1)).getText().toString());
        history.findViewById(R.id.imageButtonP2).performClick();
        // Both the imageButtonP2 button and the settings menu item lead to PurchasesActivity.
        assertEquals(PurchasesActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        shadowOf(history).clickMenuItem(R.id.item_settings_main);
        assertEquals(PurchasesActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackDialogSendsItsText() {
        HistoryActivity history = open();
        history.findViewById(R.id.imageButtonToolbar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextFeedback)).setText("captions are late");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sent text is looked for in the log entries under the analytics tag, one of which
        // must start with "User Feedback" and contain the typed words. The thanks toast follows.
        assertTrue(ShadowLog.getLogsForTag("AppCenterAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("User Feedback") && l.msg.contains("captions are late")));
        assertEquals(context.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
    }
}
