package org.evvora.autocaptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.HashMap;

import org.evvora.autocaptions.services.RecognitionTaskTest;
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
        RecognitionTaskTest.speechVideo(RuntimeEnvironment.getApplication(), tmp.getRoot());
        record = new Record(1.0, 0.2, 1.2, "hello world",
                Arrays.asList(new Record("hello", 0.2, 0.6), new Record("world", 0.6, 1.2)), 320, 240);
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
        view.measure(1000, 200);
        view.layout(0, 0, 1000, 200);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the third font, the second palette colour and a larger size. */
    private void changeFontColourAndSize(Activity editor) {
        click(editor, R.id.btn_text_parameters);
        click(editor, R.id.btn_text_font);
        clickItem(editor, R.id.rv_fontsf, 3);
        click(editor, R.id.btn_text_color);
        clickItem(editor, R.id.rv_brush_colorsf, 2);
        SeekBar bar = editor.findViewById(R.id.iui_brush_seekbarf);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getProgress() + 5, true);
        // The caption is drawn, as on screen, before it is saved.
        editor.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
    }

    private Record savedRecord(Activity editor) {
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
        assertEquals(Color.GRAY, ((HashMap) shadowOf(editor).getResultIntent().getSerializableExtra(MediaHelper.styleKey)).get(MediaHelper.colorKey));
    }

    @Test
    public void backWithoutSavingCancels() {
        EditParametersActivity editor = open(EditParametersActivity.class);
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
        ShadowDialog.getLatestDialog().findViewById(R.id.button_apply_list).performClick();

        savedRecord(editor);
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra(MediaHelper.applyToAllKey, false));
    }
}
