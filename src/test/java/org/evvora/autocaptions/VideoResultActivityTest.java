/*
 * Opens VideoResultActivity on the cached recognized project from TestProjects, waits for the
 * preview to play and pauses it with a tap. Each test then drives the screen through its real
 * views: seeking, the caption and word editors, popup menus, presets, export actions and back
 * handling. Outcomes are read back through a fresh ResultKeeper on the same project Uri, so checks
 * see what the screen saved rather than what it shows. Helpers idle the main looper after each
 * action so posted work and popups settle. popupView searches the window manager's views because
 * menu items sit outside the activity's hierarchy, and the fixed qualifiers keep tap positions
 * stable.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.evvora.autocaptions.services.RecognitionTaskTest;
import org.evvora.autocaptions.utils.AwesomeTextView;
import org.evvora.autocaptions.utils.FrameSize;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordChecks;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.VideoTimelineView;
import org.evvora.autocaptions.utils.WordDrawRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The result screen opened, as RecognizeActivity opens it, on a project the recognition made. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VideoResultActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * TestProjects replays the same stored project into every test's app, so each test starts from
     * identical lines.
     */
    private Uri project;
    private VideoResultActivity activity;
    /**
     * Kept so a test can drive lifecycle steps such as pause, which the preset tests need before
     * reading what was saved.
     */
    private ActivityController<VideoResultActivity> controller;

    @Before
    public void setUp() throws Exception {
        project = TestProjects.recognizedProject(context);
        // activityKey selects how the screen gets its captions: "history" loads the stored project
        // Uri, while a later test uses "from_srt_file" to build a project from cues.
        Intent intent = new Intent(context, VideoResultActivity.class)
                .putExtra(MediaHelper.projectUriKey, project.toString())
                .putExtra(MediaHelper.activityKey, "history");
        controller = Robolectric.buildActivity(VideoResultActivity.class, intent);
        activity = controller.setup().get();
        // The preview starts playing on its own; a tap on the video pauses it.
        PreviewPlayer player = ReflectionHelpers.getField(activity, "previewPlayer");
        // Polls up to 1000 times, with 20 ms of real time and 20 ms of looper time each, so about
        // 20 seconds in all, until playback starts.
        for (int i = 0; i < 1000 && !player.isPlaying(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("the preview did not start", player.isPlaying());
        // The tap at (1, 1) pauses playback, so the tests work on a still frame and the overlay
        // changes only when they seek.
        tap(1, 1);
        assertFalse(player.isPlaying());
    }

    private void tap(float x, float y) {
        View target = activity.findViewById(R.id.viewVideoResultTouchTarget);
        // Calls the touch listener directly with a lone ACTION_UP event whose down and event times
        // are 0, bypassing normal touch dispatch.
        shadowOf(target).getOnTouchListener().onTouch(target, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lets posted work, layout passes and animations run. */
    private static void idle() {
        // Advances 500 ms of looper time per call with no wall-clock wait.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private void seekTo(double seconds) {
        SeekBar seekBar = activity.findViewById(R.id.seekBarVideoResult);
        SeekBar.OnSeekBarChangeListener user = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Seek bar progress is in milliseconds, so 1.25 seconds becomes 1250.
        int ms = (int) Math.round(seconds * 1000);
        // Replays the full user gesture (start tracking, a change with fromUser true, stop
        // tracking), so code that reacts only to user seeks runs.
        user.onStartTrackingTouch(seekBar);
        seekBar.setProgress(ms);
        user.onProgressChanged(seekBar, ms, true);
        user.onStopTrackingTouch(seekBar);
        idle();
    }

    /** Taps the caption of the line over the paused video, which opens the editing mode. */
    private void editLine(int line) {
        // Seeks to the midpoint of the line's first word, for example 1.2 for a word from 1.0 to
        // 1.4, which keeps the seek inside that word.
        Record first = saved().get(line).getWords().get(0);
        seekTo((first.getStart() + first.getEnd()) / 2);
        AwesomeTextView caption = activity.findViewById(R.id.textViewVideoResultSubtitle);
        // Draws once into an offscreen bitmap of the view's size before its text bounds are read.
        caption.draw(new Canvas(Bitmap.createBitmap(caption.getWidth(), caption.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF box = caption.getTextBoundsWithPadding(0);
        View content = activity.findViewById(R.id.frameVideoResultContent);
        // The centre of the text bounds plus the content frame's x and y offset gives the tap
        // point on the touch target.
        tap(box.centerX() + content.getX(), box.centerY() + content.getY());
    }

    /** Clicks a view of the line list's row. */
    private void clickInLine(int line, int id) {
        RecyclerView lines = activity.findViewById(R.id.recyclerViewVideoResultSubtitleEditor);
        // Works only for rows the list has bound; findViewHolderForAdapterPosition returns null
        // for a row that is not laid out.
        lines.findViewHolderForAdapterPosition(line).itemView.findViewById(id).performClick();
        idle();
    }

    /** Clicks a view of the popup menu on top. */
    private void clickInPopup(int id) throws Exception {
        assertTrue(popupView(id).performClick());
        idle();
    }

    /**
     * Popup menus live in their own windows outside the activity's view tree, so the search walks
     * WindowManagerGlobal's private mViews list.
     */
    private static View popupView(int id) throws Exception {
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        // Searches from the newest window backwards, so the topmost popup wins when several
        // windows hold the same id.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no popup with " + id);
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private List<Record> saved() {
        // A new ResultKeeper on each call reads what is stored now, not any object the screen
        // still holds.
        return new ResultKeeper(context, project).getRecords();
    }

    @Test
    public void seekingToACaptionsTimeShowsItsWordsOverTheVideo() {
        // Uses the second line, so the project needs at least two lines, which the length of
        // SPEECH gives.
        Record line = saved().get(1);
        seekTo((line.getWords().get(0).getStart() + line.getWords().get(0).getEnd()) / 2);

        // The overlay's draw records have to list exactly that line's words, in order.
        assertEquals(texts(line.getWords()), overlayWords());
    }

    @Test
    public void tappingAnotherLineInTheEditorSeeksThePreviewToIt() {
        editLine(0);
        clickInLine(1, R.id.cardVideoResultEditorLine);

        assertEquals(texts(saved().get(1).getWords()), overlayWords());
    }

    private List<String> overlayWords() {
        List<String> shown = new ArrayList<>();
        // Reads the words the caption view laid out for drawing, not its raw text.
        for (WordDrawRecord word : ((AwesomeTextView) activity.findViewById(R.id.textViewVideoResultSubtitle)).getDrawRecordList()) {
            shown.add(word.getWord());
        }
        return shown;
    }

    @Test
    public void fullscreenHidesTheExportActionsAndBackBringsThemBack() {
        View export = activity.findViewById(R.id.layoutVideoResultExportActions);
        click(R.id.buttonVideoResultFullscreen);
        assertEquals(View.GONE, export.getVisibility());
        // In fullscreen, back leaves fullscreen and must not finish the screen.
        activity.onBackPressed();
        idle();

        assertEquals(View.VISIBLE, export.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lineMergedWithTheNextThroughItsMenuIsSavedAsOneLine() throws Exception {
        List<Record> before = saved();
        // Merge is the tertiary action of the line's menu, and the editor's save button writes the
        // result.
        editLine(0);
        clickInLine(0, R.id.buttonVideoResultEditorLineMenuBottom);
        clickInPopup(R.id.buttonVideoResultSubtitleMenuActionTertiary);
        click(R.id.buttonVideoResultSubtitleEditorSave);

        List<Record> after = saved();
        assertEquals(before.size() - 1, after.size());
        assertEquals(before.get(0).getText() + " " + before.get(1).getText(), after.get(0).getText());
        assertEquals(before.get(0).getStart(), after.get(0).getStart(), 0);
        assertEquals(before.get(1).getEnd(), after.get(0).getEnd(), 0);
        assertEquals(before.get(0).getWords().size() + before.get(1).getWords().size(), after.get(0).getWords().size());
    }

    @Test
    public void presetAppliedRestylesEveryCaptionAndIsSavedOnPause() {
        click(R.id.cardPresetBold);
        // The preset is read only after pause, the step at which the screen is expected to save
        // it.
        controller.pause();

        ResultKeeper keeper = new ResultKeeper(context, project);
        assertEquals(RecordChecks.Preset.BOLD, keeper.getPreset());
        // videoSize is private and is read by reflection for the frame width.
        FrameSize frame = ReflectionHelpers.getField(activity, "videoSize");
        for (Record line : keeper.getRecords()) {
            // The bold preset has to set emphasis and case to 1 on every stored line.
            assertEquals(1, line.getTextEmphasis());
            assertEquals(1, line.getTextCase());
            // The burned-in captions are laid out at this width, centred on the frame.
            assertEquals(frame.getWidth(), line.getAllowedWidth(), 0);
            assertEquals(frame.getWidth() / 2f, line.getPoints()[0], 0);
        }
    }

    @Test
    public void customStyleFromTheStyleEditorGoesToEveryCaptionAndAnotherPresetAsksFirst() {
        click(R.id.cardPresetCustom);
        // The custom card opens the style editor for a result, carrying the first line as the
        // record to style.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditParametersActivityAwesome.class.getName(), editor.getComponent().getClassName());
        Record styled = editor.getParcelableExtra(MediaHelper.recordKey);
        assertEquals(saved().get(0).getText(), styled.getText());
        styled.setTextColor(0xFF00FF00);
        // Delivers the editor's result by hand: green text with applyToAll set, which has to reach
        // every stored line.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra(MediaHelper.recordKey, styled)
                .putExtra(MediaHelper.applyToAllKey, true));
        idle();

        ResultKeeper keeper = new ResultKeeper(context, project);
        assertEquals(RecordChecks.Preset.CUSTOM, keeper.getPreset());
        for (Record line : keeper.getRecords()) {
            assertEquals(0xFF00FF00, line.getTextColor());
        }
        // With a custom style stored, picking a preset asks first, and the stored preset stays
        // CUSTOM until the positive button is pressed.
        click(R.id.cardPresetBold);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RecordChecks.Preset.CUSTOM, new ResultKeeper(context, project).getPreset());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Paused again so the confirmed preset is written before it is read.
        controller.pause();
        assertEquals(RecordChecks.Preset.BOLD, new ResultKeeper(context, project).getPreset());
    }

    @Test
    public void openedWithoutAProjectItSaysSoAndCloses() {
        // With no extras at all, the screen has to finish and show the load-error toast.
        VideoResultActivity empty = Robolectric.buildActivity(VideoResultActivity.class,
                new Intent(context, VideoResultActivity.class)).setup().get();

        assertTrue(empty.isFinishing());
        assertEquals(context.getString(R.string.video_result_load_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedFromAnSrtFileWithTheVideoItSavesANewProjectOfItsCues() throws Exception {
        File srt = new File(context.getFilesDir(), "cues.srt");
        // A single SRT cue running from 1.000 to 2.500 seconds.
        Files.write(srt.toPath(), "1\n00:00:01,000 --> 00:00:02,500\nhello there\n\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(VideoResultActivity.class, new Intent(context, VideoResultActivity.class)
                .putExtra(MediaHelper.activityKey, "from_srt_file").putExtra(MediaHelper.videoUriKey, RecognitionTaskTest.VIDEO)
                .putExtra(MediaHelper.srtUriKey, Uri.fromFile(srt)).putExtra(MediaHelper.languageKey, "en")).setup();

        // Expects two projects: the cached one from setUp and the new one from the SRT, which the
        // list returns first.
        List<String> projects = ResultKeeper.getProjectUris(context);
        assertEquals(2, projects.size());
        List<Record> cues = new ResultKeeper(context, Uri.parse(projects.get(0))).getRecords();
        assertEquals(1, cues.size());
        assertEquals("hello there", cues.get(0).getText());
        assertEquals(1.0, cues.get(0).getStart(), 0.001);
        assertEquals(2.5, cues.get(0).getEnd(), 0.001);
    }

    @Test
    public void srtSavedThroughTheDocumentPickerHoldsEveryLine() throws Exception {
        // Save SRT opens the document picker; its result is delivered by hand with a file Uri in
        // the app's files directory, where the screen then writes.
        click(R.id.buttonVideoResultExportMore);
        clickInPopup(R.id.buttonVideoResultExportMenuSaveSrt);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        File srt = new File(context.getFilesDir(), "picked.srt");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));
        idle();

        String text = new String(Files.readAllBytes(srt.toPath()), StandardCharsets.UTF_8);
        List<Record> lines = saved();
        for (int i = 0; i < lines.size(); i++) {
            Record line = lines.get(i);
            // Each line has to appear as its 1-based index, then the timing line, which the check
            // expects to end in a space before the newline, then the text.
            assertTrue(text, text.contains((i + 1) + "\n" + srtTime(line.getStart()) + " --> " + srtTime(line.getEnd()) + " \n" + line.getText() + "\n"));
        }
    }

    @Test
    public void createVideoStartsTheExportScreenWithTheVideoAndTheProject() {
        click(R.id.buttonCreateVideoResult);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TranscodeActivityNew.class.getName(), started.getComponent().getClassName());
        assertEquals(RecognitionTaskTest.VIDEO, started.getParcelableExtra(MediaHelper.videoUriKey));
        String sent = started.getStringExtra(MediaHelper.preparedCaptionsKey);
        assertEquals(project.toString(), sent);
        // The sent project string has to load as many lines as the stored project holds.
        assertEquals(saved().size(), new ResultKeeper(context, Uri.parse(sent)).getRecords().size());
    }

    @Test
    public void dubAudioOfATranslatedProjectAsksThenStartsTheDubScreenWithTheTranslationLanguage() throws Exception {
        click(R.id.buttonVideoResultExportMore);
        // On the untranslated project, the dub action stays hidden in the export menu.
        assertEquals(View.GONE, popupView(R.id.buttonVideoResultExportMenuDubAudio).getVisibility());
        activity.onBackPressed();
        // translatedProject serves the video again and replays the translated snapshot into this
        // app before a second screen opens it.
        Uri translated = TestProjects.translatedProject(context);
        VideoResultActivity screen = Robolectric.buildActivity(VideoResultActivity.class, new Intent(context, VideoResultActivity.class)
                .putExtra(MediaHelper.projectUriKey, translated.toString()).putExtra(MediaHelper.activityKey, "history")).setup().get();
        screen.findViewById(R.id.buttonVideoResultExportMore).performClick();
        idle();
        clickInPopup(R.id.buttonVideoResultExportMenuDubAudio);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TTSActivity.class.getName(), started.getComponent().getClassName());
        // The language passed on is the translation target "es", not the source.
        assertEquals("es", started.getStringExtra(MediaHelper.EXTRA_LANGUAGE));
        assertEquals(RecognitionTaskTest.VIDEO, started.getParcelableExtra(MediaHelper.EXTRA_MEDIA_URI));
        assertEquals(translated.toString(), started.getStringExtra(MediaHelper.EXTRA_RESULT_URI));
    }

    @Test
    public void wordDeletedInTheWordEditorAndSavedLeavesTheProjectWithoutIt() {
        List<Record> before = saved();
        editLine(0);
        // Opening the row's word editor, deleting, finishing and saving has to drop the line's
        // first word.
        clickInLine(0, R.id.cardVideoResultEditorLine);
        click(R.id.buttonVideoResultWordEditorDelete);
        click(R.id.buttonVideoResultWordEditorDone);
        click(R.id.buttonVideoResultSubtitleEditorSave);

        List<String> expected = texts(before.get(0).getWords());
        expected.remove(0);
        assertEquals(expected, texts(saved().get(0).getWords()));
        // The line's text is rebuilt from the remaining words, joined by single spaces.
        assertEquals(String.join(" ", expected), saved().get(0).getText());
    }

    @Test
    public void feedbackCardComesTwoSecondsAfterAWordEditAndKeepsTheDislike() throws Exception {
        editLine(0);
        clickInLine(0, R.id.cardVideoResultEditorLine);
        click(R.id.buttonVideoResultWordEditorDelete);
        View card = activity.findViewById(R.id.cardVideoResultWordEditorFeedback);
        // The feedback card stays hidden right after the edit.
        assertEquals(View.GONE, card.getVisibility());
        // The panel times the wait by the wall clock and its handler by the looper's.
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, card.getVisibility());
        click(R.id.buttonVideoResultWordEditorFeedbackDislike);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutVideoResultWordEditorFeedbackReasons).getVisibility());
        FeedbackPolicy.FeedbackTimestamps stored = new FeedbackStore(context).load();
        // The store records when the card was shown and when the dislike came, and the dislike can
        // be no earlier than the showing.
        assertTrue(stored.getLastShownAt() > 0 && stored.getLastNegativeAt() >= stored.getLastShownAt());
    }

    @Test
    public void backClosesTheLineMenuFirstThenAsksAndDiscardsTheEdit() throws Exception {
        List<Record> before = saved();
        editLine(0);
        clickInLine(0, R.id.buttonVideoResultEditorLineMenuBottom);
        // The first back only closes the line menu, so the editor overlay stays open.
        activity.onBackPressed();
        idle();
        View editor = activity.findViewById(R.id.frameVideoResultSubtitleEditorOverlay);
        assertEquals(View.VISIBLE, editor.getVisibility());
        clickInLine(0, R.id.buttonVideoResultEditorLineMenuBottom);
        clickInPopup(R.id.buttonVideoResultSubtitleMenuActionDelete);
        RecyclerView lines = activity.findViewById(R.id.recyclerViewVideoResultSubtitleEditor);
        // The delete shows in the editor list at once, one row fewer, but is not saved yet.
        assertEquals(before.size() - 1, lines.getAdapter().getItemCount());
        activity.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(View.GONE, editor.getVisibility());
        List<Record> after = saved();
        // After the discard, the stored texts and line ends are unchanged.
        assertEquals(texts(before), texts(after));
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).getEnd(), after.get(i).getEnd());
        }
    }

    @Test
    public void timingEditorAppliedGivesTheLineTheDraggedEnd() throws Exception {
        Record first = saved().get(0);
        editLine(0);
        clickInLine(0, R.id.buttonVideoResultEditorLineMenuBottom);
        clickInPopup(R.id.buttonVideoResultSubtitleMenuActionQuaternary);
        VideoTimelineView timeline = activity.findViewById(R.id.videoTimelineViewVideoResultSubtitleTiming);
        // The drag starts on the right handle, whose x is its progress fraction times the view's
        // width.
        float x = timeline.getRightProgress() * timeline.getMeasuredWidth();
        float y = timeline.getMeasuredHeight() / 2f;
        timeline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Drags left by a quarter of the width and then releases there.
        timeline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - timeline.getMeasuredWidth() / 4f, y, 0));
        timeline.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x - timeline.getMeasuredWidth() / 4f, y, 0));
        // The window runs from the video's start to the next line's start.
        long end = Math.round(timeline.getRightProgress() * Math.round(saved().get(1).getStart() * 1000));
        click(R.id.buttonVideoResultSubtitleTimingSave);
        click(R.id.buttonVideoResultSubtitleEditorSave);

        Record line = saved().get(0);
        // The drag has to have shortened the line; the stored end must match within half a
        // millisecond, and the start must stay.
        assertTrue(end < Math.round(first.getEnd() * 1000));
        assertEquals(end / 1000.0, line.getEnd(), 0.0005);
        assertEquals(first.getStart(), line.getStart(), 0.0005);
    }

    private static String srtTime(double seconds) {
        // Truncates to whole milliseconds, then splits the value: 3725.5 s is 3725500 ms and gives
        // 01:02:05,500.
        long ms = (long) (seconds * 1000);
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private static List<String> texts(List<Record> records) {
        List<String> texts = new ArrayList<>();
        for (Record record : records) {
            texts.add(record.getText());
        }
        return texts;
    }
}
