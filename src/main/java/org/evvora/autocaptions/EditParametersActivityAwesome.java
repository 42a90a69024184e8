/*
 * Lets the user style one subtitle record on a still frame taken from a video, then hands the
 * edited record and export parameters back to the caller. onCreate reads the record, video URI,
 * position and parameter map from the intent extras, extracts the frame, and makes this activity
 * the listener for the buttons, recycler adapters and seek bar. Each style action writes into the
 * shared record and pushes it to the AwesomeTextView through refreshSubtitleStyle. The flags
 * colorMode, boxMode and textScope decide where a picked color or emphasis goes. Preview layout
 * runs on window focus and sets the scales that convert seek bar progress, and a back press
 * finishes only through the save dialog's result buttons.
 */
package org.evvora.autocaptions;

import adapters.ColorsAdapter;
import adapters.FontPickerAdapter;
import adapters.VideoSizeAdapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.colorpickerview.ColorEnvelope;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import kotlin.Triple;

import org.evvora.autocaptions.utils.AwesomeTextView;
import org.evvora.autocaptions.utils.BoxStyle;
import org.evvora.autocaptions.utils.DocumentPicker;
import org.evvora.autocaptions.utils.FrameSize;
import org.evvora.autocaptions.utils.FontStyle;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordScaler;
import org.evvora.autocaptions.utils.RecordUtils;
import org.evvora.autocaptions.utils.SeekRangeUtils;
import org.evvora.autocaptions.utils.SeekRangeUtils.SeekRange;
import org.evvora.autocaptions.utils.TextStyleUtils;
import org.evvora.autocaptions.utils.VideoFrameExtractor;

/**
 * Implements five listener interfaces so that color, size and font adapters, plain view clicks and
 * the seek bar all report back to this one activity. The color picker's touches go through the
 * inner ColorPickerTouchListener.
 */
public class EditParametersActivityAwesome extends AppCompatActivity implements ColorsAdapter.OnColorSelectedListener, View.OnClickListener, VideoSizeAdapter.OnSizeClickListener, FontPickerAdapter.FontPickerListener, SeekBar.OnSeekBarChangeListener {

    private RecyclerView colorsRecycler;
    private RecyclerView videoSizesRecycler;
    private RecyclerView fontsRecycler;
    ColorsAdapter colorAdapter;
    VideoSizeAdapter videoSizeAdapter;
    private AwesomeTextView subtitleText;
    private RelativeLayout textEditContainer;

    private LinearLayout textParametersPanel;
    private LinearLayout wordParametersPanel;
    private LinearLayout frameParametersPanel;
    private LinearLayout highlightParametersPanel;
    private LinearLayout textParamsButton;
    private LinearLayout videoParamsButton;

    FontPickerAdapter fontAdapter;

    /**
     * Raw map received from and returned to the caller. It must hold Integer values under
     * MediaHelper.sizeKey and MediaHelper.colorKey, because several methods cast them straight to
     * int and that unboxing throws NullPointerException if a key is missing.
     */
    private HashMap extrasMap;
    /**
     * The record being edited. Every style action mutates it, and saveResultExtras returns it
     * after copying the view's state back into it.
     */
    private Record record;
    /**
     * Frame extracted at the requested video position. Its width and height are the frame size
     * when size option 0 is selected.
     */
    private Bitmap frameBitmap;
    private ColorPickerViewMy colorPicker;
    /**
     * Preview size last computed by layoutPreview and stored by positionSubtitle. It stays null
     * until the first window focus, and applyPaletteDrawable passes it on.
     */
    ViewGroup.LayoutParams previewLayoutParams;
    private FrameLayout previewFrame;
    private ViewFlipper bannerFlipper;
    private TextView saveButton;
    private TextView applyButton;

    private SeekBar brushSizeSeekBar;

    /**
     * Single touch listener instance attached to the color picker in onCreate.
     */
    private ColorPickerTouchListener colorTouchListener = new ColorPickerTouchListener();

    private LinearLayout textColorButton;
    private LinearLayout wordColorButton;
    private LinearLayout textFontButton;
    private LinearLayout textHighlightButton;
    private LinearLayout textAlignmentButton;
    private LinearLayout textEmphasisButton;
    private LinearLayout textBoxButton;

    private LinearLayout boxAlignmentButton;
    private ImageView boxAlignmentIcon;

    private LinearLayout wordEmphasisButton;
    private ImageView highlightIcon;
    private ImageView alignIcon;
    private ImageView emphasisIcon;
    private ImageView boxIcon;
    private ImageView wordEmphasisIcon;
    private LinearLayout wordClearStyleButton;

    private LinearLayout seekBarLayout;
    /**
     * Resting translationX of the seek bar layout, read after layout. Both seek bar animations
     * slide relative to it.
     */
    private float seekBarOriginX;

    /**
     * Preview pixels per frame pixel on each axis, set by layoutPreview. Both stay 1 until the
     * first layout, so progress and value are equal until then.
     */
    private float widthScale = 1;
    private float heightScale = 1;

    /**
     * Gate for the color envelope listener. Colors are applied only while this is true: from a
     * press on the picker until its release, or after choosing picker entry 0.
     */
    boolean colorPickingActive = false;
    /**
     * Highlight mode whose icon is currently swapped out. -1 means none yet, so the first
     * updateHighlightIcons call has no icon to restore.
     */
    int highlightMode = -1;
    /**
     * Word emphasis index, cycled from 0 to 5 by cycleEmphasis and mapped to icons by
     * updateEmphasisIcon.
     */
    int wordEmphasis = 0;
    /**
     * With boxMode, routes picked colors. colorMode true means text color, boxMode true means box
     * color, and both false means the current word's color.
     */
    boolean colorMode = true; // text color
    boolean textScope = true; // word or text
    boolean boxMode = false;
    /**
     * Starts true, so a press only re-shows the selector after an earlier ACTION_UP has set it
     * false.
     */
    boolean pickerTouched = true;
    /**
     * Used as the animation duration, in milliseconds, for the seek bar slide.
     */
    static private final int PROGRESS_STEP = 100;

    /**
     * Shows the wheel selector when a finger goes down after a release and hides it on release, so
     * colorPickingActive is true only while the picker is being touched. IllegalArgumentException
     * thrown during the switch is swallowed. The event is still passed to v.onTouchEvent, so the
     * picker view keeps its own touch handling.
     */
    public class ColorPickerTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if(pickerTouched == false) {
                            colorPicker.setSelectorDrawable(AppCompatResources.getDrawable(v.getContext(), R.drawable.colorpickerview_wheel));
                            pickerTouched = true;
                            colorPickingActive = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        pickerTouched = false;
                        colorPicker.setSelectorDrawable(null);
                        colorPickingActive = false;
                        break;
                    default:
                        break;
                }
            }catch (IllegalArgumentException e) {
            }
            // Delegating to the view's own onTouchEvent lets the picker move its selector and fire
            // its color listener for this event.
            return v.onTouchEvent(event);
        }
    }

    /**
     * Sets the subtitle view's bitmap-space dimensions from the chosen frame size, then hands it
     * the record. The size type is taken from the map and falls back to 0 when the map is missing
     * or the value is not an Integer.
     */
    private void applyPreviewSize(FrameSize frame) {
        if (subtitleText == null || frame == null) {
            return;
        }
        int sizeType = 0;
        if (extrasMap != null) {
            Object value = extrasMap.get(MediaHelper.sizeKey);
            if (value instanceof Integer) {
                sizeType = (Integer) value;
            }
        }
        subtitleText.setBitmapHeight(frame.getHeight());
        subtitleText.setBitmapWidth(frame.getWidth());
        subtitleText.setSizeType(sizeType);
        subtitleText.setOrientation(0);
        subtitleText.setUseBitmapSpaceLayout(true);
        subtitleText.setRecordAndSize(record);
    }

    /**
     * Converts a range in frame units into seek bar units through valueToProgress. For example,
     * with min 20, max 120, current 50 and a preview scale of 0.5, the bar max becomes 50 and the
     * progress 15. A current value below min is clamped to min, giving progress
     * valueToProgress(0), which is 1.
     */
    private void applySeekRange(SeekRange range) {
        if (brushSizeSeekBar == null) {
            return;
        }
        int min = range.getMin();
        int max = range.getMax();
        brushSizeSeekBar.setMax(valueToProgress(Math.max(0, max - min)));
        int selected = Math.max(min, range.getCurrent());
        int progressValue = Math.max(0, selected - min);
        brushSizeSeekBar.setProgress(valueToProgress(progressValue));
    }

    /**
     * Shows the icon that belongs to the given box style. It does nothing before boxIcon has been
     * looked up.
     */
    private void applyBoxIcon(BoxStyle style) {
        if (boxIcon == null) {
            return;
        }
        boxIcon.setImageDrawable(getDrawable(style.getIconResId()));
    }

    // cycles the editing mode 3 -> 2 -> 1 -> 3
    private void toggleAlignment() {
        // Any value other than 3 or 2, including 1, leads to 3. The icon is updated before the
        // view receives the new editing mode.
        int type = subtitleText.getEditing();
        int align;
        if (type == 3) {
            align = 2;
        } else if (type == 2) {
            align = 1;
        } else {
            align = 3;
        }
        updateBoxAlignmentIcon(align);
        subtitleText.setEditing(align);
    }

    /**
     * Mode 3 shows the centered icon, 2 the rotated centered icon, and anything else the flexible
     * icon.
     */
    private void updateBoxAlignmentIcon(int align) {
        int iconRes = R.drawable.align_flexible;
        if (align == 3) {
            iconRes = R.drawable.align_center;
        } else if (align == 2) {
            iconRes = R.drawable.align_center_rotate;
        }
        boxAlignmentIcon.setImageDrawable(getDrawable(iconRes));
    }

    // modes: 1 simple, 2 insta, 3 shadows, 4 gradient
    private void updateHighlightIcons(int mode)
    {
        ImageView oldView = null;
        switch (highlightMode)
        {
            case 1:
                oldView = (ImageView)findViewById(R.id.image_text_highlight);
                oldView.setImageResource(R.drawable.text_fill);
                break;
            case 2:
                oldView = (ImageView)findViewById(R.id.image_text_highlight_insta);
                oldView.setImageResource(R.drawable.text_highlight_insta);
                break;
            case 3:
                oldView = (ImageView)findViewById(R.id.image_text_highlight_shadows);
                oldView.setImageResource(R.drawable.text_glow);
                break;
            case 4:
                oldView = (ImageView)findViewById(R.id.image_text_highlight_gradient);
                oldView.setImageResource(R.drawable.palette);
                break;
        }
        ImageView newView = null;
        switch (mode)
        {
            case 1:
                newView = (ImageView)findViewById(R.id.image_text_highlight);
                break;
            case 2:
                newView = (ImageView)findViewById(R.id.image_text_highlight_insta);
                break;
            case 3:
                newView = (ImageView)findViewById(R.id.image_text_highlight_shadows);
                break;
            case 4:
                newView = (ImageView)findViewById(R.id.image_text_highlight_gradient);
                break;
        }
        newView.setImageResource(R.drawable.refresh);
        highlightMode = mode;
    }

    /**
     * Offers to pick a TTF file. Request code 111 is the one onActivityResult checks before
     * copying the chosen font. On SDK 30 and above the document picker is used; on older SDKs
     * openVideoPicker is called with the same font MIME type.
     */
    private void showAddFontDialog_() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.add_font);
        builder1.setMessage(R.string.pick_ttf);
        builder1.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PosthogTracker.trackError("EditParametersActivity", "font", "addFont");
                if(Build.VERSION.SDK_INT>=30) {
                    DocumentPicker.openDocumentPicker(EditParametersActivityAwesome.this, 111, "font/ttf");
                }else{
                    DocumentPicker.openVideoPicker(EditParametersActivityAwesome.this, 111, "font/ttf");
                }
            }
        });

        builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder1.show();
    }

    /**
     * Writes the box color into the record and redraws the subtitle from it.
     */
    private void applyTextBox(int color) {
        RecordUtils.setBoxColor(record, color);
        refreshSubtitleStyle();
    }

    /**
     * Recomputes the size range from the laid-out subtitle view and the current frame size. It is
     * skipped while the view has no height yet, so calls made before layout change nothing.
     */
    private void refreshSeekRange() {
        if (subtitleText == null || subtitleText.getHeight() <= 0) {
            return;
        }
        FrameSize frame = getFrameSize();
        applySeekRange(SeekRangeUtils.measure(subtitleText, frame.getWidth(), frame.getHeight()));
    }

    private void applyTextColor(int color) {
        TextStyleUtils.setTextColor(record, color);
        refreshSubtitleStyle();
    }

    /**
     * Takes a size in frame units, which onProgressChanged builds from the bar position. It
     * resizes the subtitle through SeekRangeUtils, then reapplies the returned range so the bar's
     * max and progress follow the new size.
     */
    private void applySeekProgress(int progressValue) {
        if (subtitleText == null || subtitleText.getHeight() <= 0) {
            return;
        }
        FrameSize frame = getFrameSize();
        applySeekRange(SeekRangeUtils.resize(subtitleText, progressValue, frame.getWidth(), frame.getHeight()));
    }

    private void cycleAlignment() {
        // Cycles 0, 1, 2 and back to 0. Any other value is simply incremented. The icon update
        // reads the value back from the record and also pushes it to the view.
        int align = record.getTextAlignment();
        if (align == 2) {
            align = 0;
        } else {
            align++;
        }
        record.setTextAlignment(align);
        updateTextAlignmentIcon(record.getTextAlignment());
    }

    /**
     * Advances the record's box style one step per call. It updates the icon, redraws the
     * subtitle, and remeasures the seek range because the style can change the subtitle's measured
     * size.
     */
    private void toggleBoxState() {
        BoxStyle next = BoxStyle.fromRecord(record).next();
        RecordUtils.setBoxStyle(record, next);
        applyBoxIcon(next);
        refreshSubtitleStyle();
        refreshSeekRange();
        PosthogTracker.trackError("changeBoxState", "set box", next.name());
    }

    /**
     * In text scope, the record's FontStyle advances and the whole subtitle is restyled and
     * remeasured. In word scope, only wordEmphasis cycles 0 to 5 and wraps (5 leads to 0), and it
     * is applied to the current word with that word's existing color.
     */
    private void cycleEmphasis() {
        if (textScope) {
            FontStyle next = FontStyle.fromRecord(record).next();
            next.applyTo(record);
            updateEmphasisIcon(record.getTextEmphasis());
            refreshSubtitleStyle();
            refreshSeekRange();
            return;
        }

        int next = wordEmphasis;
        if (next == 5) {
            next = 0;
        } else {
            next++;
        }
        wordEmphasis = next;
        updateEmphasisIcon(next);
        subtitleText.applyCurrentWordStyle(subtitleText.getCurrentWordColor(), wordEmphasis);
        subtitleText.invalidate();
    }

    /**
     * The record's text style is read before the highlight preset is applied and passed back
     * through reapplyTextStyle afterwards. Each branch then redraws, remeasures and swaps the mode
     * icon 1 to 4. An id outside the four highlight buttons changes nothing.
     */
    private void applyHighlight(int id) {
        int currentTextStyle = record.getTextStyle();
        switch (id) {
            case R.id.btn_text_highlight_simple:
                record.applySimpleHighlight();
                TextStyleUtils.reapplyTextStyle(record, currentTextStyle);
                refreshSubtitleStyle();
                refreshSeekRange();
                updateHighlightIcons(1);
                return;
            case R.id.btn_text_highlight_insta:
                record.applyInstaHighlight();
                TextStyleUtils.reapplyTextStyle(record, currentTextStyle);
                refreshSubtitleStyle();
                refreshSeekRange();
                updateHighlightIcons(2);
                return;
            case R.id.btn_text_shadows:
                record.applyShadowsHighlight();
                TextStyleUtils.reapplyTextStyle(record, currentTextStyle);
                refreshSubtitleStyle();
                refreshSeekRange();
                updateHighlightIcons(3);
                return;
            case R.id.btn_text_gradient:
                record.applyGradientHighlight();
                TextStyleUtils.reapplyTextStyle(record, currentTextStyle);
                refreshSubtitleStyle();
                refreshSeekRange();
                updateHighlightIcons(4);
                return;
        }
    }

    /**
     * Clears the current word's style and resets the word emphasis icon to plain. The wordEmphasis
     * field is left as it was, so the next word emphasis click continues from the earlier index.
     */
    private void clearWordStyle() {
        updateEmphasisIcon(0);
        subtitleText.clearCurrentWordStyle();
        subtitleText.invalidate();
    }

    /**
     * Showing the picker reattaches the color listener and wheel selector only when adapter
     * position 0, the free picker entry, is selected. Hiding always detaches both and stops color
     * picking on the subtitle view. INVISIBLE rather than GONE keeps the recycler's layout space.
     */
    private void setColorPickerVisible(boolean visible) {
        if ( visible ) {
            if(colorAdapter.getSelectedPosition() == 0) {
                colorPicker.setColorListener(createColorListener());
                colorPicker.setSelectorDrawable(AppCompatResources.getDrawable(this, R.drawable.colorpickerview_wheel));
            }
        }else{
            colorPicker.setSelectorDrawable(null);
            colorPicker.setColorListener(null);
            colorPickingActive = false;
            subtitleText.setColorPicking(false);
        }
        colorsRecycler.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds the picker's palette from the extracted frame, fitted to the current preview layout
     * params and the int stored under colorKey. previewLayoutParams must already be set by
     * positionSubtitle.
     */
    private void applyPaletteDrawable() {
        int sizeChoosen = (int)this.extrasMap.get(MediaHelper.colorKey);
        Bitmap bitmap = MediaHelper.fitBitmapToParams(frameBitmap, previewLayoutParams, sizeChoosen);
        Drawable colorPickerPaletteDrawable = new BitmapDrawable(getResources(), bitmap);
        colorPicker.setPaletteDrawableHacked(colorPickerPaletteDrawable);
    }
    /**
     * Uses INVISIBLE, so hiding the font list keeps its layout space.
     */
    private void setFontListVisible(boolean visible) {
        fontsRecycler.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private ColorEnvelopeListener createColorListener() {
        // Ignores colors unless colorPickingActive is set, and marks each applied color as the
        // adapter's selected color. While the video size list is visible, the color goes into the
        // parameter map; otherwise it goes to the subtitle through the mode flags.
        return (color__, fromUser) -> {
            if (colorPickingActive) {
                colorAdapter.setSelectedColor(color__.getColor());
                if (videoSizesRecycler.getVisibility() == View.VISIBLE) {
                    applyColorToText(color__);
                } else {
                    applyTextColor(color__);
                }
            }
        };
    }

    /**
     * Uses the smaller axis scale, never below 0.1. For example, scales 0.4 and 0.5 give 0.4, and
     * 0.05 and 0.5 give 0.1.
     */
    private float getPreviewScale() {
        return Math.max(0.1f, Math.min(widthScale, heightScale));
    }

    /**
     * Frame units to seek bar units, never below 1. With scale 0.4, a value of 100 gives progress
     * 40 and a value of 0 gives 1.
     */
    private int valueToProgress(int value) {
        return Math.max(1, Math.round(value * getPreviewScale()));
    }

    /**
     * Inverse of valueToProgress, never below 0. With scale 0.4, progress 40 gives back 100.
     */
    private int progressToValue(int progress) {
        return Math.max(0, Math.round(progress / getPreviewScale()));
    }

    /**
     * Stores the picked color in the parameter map under colorKey and rebuilds the palette, which
     * happens only when a preset size above 0 is selected.
     */
    private void applyColorToText(@NonNull ColorEnvelope colorValue) {
        int selectedColor = colorValue.getColor();
        extrasMap.put(MediaHelper.colorKey, selectedColor);
        applyPaletteIfVideo();
    }

    /**
     * Routes a picked color by the mode flags. colorMode goes to the text color, boxMode to the
     * box color, and otherwise the color goes to the current word while keeping its current style.
     */
    private void applyTextColor(@NonNull ColorEnvelope c) {
        int selectedColor = c.getColor();
        if (colorMode) {
            applyTextColor(selectedColor);
        } else if (boxMode) {
            applyTextBox(selectedColor);
        } else {
            subtitleText.applyCurrentWordStyle(selectedColor,subtitleText.getCurrentWordStyle());
            subtitleText.invalidate();
        }
    }

    /**
     * Option 0 means the extracted frame's own size. Any other option n is read from the export
     * presets at index n - 1; each entry is a Pair whose first element is a Triple holding width
     * and height as Integers. For example, sizeKey 2 reads the preset at list index 1.
     */
    private FrameSize getFrameSize() {
        int sizeChoosen = (int)this.extrasMap.get(MediaHelper.sizeKey);
        FrameSize frame;
        if (sizeChoosen == 0) {
            frame = new FrameSize(frameBitmap.getWidth(), frameBitmap.getHeight());
        } else {
            ArrayList list = MediaHelper.getExportPresets(this);
            //List indexes are offset by +1
            sizeChoosen--;
            Triple value = (Triple) ((Pair) list.get(sizeChoosen)).first;
            frame = new FrameSize((Integer) value.getFirst(), (Integer) value.getSecond());
        }
        return frame;
    }

    /**
     * In text scope, ty is ignored and the icon comes from the record's FontStyle. In word scope,
     * indices 0 to 5 map to the plain, bold, italic, bold italic, underline and strikeout icons,
     * and any other index clears the word emphasis icon.
     */
    private void updateEmphasisIcon(int ty) {
        Drawable icon;
        if (textScope) {
            FontStyle style = FontStyle.fromRecord(record);
            icon = getResources().getDrawable(style.getIconResId());
        } else {
            switch (ty) {
                case 0:
                    icon = getResources().getDrawable(R.drawable.font);
                    break;
                case 1:
                    icon = getResources().getDrawable(R.drawable.emphasis_bold);
                    break;
                case 2:
                    icon = getResources().getDrawable(R.drawable.emphasis_italic);
                    break;
                case 3:
                    icon = getResources().getDrawable(R.drawable.emphasis_italic_bold);
                    break;
                case 4:
                    icon = getResources().getDrawable(R.drawable.emphasis_underline);
                    break;
                case 5:
                    icon = getResources().getDrawable(R.drawable.emphasis_strikeout);
                    break;
                default:
                    icon = null;
            }
        }

        if (textScope) {
            emphasisIcon.setImageDrawable(icon);
        } else {
            wordEmphasisIcon.setImageDrawable(icon);
        }
    }
    /**
     * Logs the failure stage and reason, then shows a centered toast through runOnUiThread, so it
     * can be called from any thread.
     */
    private void showFontError(String stage, String reason) {
        PosthogTracker.trackError("EditParametersActivity", stage, reason);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.add_font_failed, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 0 shows left, 2 right, and any other value center. The value is also pushed to the subtitle
     * view, which is redrawn.
     */
    private void updateTextAlignmentIcon(int align){
        Drawable icon;
        if(align == 0){
            icon = getResources().getDrawable(R.drawable.left_alignment);
        }else if(align == 2){
            icon = getResources().getDrawable(R.drawable.right_alignment);
        }else{
            icon = getResources().getDrawable(R.drawable.center_alignment);
        }
        alignIcon.setImageDrawable(icon);
        subtitleText.setMyTextAlignment(align);
        subtitleText.invalidate();
    }

    /**
     * Runs the full preview layout pass in positionSubtitle.
     */
    private void refreshLayout() {
        positionSubtitle();
    }

    /**
     * Syncs the alignment and emphasis icons with the record, then redraws the subtitle from it.
     */
    private void refreshSubtitleView() {
        updateTextAlignmentIcon(record.getTextAlignment());
        updateEmphasisIcon(record.getTextEmphasis());
        refreshSubtitleStyle();
    }

    /**
     * Copies the subtitle view's current values into the record, so that what the view holds
     * overwrites the record before it is returned. This includes its text size, matrix and allowed
     * width.
     */
    private void saveRecordState() {
        // get all fields from subtitleText
        record.setTextAlignment(subtitleText.getMyTextAlignment());
        record.setTextEmphasis(subtitleText.getMyTextEmphasis());
        record.setTextHighlight(subtitleText.getMyTextHighlight());
        record.setTextColor(subtitleText.getMyTextColor());
        record.setFont(subtitleText.getMyFont());
        record.setTextSize(subtitleText.getUpdatedTextSize());
        record.setTextBox(subtitleText.getMyTextBox());
        record.setTextBoxColor(subtitleText.getMyTextBoxColor());

        record.setMatrix(subtitleText.getMyMatrix());
        record.setAllowedWidth(subtitleText.getAllowedWidth());
    }

    /**
     * Packs the parameter map, the record and the apply-to-list flag into the result.
     * saveRecordState runs before the record is attached, so the result carries the view's latest
     * state.
     */
    private void saveResultExtras(boolean applyToList) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(MediaHelper.videoParametersKey, this.extrasMap);
        saveRecordState();
        returnIntent.putExtra(MediaHelper.videoTextKey, this.record);
        returnIntent.putExtra(MediaHelper.applyToListKey, applyToList);
        setResult(RESULT_OK, returnIntent);
    }

    /**
     * Rebuilds the palette only for preset sizes. Option 0 skips it.
     */
    private void applyPaletteIfVideo() {
        int sizeChoosen = (int)this.extrasMap.get(MediaHelper.sizeKey);
        if(sizeChoosen > 0){
            applyPaletteDrawable();
        }
    }

    /**
     * Position 0 is the free color picker entry: it enables picking, resets the selector and shows
     * the wheel. Any other position reads palette color position - 1 (for example, position 3
     * reads index 2) and applies it at once. With the size list visible, that color goes to the
     * parameter map; otherwise the mode flags route it to the text, the box or the current word.
     */
    @Override
    public void onSelected(View v, int position) {
        if (position == 0) {
            colorPickingActive = true;
            colorPicker.setColorListener(createColorListener());
            colorPicker.resetSelectorPosition();
            colorPicker.setSelectorDrawable(AppCompatResources.getDrawable(this, R.drawable.colorpickerview_wheel));
            subtitleText.setColorPicking(true);
        } else {
            colorPicker.setSelectorDrawable(null);
            colorPicker.setColorListener(null);
            colorPickingActive = false;
            Integer pickedColor = (Integer) MediaHelper.getPaletteColors().get(position - 1);
            subtitleText.setColorPicking(false);
            if (videoSizesRecycler.getVisibility() == View.VISIBLE) {
                extrasMap.put(MediaHelper.colorKey, pickedColor);
                applyPaletteIfVideo();
            } else {
                if (colorMode) {
                    applyTextColor(pickedColor);
                } else if (boxMode) {
                    applyTextBox(pickedColor);
                } else {
                    subtitleText.applyCurrentWordStyle(pickedColor, subtitleText.getCurrentWordStyle());
                    subtitleText.invalidate();
                }
            }
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns 0 or -1. It returns false if any
     * exception occurs, and true once the output is flushed and closed. The input stream is left
     * open for the caller to close.
     */
    public boolean copyStreamToFile(InputStream in, File outFile) {
        try {
            try (OutputStream out = new FileOutputStream(outFile)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }
    /**
     * Keeps the record and the view on the same font index, then remeasures the seek range for the
     * new font's size.
     */
    @Override
    public void onItemClick(View view, int position) {
        record.setFont(position);
        subtitleText.setMyFont(position);
        refreshSeekRange();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            PosthogTracker.trackError("EditParametersActivity", "font", "selected");
            Uri uri = data.getData();
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                File baseDir = getFilesDir();
                File myFontDir = new File(baseDir, "myfonts");
                if(!myFontDir.exists()){
                    myFontDir.mkdir();
                }
                // The new font file is named after the number of fonts already stored
                File[] files = myFontDir.listFiles();
                int existingFonts = files.length;
                File outFile = new File(myFontDir, String.valueOf(existingFonts));
                // Copy input stream to output file
                copyStreamToFile(is, outFile);
                fontAdapter.refreshItems();
                fontAdapter.notifyDataSetChanged();
                fontsRecycler.smoothScrollToPosition(0);
            } catch (Exception e) {
                showFontError("createFileFromStream", "Exception");
            }
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.save_options, null);
        dialogBuilder.setView(dialogView);

        final Dialog alertDialog = dialogBuilder.create();

        Button applyToListButton = (Button) dialogView.findViewById(R.id.button_apply_list);
        Button applyToOneButton = (Button) dialogView.findViewById(R.id.button_apply_one);
        Button discardChangesButton = (Button) dialogView.findViewById(R.id.button_dicard_changes);

        applyToListButton.setOnClickListener((view)->{
                saveResultExtras(true);
                finish();
        });

        applyToOneButton.setOnClickListener((view)->{
            saveResultExtras(false);
            finish();
        });

        discardChangesButton.setOnClickListener((view)->{
                setResult(RESULT_CANCELED);
                finish();
        });
        alertDialog.show();

    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.save_btnf :
                setColorPickerVisible(false);
                setFontListVisible(false);
                onBackPressed();
                break;
            case R.id.apply_btnf:
                setColorPickerVisible(false);
                setFontListVisible(false);
                subtitleText.finishEditing();
                frameParametersPanel.setVisibility(View.VISIBLE);
                videoSizesRecycler.setVisibility(View.INVISIBLE);
                textParametersPanel.setVisibility(View.INVISIBLE);
                wordParametersPanel.setVisibility(View.INVISIBLE);
                highlightParametersPanel.setVisibility(View.INVISIBLE);
                if(bannerFlipper.getDisplayedChild()!=0){
                    bannerFlipper.setDisplayedChild(0);
                }
                return;
            case R.id.btn_text_box:
                colorMode = false;
                boxMode = true;
                setColorPickerVisible(true);
                setFontListVisible(false);
                toggleBoxState();
                break;
            case R.id.btn_box_alignment:
                toggleAlignment();
                break;
            case R.id.btn_text_parameters:
                textParametersPanel.setVisibility(View.VISIBLE);
                wordParametersPanel.setVisibility(View.INVISIBLE);
                frameParametersPanel.setVisibility(View.INVISIBLE);
                highlightParametersPanel.setVisibility(View.INVISIBLE);
                break;

            case R.id.btn_video_parameters:
                videoSizesRecycler.setVisibility(View.VISIBLE);
                frameParametersPanel.setVisibility(View.INVISIBLE);
                highlightParametersPanel.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_text_color:
                colorMode = true;
                boxMode = false;
                setColorPickerVisible(true);
                setFontListVisible(false);
                break;
            case R.id.btn_word_color:
                colorMode = false;
                boxMode = false;
                setColorPickerVisible(true);
                setFontListVisible(false);
                break;
            case R.id.btn_text_font:
                setColorPickerVisible(false);
                setFontListVisible(true);
                break;
            case R.id.btn_text_highlight:
                setColorPickerVisible(false);
                setFontListVisible(false);
                textParametersPanel.setVisibility(View.INVISIBLE);
                wordParametersPanel.setVisibility(View.INVISIBLE);
                frameParametersPanel.setVisibility(View.INVISIBLE);
                highlightParametersPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_text_gradient:
            case R.id.btn_text_highlight_insta:
            case R.id.btn_text_highlight_simple:
            case R.id.btn_text_shadows:
                applyHighlight(id);
                break;
            case R.id.btn_text_alignment:
                setColorPickerVisible(false);
                setFontListVisible(false);
                cycleAlignment();
                break;
            case R.id.btn_text_emphasis:
                textScope = true;
                setColorPickerVisible(false);
                setFontListVisible(false);
                cycleEmphasis();
                break;
            case R.id.btn_word_emphasis:
                textScope = false;
                setColorPickerVisible(false);
                setFontListVisible(false);
                cycleEmphasis();
                break;
            case R.id.btn_word_clear_style:
                clearWordStyle();
                break;
        }
        // every click other than apply shows the editing banner
        if(bannerFlipper.getDisplayedChild()!=1){
            bannerFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || seekBar != brushSizeSeekBar) {
            return;
        }
        FrameSize frame = getFrameSize();
        applySeekProgress(SeekRangeUtils.minValue(frame.getWidth(), frame.getHeight()) + progressToValue(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar != brushSizeSeekBar) {
            return;
        }
        float displacement = (float)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(seekBarLayout,"translationX", seekBarOriginX, seekBarOriginX + displacement));
        set.setDuration(PROGRESS_STEP);
        set.start();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar != brushSizeSeekBar) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(seekBarLayout,"translationX",  seekBarLayout.getTranslationX(), seekBarOriginX));
        set.setDuration(PROGRESS_STEP);
        set.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_parameters_edit_awesome);
        Bundle extras = getIntent().getExtras();
        long videoPosition =extras.getLong(MediaHelper.videoPositionKey, 0);
        this.record = extras.getParcelable(MediaHelper.videoTextKey);
        Uri videoUri = extras.getParcelable(MediaHelper.videoUriKey);
        this.extrasMap = (HashMap)extras.getSerializable(MediaHelper.videoParametersKey);

        kotlin.Pair frame = VideoFrameExtractor.Companion.extractFrame(this, videoUri, videoPosition);
        if(frame==null || frame.getFirst() == null){
            PosthogTracker.trackError("EditParametersActivity", "extractMiddleFrameToBitmap", "Failed");
            finish();
            return;
        }

        this.frameBitmap = (Bitmap) frame.getFirst();
        getFrameSize();
        RecordUtils.initBoxState(record);
        boxAlignmentIcon = (ImageView)findViewById(R.id.image_box_alignment);

        subtitleText = (AwesomeTextView) findViewById(R.id.gesturesTextViewMy);
        subtitleText.setUseBitmapSpaceLayout(true);
        subtitleText.setRecord(record, null, true);
        applyPreviewSize(getFrameSize());
        // Starts in mode 3 with the matching icon, which is where toggleAlignment's 3, 2, 1 cycle
        // begins.
        subtitleText.setEditing(3);
        updateBoxAlignmentIcon(3);

        textEditContainer = (RelativeLayout) findViewById(R.id.relativeLayoutTextEditf);
        textEditContainer.bringToFront();
        colorsRecycler = (RecyclerView) findViewById(R.id.rv_brush_colorsf);
        // Reverse layout, so the first color entry sits at the end where the list starts. The font
        // list below uses the same setting.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        colorsRecycler.setLayoutManager(layoutManager);
        colorAdapter = new ColorsAdapter(this);
        colorAdapter.setListener(this);
        colorsRecycler.setAdapter(colorAdapter);

        videoSizesRecycler = (RecyclerView) findViewById(R.id.recycleViewVideoSizes);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        videoSizesRecycler.setLayoutManager(layoutManager2);
        // The size adapter gets the frame's own dimensions for option 0 and the currently selected
        // size index.
        videoSizeAdapter = new VideoSizeAdapter(this, frameBitmap.getWidth(), frameBitmap.getHeight(), (int)extrasMap.get(MediaHelper.sizeKey));
        videoSizeAdapter.setListener(this);
        videoSizesRecycler.setAdapter(videoSizeAdapter);

        fontsRecycler = (RecyclerView) findViewById(R.id.rv_fontsf);
        LinearLayoutManager fontsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        fontsRecycler.setLayoutManager(fontsLayoutManager);
        fontAdapter = new FontPickerAdapter(this);
        fontAdapter.setListener(this);
        fontsRecycler.setAdapter(fontAdapter);

        frameParametersPanel = (LinearLayout)findViewById(R.id.frame_parameters);
        textParametersPanel = (LinearLayout)findViewById(R.id.text_parameters);
        wordParametersPanel = (LinearLayout)findViewById(R.id.word_parameters);
        highlightParametersPanel = (LinearLayout)findViewById(R.id.highlight_parameters);
        frameParametersPanel.setVisibility(View.VISIBLE);
        textParametersPanel.setVisibility(View.INVISIBLE);
        wordParametersPanel.setVisibility(View.INVISIBLE);
        highlightParametersPanel.setVisibility(View.INVISIBLE);
        videoSizesRecycler.setVisibility(View.INVISIBLE);

        textParamsButton = (LinearLayout) findViewById(R.id.btn_text_parameters);
        videoParamsButton = (LinearLayout) findViewById(R.id.btn_video_parameters);
        boxAlignmentButton = (LinearLayout) findViewById(R.id.btn_box_alignment);

        textParamsButton.setOnClickListener(this);
        videoParamsButton.setOnClickListener(this);
        boxAlignmentButton.setOnClickListener(this);

        colorPicker = findViewById(R.id.colorPickerViewf);
        colorPicker.setOnTouchListener(colorTouchListener);

        bannerFlipper = (ViewFlipper) findViewById(R.id.banner_flipperf);
        bannerFlipper.setInAnimation(this, R.anim.in_bottom_to_top);
        bannerFlipper.setOutAnimation(this, R.anim.out_bottom_to_top);

        saveButton = (TextView) findViewById(R.id.save_btnf);
        applyButton = (TextView) findViewById(R.id.apply_btnf);
        saveButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        previewFrame = (FrameLayout)findViewById(R.id.framef);

        seekBarLayout = (LinearLayout)findViewById(R.id.iui_seekbar_layoutf);
        brushSizeSeekBar = (SeekBar)findViewById(R.id.iui_brush_seekbarf);
        brushSizeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.iui_seekbar_bg_empty));

        brushSizeSeekBar.setThumb(getResources().getDrawable(R.drawable.iui_seekbar_thumb));
        brushSizeSeekBar.setPadding(64, 0, 64, 0);

        brushSizeSeekBar.setOnSeekBarChangeListener(this);

        // Posted so the resting translation is read after the layout has run.
        seekBarLayout.post(() -> {
            seekBarOriginX = seekBarLayout.getTranslationX();
        });

        textColorButton = (LinearLayout) findViewById(R.id.btn_text_color);
        wordColorButton = (LinearLayout) findViewById(R.id.btn_word_color);
        textFontButton = (LinearLayout) findViewById(R.id.btn_text_font);
        textHighlightButton = (LinearLayout) findViewById(R.id.btn_text_highlight);
        textAlignmentButton = (LinearLayout) findViewById(R.id.btn_text_alignment);
        textEmphasisButton = (LinearLayout) findViewById(R.id.btn_text_emphasis);
        textBoxButton = (LinearLayout) findViewById(R.id.btn_text_box);
        wordEmphasisButton = (LinearLayout) findViewById(R.id.btn_word_emphasis);
        wordClearStyleButton = (LinearLayout) findViewById(R.id.btn_word_clear_style);

        textColorButton.setOnClickListener(this);
        wordColorButton.setOnClickListener(this);
        textFontButton.setOnClickListener(this);
        textHighlightButton.setOnClickListener(this);
        textAlignmentButton.setOnClickListener(this);
        textEmphasisButton.setOnClickListener(this);
        textBoxButton.setOnClickListener(this);
        wordEmphasisButton.setOnClickListener(this);
        wordClearStyleButton.setOnClickListener(this);

        findViewById(R.id.btn_text_highlight_simple).setOnClickListener(this);
        findViewById(R.id.btn_text_highlight_insta).setOnClickListener(this);
        findViewById(R.id.btn_text_shadows).setOnClickListener(this);
        findViewById(R.id.btn_text_gradient).setOnClickListener(this);

        highlightIcon = (ImageView)findViewById(R.id.image_text_highlight);
        alignIcon = (ImageView)findViewById(R.id.image_text_align);
        emphasisIcon = (ImageView)findViewById(R.id.image_text_emphasis);
        boxIcon = (ImageView)findViewById(R.id.image_text_box);
        wordEmphasisIcon = (ImageView)findViewById(R.id.image_word_emphasis);
        applyBoxIcon(BoxStyle.fromRecord(record));

        // The picker starts inactive, with no selector and no listener, until a color entry or a
        // touch enables it.
        colorPicker.setSelectorDrawable(null);
        colorPicker.setColorListener(null);
        colorPickingActive = false;
    }


    @Override
    public void onNewFontClick(View v) {
        showAddFontDialog_();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            refreshLayout();
        }
    }

    @Override
    public void onSizeClick(View view, int position) {
        FrameSize oldFrame = getFrameSize();
        extrasMap.put(MediaHelper.sizeKey, position);
        FrameSize newFrame = getFrameSize();
        RecordScaler.rescale(record, oldFrame, newFrame);
        refreshLayout();
        setColorPickerVisible(position > 0);
        if (position == 0) {
            if (bannerFlipper.getDisplayedChild() != 0) {
                bannerFlipper.setDisplayedChild(0);
            }
        } else if (bannerFlipper.getDisplayedChild() != 1) {
            bannerFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Order matters: the view gets the frame size first, layoutPreview then sets the scales and
     * previewLayoutParams, applyPaletteDrawable needs those params, and refreshSeekRange comes
     * last so the bar uses the new scales.
     */
    private void positionSubtitle() {
        FrameSize frame = getFrameSize();
        applyPreviewSize(frame);
        ViewGroup.LayoutParams layoutParams = layoutPreview(frame);
        previewLayoutParams = layoutParams;
        applyPaletteDrawable();
        refreshSubtitleView();
        refreshSeekRange();
    }

    /**
     * Fits the frame inside previewFrame while keeping its aspect ratio, by resizing the color
     * picker's own layout params object. For example, a 1000x1600 preview with a 1080x1920 frame
     * gives ratios 0.926 and 0.833, so it is height-limited: 900x1600, and both scales become
     * about 0.833.
     */
    private ViewGroup.LayoutParams layoutPreview(FrameSize params) {
        ViewGroup.LayoutParams newParams = colorPicker.getLayoutParams();
        int width = previewFrame.getWidth();
        int height = previewFrame.getHeight();
        float widthRatio = width / (float) params.getWidth();
        float heightRatio = height / (float) params.getHeight();
        float aspectClip = params.getWidth() / (float) params.getHeight();

        if (widthRatio > heightRatio) {
            newParams.width = (int) (height * aspectClip);
            newParams.height = height;
        } else {
            newParams.width = width;
            newParams.height = (int) (width / aspectClip);
        }

        colorPicker.setLayoutParams(newParams);
        widthScale = newParams.width / (float) params.getWidth();
        heightScale = newParams.height / (float) params.getHeight();
        return newParams;
    }

    /**
     * Pushes the whole record to the subtitle view. It does nothing before the view has been
     * looked up in onCreate.
     */
    private void refreshSubtitleStyle() {
        if (subtitleText == null) {
            return;
        }
        subtitleText.updateRecord(record, null, true);
    }

}
