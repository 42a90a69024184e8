/*
 * Opens EditParametersActivity and EditParametersActivityAwesome with a position of 500, a
 * two-word 320x240 record, the speech video and a style map of size 0 and gray. It then drives
 * their buttons, lists and seek bar, and checks the record and style returned in the result
 * intent. click and clickItem idle the main looper after each tap so posted UI updates land before
 * the next step. In the font and colour lists, the saved index is one less than the list position.
 * Font position 0 opens the add-font flow.
 */
package org.evvora.autocaptions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.evvora.autocaptions.services.RecognitionTaskTest;
import org.evvora.autocaptions.utils.AwesomeTextView;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.Record;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Both style editors, opened as the result screen and the classic editor open them. */
@RunWith(RobolectricTestRunner.class)
public class EditParametersActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Record record;
    private int size;

    @Before
    public void setUp() throws Exception {
        // Prepares the speech video in the temporary folder before every editor is opened.
        RecognitionTaskTest.speechVideo(RuntimeEnvironment.getApplication(), tmp.getRoot());
        record = new Record(1.0, 0.2, 1.2, "hello world",
                Arrays.asList(new Record("hello", 0.2, 0.6), new Record("world", 0.6, 1.2)), 320, 240);
        // The size is read before any editing so that savedRecord can check it grew.
        size = record.getTextSize();
    }

    private <T extends Activity> T open(Class<T> editor) {
        HashMap<String, Integer> style = new HashMap<>();
        style.put(MediaHelper.sizeKey, 0);
        style.put(MediaHelper.colorKey, Color.GRAY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putExtra(MediaHelper.positionKey, 500L)
                .putExtra(MediaHelper.recordKey, record)
                .putExtra(MediaHelper.videoUriKey, RecognitionTaskTest.VIDEO)
                .putExtra(MediaHelper.styleKey, style);
        // Window focus is delivered as it is for a visible activity.
        T activity = Robolectric.buildActivity(editor, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // Gives the list a size and lays it out, so that a holder exists for the requested
        // position.
        view.measure(1000, 200);
        view.layout(0, 0, 1000, 200);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the third font, the second palette colour and a larger size. */
    private void changeFontColourAndSize(Activity editor) {
        click(editor, R.id.btn_text_parameters);
        click(editor, R.id.btn_text_font);
        // Font position 3 is saved as font 2. Colour position 2 is saved as palette colour 1.
        clickItem(editor, R.id.rv_fontsf, 3);
        click(editor, R.id.btn_text_color);
        clickItem(editor, R.id.rv_brush_colorsf, 2);
        SeekBar bar = editor.findViewById(R.id.iui_brush_seekbarf);
        // Calls the listener directly with progress 5 higher and fromUser true, which is how the
        // size gets larger.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getProgress() + 5, true);
        draw(editor);
    }

    /** Draws the screen once, as the display does before the user can press save. */
    private static void draw(Activity editor) {
        editor.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
    }

    private Record savedRecord(Activity editor) {
        // After saving, the editor must be finishing with RESULT_OK. Its record must carry font 2,
        // palette colour 1 and a size larger than the original.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Record saved = shadowOf(editor).getResultIntent().getParcelableExtra(MediaHelper.recordKey);
        assertEquals(2, saved.getFont());
        assertEquals(MediaHelper.getPaletteColors().get(1), saved.getTextColor());
        assertTrue(saved.getTextSize() > size);
        return saved;
    }

    @Test
    public void classicEditorSavesTheChangedStyle() {
        EditParametersActivity editor = open(EditParametersActivity.class);
        changeFontColourAndSize(editor);
        click(editor, R.id.save_btnf);

        savedRecord(editor);
        // The classic editor returns the style's colour as it was passed in, gray.
        assertEquals(Color.GRAY, ((HashMap) shadowOf(editor).getResultIntent().getSerializableExtra(MediaHelper.styleKey)).get(MediaHelper.colorKey));
    }

    @Test
    public void backWithoutSavingCancels() {
        EditParametersActivity editor = open(EditParametersActivity.class);
        // Back brings up a confirmation dialog. Its negative button leaves without saving, so the
        // result is RESULT_CANCELED.
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void awesomeEditorSavesTheChangedStyleForAllCaptions() {
        EditParametersActivityAwesome editor = open(EditParametersActivityAwesome.class);
        changeFontColourAndSize(editor);
        click(editor, R.id.save_btnf);
        // On saving, the awesome editor asks whether the style applies to one caption or to all.
        // The list button sets applyToAllKey to true.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_apply_list).performClick();

        savedRecord(editor);
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra(MediaHelper.applyToAllKey, false));
    }

    @Test
    public void sizePresetAndBackgroundColourGoToTheStyle() {
        EditParametersActivity editor = open(EditParametersActivity.class);
        click(editor, R.id.btn_video_parameters);
        // Size preset position 1 is saved as size 1. Colour position 3 is saved as palette colour
        // 2, the same one-less shift.
        clickItem(editor, R.id.recycleViewVideoSizes, 1);
        clickItem(editor, R.id.rv_brush_colorsf, 3);
        click(editor, R.id.save_btnf);

        HashMap style = (HashMap) shadowOf(editor).getResultIntent().getSerializableExtra(MediaHelper.styleKey);
        assertEquals(1, style.get(MediaHelper.sizeKey));
        assertEquals(MediaHelper.getPaletteColors().get(2), style.get(MediaHelper.colorKey));
    }

    @Test
    public void addedFontIsCopiedToTheAppsFonts() throws Exception {
        EditParametersActivityAwesome editor = open(EditParametersActivityAwesome.class);
        click(editor, R.id.btn_text_font);
        // Font position 0 opens a dialog, and its positive button launches an ACTION_OPEN_DOCUMENT
        // picker.
        clickItem(editor, R.id.rv_fontsf, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        // The path is relative to the working directory, so the test must run from the module
        // root.
        File font = new File("src/main/res/font/alef.ttf");
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(font)));
        // The picked font is copied byte for byte into files/myfonts/0.
        assertArrayEquals(Files.readAllBytes(font.toPath()), Files.readAllBytes(new File(editor.getFilesDir(), "myfonts/0").toPath()));
    }

    @Test
    public void draggingTheCaptionInTheAwesomeEditorMovesItInTheSavedRecord() {
        EditParametersActivityAwesome editor = open(EditParametersActivityAwesome.class);
        AwesomeTextView caption = editor.findViewById(R.id.gesturesTextViewMy);
        draw(editor);
        float[] before = caption.getMyMatrix();
        // The matrix's first two values are treated as the caption's x and y in bitmap pixels.
        // Scaling them by view size over bitmap size gives the view point to touch.
        float x = before[0] * caption.getWidth() / caption.getBitmapWidth();
        float y = before[1] * caption.getHeight() / caption.getBitmapHeight();
        // Touches down on the caption, moves 30 px up and lifts, at 0, 10 and 20 ms.
        caption.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        caption.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 30, 0));
        caption.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y - 30, 0));
        // Redraws so the moved position is drawn before saving.
        draw(editor);
        click(editor, R.id.save_btnf);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_apply_one).performClick();

        Record saved = shadowOf(editor).getResultIntent().getParcelableExtra(MediaHelper.recordKey);
        // The saved y must be smaller, so the caption moved up. The saved x must stay within 0.5
        // of its start.
        assertTrue(saved.getPoints()[1] < before[1]);
        assertEquals(before[0], saved.getPoints()[0], 0.5);
    }
}
