/*
 * Lets the user restyle one caption record over a still frame taken from the video: text size,
 * color, font, alignment, highlight effect and vertical position, plus the export frame size and
 * background color kept in a parameters map. onCreate reads the frame position, record, video URI
 * and map from the intent extras, extracts the frame and wires the views. The preview is first
 * sized when the window gains focus, where refreshLayout fits the palette to the chosen frame size
 * and sets widthScale and heightScale, which every conversion between record values and preview
 * pixels depends on. Edits change the record and extrasMap in place and redraw through
 * refreshSubtitleView. Saving returns both as result extras with RESULT_OK.
 */
package org.evvora.autocaptions;

import adapters.ColorsAdapter;
import adapters.FontPickerAdapter;
import adapters.VideoSizeAdapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import kotlin.Triple;

import org.evvora.autocaptions.utils.CaptionsTextSize;
import org.evvora.autocaptions.utils.DocumentPicker;
import org.evvora.autocaptions.utils.EditTracker;
import org.evvora.autocaptions.utils.PosthogTracker;
import org.evvora.autocaptions.utils.FrameSize;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.Record;
import org.evvora.autocaptions.utils.RecordHelper;
import org.evvora.autocaptions.utils.StyleFactory;
import org.evvora.autocaptions.utils.SubtitleLayoutUtils;
import org.evvora.autocaptions.utils.VideoFrameExtractor;

/**
 * The activity is itself the listener for subtitle dragging, the seek bar, button clicks, color
 * swatches, size presets and fonts, so every adapter and view reports back to this one instance
 * and its shared fields.
 */
public class EditParametersActivity extends AppCompatActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener,
        ColorsAdapter.OnColorSelectedListener,
        View.OnClickListener,
        VideoSizeAdapter.OnSizeClickListener, FontPickerAdapter.FontPickerListener {
    /**
     * Read from seekBarLayout in onCreate, and used as the start and end value of the translationX
     * slide played while the seek bar is dragged.
     */
    private float seekBarOriginX;
    private LinearLayout seekBarLayout;

    private ImageView alignmentIcon;
    private static final Set pendingEdits = Collections.synchronizedSet(new HashSet<>());

    /**
     * Rebuilt from the captions frame size in onCreate and in refreshLayout; the seek bar covers
     * the range from minTextSize to maxTextSize.
     */
    private CaptionsTextSize textSizeHelper;

    private int maxTextSize;
    private int minTextSize;

    /**
     * The extracted frame; its size is the captions frame size when size index 0 is chosen, and
     * its width caps the text width in getMaxTextWidth.
     */
    private Bitmap frameBitmap;

    private LinearLayout colorButton;
    private LinearLayout fontButton;
    private LinearLayout alignmentButton;
    private LinearLayout highlightButton;
    private ImageView highlightIcon;
    private ImageView splitIcon;

    private void updateSplitIcon() {
        Drawable btnDrawable = getDrawable(2131231041);

        splitIcon.setImageDrawable(btnDrawable);
    }

    /**
     * Request code 111 is what onActivityResult matches to copy the picked file into the fonts
     * folder. From API R on the document picker is used, and below it the other picker helper,
     * both asking for "font/ttf".
     */
    private void showAddFontDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_font);
        builder.setMessage(R.string.pick_ttf);

        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PosthogTracker.trackError("EditParametersActivity", "font", "addFont");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    DocumentPicker.openDocumentPicker(EditParametersActivity.this, 111, "font/ttf");
                } else {
                    DocumentPicker.openVideoPicker(EditParametersActivity.this, 111, "font/ttf");
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Tries the background highlight first, scaled by getFontScale; only when that returns false
     * is the plain text highlight applied. The stroke style from the record is set last either
     * way.
     */
    private void updateSubtitleStyle() {
        CharSequence text = subtitleText.getText();
        SubtitleStrokeTextView stoke = subtitleText;
        if (!SubtitleLayoutUtils.applyHighlightBackground(this, stoke, record, text, null, RecordHelper.fromRecord(record), getFontScale())) {
            MediaHelper.applyTextHighlight(subtitleText, record);
        }
        subtitleText.setSubtitleStrokeStyle(StyleFactory.fromRecord(record));
    }

    /**
     * Cycles the alignment 0, 1, 2 and back to 0: 1 becomes 2, and 2 wraps to 0.
     */
    private void cycleAlignment() {
        int currentAlignment = record.getAlignment();

        if (currentAlignment == 2) {
            currentAlignment = 0;
        } else {
            currentAlignment += 1;
        }

        record.setAlignment(currentAlignment);
        updateAlignmentIcon(record.getAlignment());
    }

    /**
     * Maps each highlight button to its record preset and to icon mode 1 to 4 for
     * updateHighlightIcons. An unknown id changes nothing in the record, but the subtitle is still
     * restyled.
     */
    private void applyHighlightStyle(int effectId) {
        switch (effectId) {
            case R.id.btn_text_highlight_simple:
                record.applySimpleHighlight();
                updateHighlightIcons(1);
                break;

            case R.id.btn_text_highlight_insta:
                record.applyInstaHighlight();
                updateHighlightIcons(2);
                break;

            case R.id.btn_text_shadows:
                record.applyShadows();
                updateHighlightIcons(3);
                break;

            case R.id.btn_text_gradient:
                record.applyGradient();
                updateHighlightIcons(4);
                break;

            default:
                break;
        }

        updateSubtitleStyle();
    }

    /**
     * On a press it shows the wheel selector and sets colorPickingActive, which lets the color
     * listener apply picks and makes the subtitle onTouch pass events through. Release hides the
     * selector and clears both flags. pickerTouched starts as true, so the first press does
     * nothing here until a release has reset it. The event is always handed on to the view's own
     * onTouchEvent so the picker keeps tracking the finger.
     */
    public class ColorPickerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                int action = ev.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (!pickerTouched) {
                            getColorPicker(EditParametersActivity.this).setSelectorDrawable(AppCompatResources.getDrawable(v.getContext(), R.drawable.colorpickerview_wheel));

                            pickerTouched = true;
                            colorPickingActive = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        pickerTouched = false;
                        getColorPicker(EditParametersActivity.this).setSelectorDrawable(null);
                        colorPickingActive = false;
                        break;
                }
            } catch (IllegalArgumentException e) {
                // Do nothing
            }

            return v.onTouchEvent(ev);
        }
    }

    /**
     * The caption being edited, parceled in from the intent and returned unchanged in type by
     * saveResultExtras.
     */
    private Record record;

    private RelativeLayout subtitleContainer;
    private RelativeLayout textEditContainer;

    /**
     * Shows the frame as its palette and serves as the preview area; its top and bottom bound
     * subtitle dragging, and its height bounds the text size.
     */
    private ColorPickerViewMy colorPicker;
    /**
     * Holds the params returned by resizePreview; positionSubtitle uses its height as the visible
     * frame height.
     */
    ViewGroup.LayoutParams previewLayoutParams;

    private FrameLayout previewFrame;

    /**
     * Child 0 is shown after the apply button or when the original size is chosen, and child 1
     * after the other actions.
     */
    private ViewFlipper bannerFlipper;
    private TextView saveButton;
    private TextView applyButton;

    private LinearLayout textParametersPanel;
    private LinearLayout frameParametersPanel;
    private LinearLayout highlightParametersPanel;

    private LinearLayout textParamsButton;
    private LinearLayout videoParamsButton;
    private LinearLayout splitParamsButton;

    private SeekBar brushSizeSeekBar;
    private SubtitleStrokeTextView subtitleText;

    ColorsAdapter colorAdapter;
    private RecyclerView colorsRecycler;
    VideoSizeAdapter videoSizeAdapter;
    private RecyclerView videoSizesRecycler;

    FontPickerAdapter fontAdapter;
    private RecyclerView fontsRecycler;
    /**
     * -1 means no drag is in progress; it is set on press and cleared on release or cancel.
     */
    private int activePointerId = -1;

    private float touchStartY;
    /**
     * Map from the intent: sizeKey holds an Integer, where 0 means the frame's own size and n
     * means export preset n - 1, and colorKey holds the background color int.
     */
    private HashMap extrasMap;

    private ColorPickerTouchListener colorTouchListener = new ColorPickerTouchListener();

    /**
     * Static bridges that let the anonymous listeners below reach private members of this
     * activity.
     */
    static ColorPickerViewMy getColorPicker(EditParametersActivity activity) {
        return activity.colorPicker;
    }

    static RecyclerView getVideoSizesRecycler(EditParametersActivity activity) {
        return activity.videoSizesRecycler;
    }

    static void saveResult(EditParametersActivity activity) {
        activity.saveResultExtras();
    }

    static void applyColorFromPicker(EditParametersActivity activity, ColorEnvelope colorItem) {
        activity.applyBackgroundColor(colorItem);
    }

    static void applyColorChange(EditParametersActivity activity, ColorEnvelope colorItem) {
        activity.applyTextColor(colorItem);
    }

    /**
     * Gates createColorListener and makes the subtitle onTouch hand events to the view instead of
     * dragging.
     */
    boolean colorPickingActive = false;
    /**
     * Which highlight icon is currently marked, 1 to 4, or -1 when none has been picked yet.
     */
    int highlightMode = -1;
    boolean pickerTouched = true;

    /**
     * Preview pixels per captions frame pixel, set in resizePreview; they stay 1.0 until the first
     * layout pass.
     */
    private float widthScale = 1.0F;
    private float heightScale = 1.0F;

    /**
     * When shown, the listener and the wheel selector are attached only if the adapter has entry
     * 0, the custom picker, selected. Palette swatches then act through onSelected alone. Hiding
     * detaches the listener and clears colorPickingActive so stray picker callbacks are ignored.
     */
    private void setColorPickerVisible(boolean visible) {
        if (visible) {
            if (colorAdapter.getSelectedIndex() == 0) {
                colorPicker.setColorListener(createColorListener());
                colorPicker.setSelectorDrawable(AppCompatResources.getDrawable(this, R.drawable.colorpickerview_wheel));
            }
        } else {
            colorPicker.setSelectorDrawable(null);
            colorPicker.setColorListener(null);
            colorPickingActive = false;
        }

        colorsRecycler.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Needs colorKey to hold an Integer, because the cast unboxes it to int. The frame is fitted
     * into the current preview params over that color and set as the picker's palette.
     */
    private void updatePaletteDrawable() {
        int color = (Integer) extrasMap.get(MediaHelper.colorKey);
        Bitmap back = MediaHelper.fitBitmapToParams(frameBitmap, previewLayoutParams, color);

        BitmapDrawable colorDrawable = new BitmapDrawable(getResources(), back);
        colorPicker.setPaletteDrawableHacked(colorDrawable);
    }

    private void setFontListVisible(boolean visible) {
        fontsRecycler.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Uses only the vertical scale and truncates: with heightScale 0.5 a margin of 101 gives 50.
     * previewToValue is the inverse, 50 / 0.5 = 100, so one pixel can be lost in a round trip.
     */
    private int scaleToPreview(int value) {
        return (int) (value * heightScale);
    }

    /**
     * Ignored unless colorPickingActive. The adapter's custom swatch is updated first. The target
     * is chosen by which panel is open: if the size list is visible the pick becomes the
     * background color, otherwise the text color.
     */
    private ColorEnvelopeListener createColorListener() {
        return new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope colorItem, boolean fromUser) {
                if (colorPickingActive) {
                    colorAdapter.updateSelectedImage(colorItem.getColor());

                    if (getVideoSizesRecycler(EditParametersActivity.this).getVisibility() == View.VISIBLE) {
                        applyColorFromPicker(EditParametersActivity.this, colorItem);

                        return;
                    }

                    applyColorChange(EditParametersActivity.this, colorItem);
                }
            }
        };
    }

    /**
     * The smaller of the two scales, floored at 0.1 so progressToValue never divides by zero
     * before the first layout.
     */
    private float getPreviewScale() {
        return Math.max(0.1F, Math.min(widthScale, heightScale));
    }

    /**
     * With scale 0.5, a size range of 60 gives progress 30; the floor of 1 keeps the seek bar max
     * above 0. progressToValue reverses it: 30 / 0.5 = 60.
     */
    private int valueToProgress(int value) {
        return Math.max(1, Math.round(value * getPreviewScale()));
    }

    private int progressToValue(int progress) {
        return Math.max(0, Math.round(progress / getPreviewScale()));
    }

    private int previewToValue(int value) {
        return (int) (value / heightScale);
    }

    /**
     * Index 0 gives the bitmap's own size; index n reads preset n - 1, whose first element is a
     * Triple of width and height. For example, index 2 reads the preset at list position 1.
     */
    private FrameSize getCaptionsFrameSize() {
        int sizeIndex = (int) extrasMap.get(MediaHelper.sizeKey);

        if (sizeIndex == 0) {
            return new FrameSize(frameBitmap.getWidth(), frameBitmap.getHeight());
        }

        ArrayList availableSizes = MediaHelper.getExportPresets(EditParametersActivity.this);
        Triple sizeToUse = (Triple) ((Pair) availableSizes.get(sizeIndex - 1)).first;

        return new FrameSize((Integer) sizeToUse.getFirst(), (Integer) sizeToUse.getSecond());
    }

    /**
     * Reports the failure, then posts a centered short toast to the UI thread, so it can be called
     * from any thread.
     */
    private void showFontError(String tag, String error) {
        PosthogTracker.trackError("EditParametersActivity", tag, error);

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
     * Measures the text with the padded maximum width as an AT_MOST limit and an unbounded height.
     * The result is in captions frame pixels and never below 1; getScaledTextHeight turns it into
     * preview pixels because the container is drawn scaled.
     */
    private int measureSubtitleHeight() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(1, getTextWidth(getMaxTextWidth())), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        subtitleText.measure(widthSpec, heightSpec);

        return Math.max(1, subtitleText.getMeasuredHeight());
    }

    private int getScaledTextHeight() {
        return Math.max(1, Math.round(measureSubtitleHeight() * getPreviewScale()));
    }

    /**
     * The text is wrapped by EditTracker for the maximum width and sized in raw pixels of the
     * captions frame, and the container's scale then shrinks it into the preview. positionSubtitle
     * must run last because it measures the final text and style.
     */
    private void refreshSubtitleView() {
        subtitleContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        int maxTextWidth = getMaxTextWidth();

        subtitleText.setMaxWidth(getTextWidth(maxTextWidth));
        subtitleText.setText(EditTracker.formatText(this, record, maxTextWidth, record.getTextSize()));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, record.getTextSize());
        MediaHelper.applyFontToView(this, subtitleText, record.getFont());

        updateSubtitleStyle();
        updateAlignmentIcon(record.getAlignment());

        subtitleContainer.setScaleX(getPreviewScale());
        subtitleContainer.setScaleY(getPreviewScale());

        positionSubtitle();
    }

    /**
     * Only sets the result; callers call finish themselves.
     */
    private void saveResultExtras() {
        Intent intent = new Intent();
        intent.putExtra(MediaHelper.videoParametersKey, extrasMap);
        intent.putExtra(MediaHelper.videoTextKey, record);
        setResult(RESULT_OK, intent);
    }

    /**
     * Ratio of the maximum text width to the screen width, floored at 0.1: a 540 pixel text width
     * on a 1080 pixel screen gives 0.5.
     */
    private float getFontScale() {
        int scaleSource = Math.max(1, MediaHelper.getScreenWidth(this));

        return Math.max(0.1F, (float) Math.max(1, getMaxTextWidth()) / (float) scaleSource);
    }

    /**
     * When the record uses padding, the padding scaled by getFontScale is added on both sides.
     */
    private int getTextWidth(int baseWidth) {
        if (!SubtitleLayoutUtils.hasPadding(record)) {
            return Math.max(1, baseWidth);
        }

        return Math.max(1, baseWidth + (SubtitleLayoutUtils.getPadding(this, getFontScale()) * 2));
    }

    /**
     * A positive record width is rounded and capped at the frame width: with a 1920 pixel frame,
     * 800.4 gives 800 and 3000 gives 1920, while 0 or less means the full 1920.
     */
    private int getMaxTextWidth() {
        int frameWidth = Math.max(1, frameBitmap.getWidth());
        int maxWidth = record.getMaxWidth() > 0.0F
                ? Math.min(frameWidth, Math.max(1, Math.round(record.getMaxWidth())))
                : frameWidth;

        return Math.max(1, maxWidth);
    }

    /**
     * Redraws the palette only when an export preset is chosen, that is when the size index is
     * above 0.
     */
    private void applyPaletteIfVideo() {
        if (((Integer) extrasMap.get(MediaHelper.sizeKey)).intValue() > 0) {
            updatePaletteDrawable();
        }
    }

    /**
     * Fits the captions frame inside previewFrame, keeping its aspect ratio. For a 1000x2000
     * preview and a 1080x1920 frame, the horizontal ratio 0.926 is not above the vertical 1.042,
     * so width is 1000 and height is 1000 / 0.5625 = 1777, giving widthScale 0.926 and heightScale
     * 0.9255. previewFrame must already be laid out, since its size is read here.
     */
    private ViewGroup.LayoutParams resizePreview(FrameSize size) {
        ViewGroup.LayoutParams paletteLayout = colorPicker.getLayoutParams();
        int frameWidth = previewFrame.getWidth();
        int frameHeight = previewFrame.getHeight();
        float horizontalRatio = (float) frameWidth / (float) size.getWidth();
        float verticalRatio = (float) frameHeight / (float) size.getHeight();
        float frameRatio = (float) size.getWidth() / (float) size.getHeight();

        if (horizontalRatio > verticalRatio) {
            paletteLayout.width = (int) ((float) frameHeight * frameRatio);
            paletteLayout.height = frameHeight;
        } else {
            paletteLayout.width = frameWidth;
            paletteLayout.height = (int) ((float) frameWidth / frameRatio);
        }

        colorPicker.setLayoutParams(paletteLayout);
        widthScale = (float) paletteLayout.width / (float) size.getWidth();
        heightScale = (float) paletteLayout.height / (float) size.getHeight();

        return paletteLayout;
    }

    /**
     * Stores the picked color as the background in extrasMap, then redraws the palette when a
     * preset size is active.
     */
    private void applyBackgroundColor(ColorEnvelope colorItem) {
        int color = colorItem.getColor();
        extrasMap.put(MediaHelper.colorKey, color);
        applyPaletteIfVideo();
    }

    /**
     * Places the container so the text centre lies bottomMargin (in frame pixels) above the
     * palette's bottom edge, treating the palette as vertically centred in previewFrame, then
     * writes back the margin it actually used. With a 1200 frame, 1000 palette, heightScale 0.5,
     * margin 200 and text height 80: topSpace 100, bottomSpace 1100, topMargin 1100 - 100 - 40 =
     * 960, and the margin stays 200. Text that would pass the bottom is pinned there with a margin
     * of half its height.
     */
    private void positionSubtitle() {
        int topSpace = (previewFrame.getHeight() - previewLayoutParams.height) / 2;
        int bottomSpace = (previewFrame.getHeight() - previewLayoutParams.height) / 2 + previewLayoutParams.height;
        int bottomOffset = scaleToPreview(record.getBottomMargin());
        int textHeight = getScaledTextHeight();
        int topMargin = bottomSpace - bottomOffset - textHeight / 2;

        if (topMargin + textHeight > bottomSpace) {
            subtitleContainer.setY(bottomSpace - textHeight);
            record.setBottomMargin(previewToValue(textHeight / 2));
            return;
        }

        // Text above the top edge is pinned there, and the margin is measured from the full height
        // of the captions frame.
        if (topMargin < topSpace) {
            subtitleContainer.setY(topSpace);
            record.setBottomMargin(getCaptionsFrameSize().getHeight() - previewToValue(textHeight / 2));
            return;
        }

        subtitleContainer.setY(topMargin);
        record.setBottomMargin(previewToValue(bottomSpace - (int) (topMargin + textHeight / 2.0F)));
    }

    /**
     * The text view takes the record's alignment, while the icon follows the argument: 0 left, 2
     * right, anything else center. Both callers pass the record's value.
     */
    private void updateAlignmentIcon(int alignment) {
        MediaHelper.applyAlignment(subtitleText, record.getAlignment());
        Drawable alignIcon;

        if (alignment == 0) {
            alignIcon = getResources().getDrawable(R.drawable.left_alignment);
        } else if (alignment == 2) {
            alignIcon = getResources().getDrawable(R.drawable.right_alignment);
        } else {
            alignIcon = getResources().getDrawable(R.drawable.center_alignment);
        }

        alignmentIcon.setImageDrawable(alignIcon);
    }

    private void applyTextColor(ColorEnvelope colorItem) {
        int color = colorItem.getColor();
        record.setTextColor(color);
        updateSubtitleStyle();
    }

    private void refreshCaptionsSize() {
        refreshLayout();
    }

    /**
     * The order matters: the text size limits come from the new frame size, resizePreview then
     * sets the scales, and only then are the palette and seek bar computed from them. Max is set
     * before progress so progress is not clipped by the old max. With limits 20 to 120 and scale
     * 0.5, max is 50 and a size of 60 gives progress 20. Setting progress here is not from the
     * user, so onProgressChanged leaves the record alone.
     */
    private void refreshLayout() {
        FrameSize captionsSize = getCaptionsFrameSize();
        textSizeHelper = new CaptionsTextSize(captionsSize.getWidth(), captionsSize.getHeight(), this);
        maxTextSize = textSizeHelper.getMaxSize();
        minTextSize = textSizeHelper.getMinSize();
        previewLayoutParams = resizePreview(captionsSize);
        updatePaletteDrawable();

        brushSizeSeekBar.setMax(valueToProgress(maxTextSize - minTextSize));
        int progressValue = Math.max(record.getTextSize() - minTextSize, 0);
        brushSizeSeekBar.setProgress(valueToProgress(progressValue));

        refreshSubtitleView();
    }

    /**
     * Puts the previously marked icon back to its normal drawable and marks the new mode's icon
     * with the refresh drawable. Callers pass 1 to 4.
     */
    private void updateHighlightIcons(int newHighlightMode)
    {
        ImageView old = null;
        switch (highlightMode)
        {
            case 1:
                old = findViewById(R.id.image_text_highlight);
                old.setImageResource(R.drawable.text_fill);
                break;

            case 2:
                old = findViewById(R.id.image_text_highlight_insta);
                old.setImageResource(R.drawable.text_highlight_insta);
                break;

            case 3:
                old = findViewById(R.id.image_text_highlight_shadows);
                old.setImageResource(R.drawable.text_glow);
                break;

            case 4:
                old = findViewById(R.id.image_text_highlight_gradient);
                old.setImageResource(R.drawable.palette);
                break;
        }

        ImageView newbie = old;

        switch(newHighlightMode)
        {
            case 1:
                newbie = findViewById(R.id.image_text_highlight);
                break;

            case 2:
                newbie = findViewById(R.id.image_text_highlight_insta);
                break;

            case 3:
                newbie = findViewById(R.id.image_text_highlight_shadows);
                break;

            case 4:
                newbie = findViewById(R.id.image_text_highlight_gradient);
                break;
        }

        newbie.setImageResource(R.drawable.refresh);
        highlightMode = newHighlightMode;
    }

    private void onSplitClick()
    {
        refreshSubtitleView();
        updateSplitIcon();
    }

    /**
     * Copies in 4096-byte chunks until read returns 0 or less, and returns false on any exception.
     * Only the output stream is closed here; the caller closes the input.
     */
    public boolean copyStreamToFile(InputStream inputStream, File outputFile) {
        try (OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            out.flush();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Position 0 is the custom picker entry: it turns on picking, attaches a listener and resets
     * the selector. Other positions turn picking off and take palette color pos - 1, which goes to
     * the background while the size list is visible and to the text otherwise.
     */
    @Override
    public void onSelected(View v, int pos) {
        if(pos == 0) {
            colorPickingActive = true;
            colorPicker.setColorListener(createColorListener());
            colorPicker.resetSelector();
            colorPicker.setSelectorDrawable(AppCompatResources.getDrawable(this, R.drawable.colorpickerview_wheel));

            return;
        }

        colorPicker.setSelectorDrawable(null);
        colorPicker.setColorListener(null);
        colorPickingActive = false;

        int color = (Integer)MediaHelper.getPaletteColors().get(pos - 1);

        if(videoSizesRecycler.getVisibility() == View.VISIBLE)
        {
            extrasMap.put(MediaHelper.colorKey, color);
            applyPaletteIfVideo();
            return;
        }

        record.setTextColor(color);

        updateSubtitleStyle();
    }

    /**
     * The font is stored as the adapter position.
     */
    @Override
    public void onItemClick(View v, int pos) {
        record.setFont(pos);

        refreshSubtitleView();
    }

    /**
     * Only request 111 with RESULT_OK is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (resultCode == RESULT_OK) {
            if(requestCode == 111)
            {
                PosthogTracker.trackError("EditParametersActivity", "font", "selected");
                // The result data contains a URI for the document or directory that
                // the user selected.
                Uri uri = resultData.getData();

                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);

                    try {
                        File filesDir = getFilesDir();
                        // Each font is saved under files/myfonts, named by the current file count,
                        // so with 3 files present the new one is named "3".
                        File fontsDir = new File(filesDir, "myfonts");

                        if (!fontsDir.exists()) {
                            fontsDir.mkdir();
                        }

                        File[] files = fontsDir.listFiles();
                        File fontFile = new File(fontsDir, String.valueOf(files.length));

                        copyStreamToFile(inputStream, fontFile);

                        // The adapter is reloaded and scrolled to the start so the added font can
                        // be seen.
                        fontAdapter.refreshItems();
                        fontAdapter.notifyDataSetChanged();
                        fontsRecycler.smoothScrollToPosition(0);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                } catch (Exception ignored) {
                    showFontError("createFileFromStream", "Exception");
                }
            }
        }
    }

    /**
     * Yes saves the record and map as the result before finishing; No finishes with
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed()    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.save_changes);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveResult(EditParametersActivity.this);
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        builder.show();
    }

    /**
     * Every id other than apply_btnf, unmatched ones included, ends by showing banner child 1;
     * apply returns early after showing child 0 with the frame panel. Opening the size list also
     * decides that later color picks go to the background.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_btnf:
                setColorPickerVisible(false);
                setFontListVisible(false);

                saveResultExtras();
                finish();
                break;

            case R.id.btn_text_color:
                setColorPickerVisible(true);
                setFontListVisible(false);
                break;

            case R.id.btn_text_parameters:
                textParametersPanel.setVisibility(View.VISIBLE);
                frameParametersPanel.setVisibility(View.INVISIBLE);
                highlightParametersPanel.setVisibility(View.INVISIBLE);
                break;


            case R.id.btn_text_split_parameters:
                onSplitClick();
                break;

            case R.id.btn_video_parameters:
                videoSizesRecycler.setVisibility(View.VISIBLE);
                frameParametersPanel.setVisibility(View.INVISIBLE);
                highlightParametersPanel.setVisibility(View.INVISIBLE);
                break;


            case R.id.btn_text_highlight:
                setColorPickerVisible(false);
                setFontListVisible(false);
                textParametersPanel.setVisibility(View.INVISIBLE);
                frameParametersPanel.setVisibility(View.INVISIBLE);
                highlightParametersPanel.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_text_gradient:
            case R.id.btn_text_highlight_simple:
            case R.id.btn_text_highlight_insta:
            case R.id.btn_text_shadows:
                applyHighlightStyle(view.getId());
                break;

            case R.id.btn_text_font:
                setColorPickerVisible(false);
                setFontListVisible(true);
                break;

            case R.id.btn_text_alignment:
                setColorPickerVisible(false);
                setFontListVisible(false);
                cycleAlignment();
                break;

            case R.id.apply_btnf:
                setColorPickerVisible(false);
                setFontListVisible(false);
                frameParametersPanel.setVisibility(View.VISIBLE);
                videoSizesRecycler.setVisibility(View.INVISIBLE);
                textParametersPanel.setVisibility(View.INVISIBLE);
                highlightParametersPanel.setVisibility(View.INVISIBLE);

                if (bannerFlipper.getDisplayedChild() != 0) {
                    bannerFlipper.setDisplayedChild(0);
                }
                return;
        }

        if (bannerFlipper.getDisplayedChild() != 1) {
            bannerFlipper.setDisplayedChild(1);
        }
    }

    /**
     * If no frame can be extracted, the failure is reported and the activity finishes without
     * wiring any views. Preview sizing, the seek bar range and the first placement of the subtitle
     * wait for onWindowFocusChanged, when views have real sizes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_parameters_edit);

        Bundle extras = getIntent().getExtras();
        long frameTime = extras.getLong(MediaHelper.videoPositionKey, 0);
        record = extras.getParcelable(MediaHelper.videoTextKey);
        Uri videoUri = extras.getParcelable(MediaHelper.videoUriKey);
        extrasMap = (HashMap) extras.getSerializable(MediaHelper.videoParametersKey);
        kotlin.Pair result = VideoFrameExtractor.Companion.extractFrame(this, videoUri, frameTime);

        if (result != null && result.getFirst() != null) {
            // frameBitmap must be set before getCaptionsFrameSize, which reads it for size index
            // 0.
            frameBitmap = (Bitmap) result.getFirst();
            FrameSize captionsSize = getCaptionsFrameSize();
            textSizeHelper = new CaptionsTextSize(captionsSize.getWidth(), captionsSize.getHeight(), this);
            maxTextSize = textSizeHelper.getMaxSize();
            minTextSize = textSizeHelper.getMinSize();

            subtitleText = (SubtitleStrokeTextView) findViewById(R.id.outputText2f);
            // The first wrap uses the frame's own width, which is never below 1.
            int wrapWidth = EditTracker.getWrapWidth(record, Math.max(1, frameBitmap.getWidth()));
            subtitleText.setText(EditTracker.formatInitialText(this, record, wrapWidth));

            subtitleText.setGravity(Gravity.LEFT);

            splitIcon = (ImageView) findViewById(R.id.image_text_split_parameters);
            updateSplitIcon();

            subtitleContainer = (RelativeLayout) findViewById(R.id.relativeLayoutEditText2f);
            subtitleContainer.setOnTouchListener(this);

            textEditContainer = (RelativeLayout) findViewById(R.id.relativeLayoutTextEditf);
            textEditContainer.bringToFront();

            colorsRecycler = (RecyclerView) findViewById(R.id.rv_brush_colorsf);
            // The color and font lists are laid out in reverse; the size list is not.
            LinearLayoutManager hm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
            colorsRecycler.setLayoutManager(hm);
            colorAdapter = new ColorsAdapter(this);
            colorAdapter.setListener(this);

            colorsRecycler.setAdapter(colorAdapter);

            videoSizesRecycler = (RecyclerView) findViewById(R.id.recycleViewVideoSizes);
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(EditParametersActivity.this, LinearLayoutManager.HORIZONTAL, false);
            videoSizesRecycler.setLayoutManager(horizontalLayoutManager);
            // The size adapter gets the frame size and the current size index so it can mark the
            // chosen preset.
            videoSizeAdapter = new VideoSizeAdapter(this, frameBitmap.getWidth(), frameBitmap.getHeight(), (Integer) extrasMap.get(MediaHelper.sizeKey));
            videoSizeAdapter.setListener(this);
            videoSizesRecycler.setAdapter(videoSizeAdapter);

            // Setup fonts picker
            fontsRecycler = (RecyclerView) findViewById(R.id.rv_fontsf);
            LinearLayoutManager fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
            fontsRecycler.setLayoutManager(fontLayoutManager);
            fontAdapter = new FontPickerAdapter(this);
            fontAdapter.setListener(this);
            fontsRecycler.setAdapter(fontAdapter);

            // Setup panels
            frameParametersPanel = (LinearLayout) findViewById(R.id.frame_parameters);
            textParametersPanel = (LinearLayout) findViewById(R.id.text_parameters);
            highlightParametersPanel = (LinearLayout) findViewById(R.id.highlight_parameters);

            frameParametersPanel.setVisibility(View.VISIBLE);
            textParametersPanel.setVisibility(View.INVISIBLE);
            highlightParametersPanel.setVisibility(View.INVISIBLE);
            videoSizesRecycler.setVisibility(View.INVISIBLE);

            textParamsButton = (LinearLayout) findViewById(R.id.btn_text_parameters);
            videoParamsButton = (LinearLayout) findViewById(R.id.btn_video_parameters);
            splitParamsButton= (LinearLayout) findViewById(R.id.btn_text_split_parameters);

            textParamsButton.setOnClickListener(this);
            videoParamsButton.setOnClickListener(this);
            splitParamsButton.setOnClickListener(this);


            // Setup color picker and bottom banner
            colorPicker = (ColorPickerViewMy) findViewById(R.id.colorPickerViewf);
            colorPicker.setOnTouchListener(colorTouchListener);
            bannerFlipper = (ViewFlipper) findViewById(R.id.banner_flipperf);

            bannerFlipper.setInAnimation(this, R.anim.in_bottom_to_top);
            bannerFlipper.setOutAnimation(this, R.anim.out_bottom_to_top);

            saveButton = (TextView) findViewById(R.id.save_btnf);
            applyButton = (TextView) findViewById(R.id.apply_btnf);

            saveButton.setOnClickListener(this);
            applyButton.setOnClickListener(this);

            previewFrame = (FrameLayout) findViewById(R.id.framef);

            seekBarLayout = (LinearLayout) findViewById(R.id.iui_seekbar_layoutf);
            brushSizeSeekBar = (SeekBar) findViewById(R.id.iui_brush_seekbarf);
            brushSizeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.iui_seekbar_bg_empty));
            brushSizeSeekBar.setThumb(getResources().getDrawable(R.drawable.iui_seekbar_thumb));
            // The seek bar padding is in raw pixels.
            brushSizeSeekBar.setPadding(64, 0, 64, 0);
            seekBarOriginX = seekBarLayout.getX();
            brushSizeSeekBar.setOnSeekBarChangeListener(this);

            colorButton = (LinearLayout) findViewById(R.id.btn_text_color);
            fontButton = (LinearLayout) findViewById(R.id.btn_text_font);
            highlightButton = (LinearLayout) findViewById(R.id.btn_text_highlight);
            alignmentButton = (LinearLayout) findViewById(R.id.btn_text_alignment);

            colorButton.setOnClickListener(this);
            fontButton.setOnClickListener(this);
            highlightButton.setOnClickListener(this);
            alignmentButton.setOnClickListener(this);

            findViewById(R.id.btn_text_highlight_simple).setOnClickListener(this);
            findViewById(R.id.btn_text_highlight_insta).setOnClickListener(this);
            findViewById(R.id.btn_text_shadows).setOnClickListener(this);
            findViewById(R.id.btn_text_gradient).setOnClickListener(this);

            highlightIcon = (ImageView) findViewById(R.id.image_text_highlight);
            alignmentIcon = (ImageView) findViewById(R.id.image_text_align);

            // The picker starts passive, so picks are ignored until a color entry is chosen.
            colorPicker.setSelectorDrawable(null);
            colorPicker.setColorListener(null);
            colorPickingActive = false;

            return;
        }

        PosthogTracker.trackError("EditParametersActivity", "extractMiddleFrameToBitmap", "Failed");

        finish();
    }

    @Override
    public void onNewFontClick(View v) {
        showAddFontDialog();
    }

    /**
     * Only user moves change the record. The new size is the minimum plus the progress divided by
     * the preview scale: with minimum 20 and scale 0.5, progress 30 gives 80. The reset of the
     * progress below is not from the user, so it does not come back in here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        if (fromUser) {
            int previousSize = record.getTextSize();
            record.setTextSize(minTextSize + progressToValue(progressValue));
            refreshSubtitleView();

            // Revert the size if the text no longer fits into the preview
            if (getScaledTextHeight() >= colorPicker.getHeight())
            {
                record.setTextSize(previousSize);
                refreshSubtitleView();

                int previousProgress = Math.max(0, previousSize - minTextSize);
                seekBar.setProgress(valueToProgress(previousProgress));
            }
        }
    }

    /**
     * Slides the seek bar layout 40 dp to the right over 100 ms; onStopTrackingTouch slides it
     * back from wherever it is to the origin.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        float toDp = 40.0f;
        float tmpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toDp, getResources().getDisplayMetrics());

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(seekBarLayout, "translationX", seekBarOriginX, seekBarOriginX + tmpx);
        animatorSet.playTogether(anim);
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AnimatorSet as = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(seekBarLayout, "translationX", seekBarLayout.getTranslationX(), seekBarOriginX);
        as.playTogether(anim);
        as.setDuration(100);
        as.start();
    }

    /**
     * Drags the subtitle container vertically. While color picking is active, events go to the
     * view unchanged. Returning true keeps the move and release events coming.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (colorPickingActive)
            return v.onTouchEvent(event);

        try {
            int action = event.getActionMasked();

            switch(action) {
                case MotionEvent.ACTION_DOWN: {
                    // The masked action carries no pointer index bits, so this gives 0 and the
                    // first pointer's Y becomes the anchor.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    touchStartY = event.getY(pointerIndex);
                    activePointerId = event.getPointerId(0);

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float y = event.getY(pointerIndex);
                    // Touch coordinates are relative to the container, which moves with the
                    // finger, so the offset from the press point is the step to apply, multiplied
                    // by the container's scale.
                    float delta = (y - touchStartY) * subtitleContainer.getScaleY();

                    int subtitleContainerY = (int) (subtitleContainer.getY() + delta);
                    int scaledTextHeight = getScaledTextHeight();

                    // A move that would put the container on or beyond the palette's top, or let
                    // the text pass its bottom, is dropped and the container keeps its place.
                    if (subtitleContainerY > colorPicker.getTop() && subtitleContainerY < colorPicker.getBottom() - scaledTextHeight) {
                        subtitleContainer.setY(subtitleContainerY);
                    }

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // The stored margin is the distance from the palette bottom to the text
                    // centre, turned into frame pixels: bottom 1100, Y 960 and height 80 give 100,
                    // which is 200 at heightScale 0.5.
                    int delta = colorPicker.getBottom() - (int) (subtitleContainer.getY() + getScaledTextHeight() / 2.0f);

                    record.setBottomMargin(previewToValue(delta));

                    activePointerId = -1;

                    break;
                }

                // A cancelled drag keeps the moved position but does not store a new margin.
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;

                    break;
                }
            }
        }
        catch (IllegalArgumentException e) {
            // Do nothing
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each gain of focus redoes the whole layout, including the first time, when the views
        // finally have real sizes.
        if (hasFocus) {
            refreshLayout();
        }
    }

    /**
     * The size index is stored first because refreshLayout reads it. The background picker is
     * offered only for presets, since index 0 keeps the frame's own size; the banner then shows
     * child 0 for index 0 and child 1 otherwise.
     */
    @Override
    public void onSizeClick(View v, int pos) {
        extrasMap.put(MediaHelper.sizeKey, pos);
        refreshCaptionsSize();
        setColorPickerVisible(pos > 0);

        if (pos == 0)
        {
            if (bannerFlipper.getDisplayedChild() != 0) {
                bannerFlipper.setDisplayedChild(0);
            }

            return;
        }

        if (bannerFlipper.getDisplayedChild() != 1) {
            bannerFlipper.setDisplayedChild(1);
        }
    }
}
