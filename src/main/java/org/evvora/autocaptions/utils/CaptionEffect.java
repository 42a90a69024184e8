/*
 * Draws onto an overlay canvas the caption whose time window holds the current frame, so subtitles
 * can be burned into video frames. applyEffect stores the frame time. drawOverlay then picks the
 * first matching Record, wraps its text and measures it with a StaticLayout. It applies the
 * record's highlight style (a filled box, per-line background span, shadow or glow, or gradient)
 * and draws the text at a height set by the record's vertical position. In mode 0 the canvas is
 * rotated to undo the video rotation, and all positions are worked out in that rotated frame.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import org.m4m.domain.FileSegment;
import org.m4m.domain.Resolution;

public class CaptionEffect extends SubtitleTextureEffect {
    private final int rotation;
    private int outputWidth;
    private int outputHeight;
    private float scale;
    /**
     * Starting size for the shared paint; drawOverlay replaces it with each record's own text
     * size.
     */
    int defaultTextSize = 30;
    private TextPaint textPaint;
    /**
     * Captions searched on each frame. When null, nothing is drawn, and when several overlap in
     * time the earliest in the list wins.
     */
    List<Record> records;
    ArrayList<Long> timestamps = new ArrayList<>();
    /**
     * Set by applyEffect and compared by drawOverlay against record bounds multiplied by 1E6.
     */
    long currentTimeUs = 0;
    private Context context;
    private final int mode;
    /**
     * Built from the output height and width; it supplies the characters per line used to wrap
     * caption text.
     */
    private final CaptionsTextSize textSizer;

    public CaptionEffect(int id, EffectRenderer renderer, List<Record> records, int subtitleColor, int rotation, int outputWidth, int outputHeight, Context context, int mode) {
        super(id, renderer, outputWidth, outputHeight ,subtitleColor);
        this.rotation = rotation;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.scale = 1f;
        this.context = context;
        this.textPaint = new TextPaint();
        this.textPaint.setTextSize(defaultTextSize);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign( Paint.Align.CENTER );
        this.records = records;
        this.mode = mode;
        this.textSizer = new CaptionsTextSize(outputHeight, outputWidth);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 5 dp gives
     * 13.75 + 0.5 = 14.25, so 14.
     */
    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


    /**
     * Half sizes use integer division, so odd sizes lose a pixel: center 540 and width 301 give
     * left 390 and right 690, which is 300 wide.
     */
    private Rect createRect(float centerX, float centerY, int width, int height) {
        int left = (int) (centerX - width / 2);
        int top = (int) (centerY - height / 2);
        int right = (int) (centerX + width / 2);
        int bottom = (int) (centerY + height / 2);

        return new Rect(left, top, right, bottom);
    }

    @Override
    public void applyEffect(int framebufferId, long frameTimeNsec, float[] transformationMatrix) {
        // Stored before delegating, so drawOverlay sees this frame's time if it runs during the
        // superclass call.
        currentTimeUs = frameTimeNsec;
        super.applyEffect(framebufferId, frameTimeNsec, transformationMatrix);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        if (records == null) {
            return;
        }
        // Bounds are strict, so a frame exactly at a record's start or end shows nothing from that
        // record.
        Record toDraw = null;
        for (Record r : records) {
            // Check if current frame within this caption
            if (r.getStart() * 1E6 < currentTimeUs && r.getEnd() * 1E6 > currentTimeUs) {
                toDraw = r;
                break;
            }
        }
        // Empty caption text is skipped, leaving the canvas unchanged.
        if (  toDraw != null && !(toDraw.getText().length() == 0)) {

            // The real canvas size replaces the constructor sizes and is also what
            // setInputResolution reports from then on.
            outputWidth = canvas.getWidth();
            outputHeight = canvas.getHeight();

            if (rotation == 90 || rotation == 270) {
                if (mode == 0) {

                } else {

                }
            }

            scale = 1f;

            float horizPadding = 28 * scale;

            CharSequence preparedText = TranscriptParser.wrapSubtitleText(toDraw.getText(), textSizer.getCharactersPerLine(), toDraw.getSplitTextToTwo());
            int layoutHeight = (int) (toDraw.getVerticalBottomPosition() * scale);
            int textSize = (int) (toDraw.getTextSize() * scale);
            int textHighlightVal = toDraw.getTextHighlight();

            int textAlignment = toDraw.getTextAlignment();

            Typeface font = CaptionUtils.getFontTypeface(context, toDraw.getTextFont());
            textPaint.setTypeface(font);
            // Color, shadow, shader and size are reset for each caption because the highlight
            // styles below change the shared paint. Without this reset, a shadow or gradient from
            // one frame would carry into the next.
            textPaint.setColor(toDraw.getTextColor());
            textPaint.clearShadowLayer();
            textPaint.setShader(null);
            textPaint.setTextSize(textSize);

            textPaint.bgColor = Color.WHITE;

            // The matching restore undoes the rotation and translation, so the next frame starts
            // from an untouched matrix.
            canvas.save();

            // Rotating by the negative angle undoes the video rotation; positions below are in the
            // rotated coordinates, which is why some centers are negative.
            if (mode == 0 && (rotation == 90 || rotation == 270 || rotation == 180)) {
                canvas.rotate(-rotation);
            }

            int width = outputWidth;
            // With a quarter turn the text runs along the canvas height, so wrapping uses it: a
            // 1080x1920 canvas at 90 gives 1920 - 56 = 1864 px.
            if (mode == 0 && (rotation == 90 || rotation == 270)) {
                width = outputHeight;
            }
            int maxTextWidth = (int) (width - 2 * horizPadding);
            SpannableString spannableText = null;
            CaptionBackgroundSpan backgroundSpan = null;

            // Group 1000 (any value but 1000 itself) draws a background behind each wrapped line
            // through a span. 1002 and 1004 are half transparent, and 1003 and 1004 round their
            // corners by 5 dp.
            if (TextHighlightOptions.getHighlightGroup(textHighlightVal) == 1000 && textHighlightVal != 1000) {
                float radius = 0;
                if (textHighlightVal == 1001 || textHighlightVal == 1002) {
                    radius = CaptionEffect.dpToPx(context, 0);
                } else if (textHighlightVal == 1003 || textHighlightVal == 1004) {
                    radius = CaptionEffect.dpToPx(context, 5);
                }
                int alpha = (textHighlightVal == 1002 || textHighlightVal == 1004) ? 128 : 255;
                backgroundSpan = new CaptionBackgroundSpan(toDraw.getTextColor(), alpha, radius, radius);
                // The caption color becomes the background, so the text turns white, or black when
                // the caption color is already white.
                if (toDraw.getTextColor() != Color.WHITE) {
                    textPaint.setColor(Color.WHITE);
                } else {
                    textPaint.setColor(Color.BLACK);
                }

                switch (textAlignment) {
                    case 0:
                        backgroundSpan.setAlignment(Gravity.LEFT);
                        break;
                    case 1:
                        backgroundSpan.setAlignment(Gravity.CENTER);
                        break;
                    case 2:
                        backgroundSpan.setAlignment(Gravity.RIGHT);
                        break;
                }

                textPaint.setShadowLayer(radius, 0, 0, Color.TRANSPARENT);

                spannableText = new SpannableString(preparedText);
                spannableText.setSpan(backgroundSpan, 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                preparedText = spannableText;

            }

            // Measured with the paint as configured above, so the font, size and background span
            // all affect where lines break.
            StaticLayout staticLayout = StaticLayout.Builder.obtain(preparedText, 0, preparedText.length(), textPaint, maxTextWidth).build();

            int lineCount = staticLayout.getLineCount();
            // With three or more lines, the full wrap width is kept instead of measuring each
            // line.
            int maxWidth = maxTextWidth;

            // Short captions are sized to their widest line
            if (lineCount <= 2) {
                maxWidth = 0;
                for (int i = 0; i < lineCount; i++) {
                    maxWidth = (int) Math.max(maxWidth, staticLayout.getLineMax(i));
                }
            }
            float centerX, centerY;
            // Each branch centers the text horizontally and places it layoutHeight above the
            // bottom edge in the current coordinates. maxTextWidth becomes half the available
            // width and is used only for the span inset. For a 1080x1920 canvas at 90: centerX is
            // -960 and centerY is 1080 - layoutHeight.
            if (mode == 0 && rotation == 90) {
                centerX = -outputHeight / 2;
                centerY = outputWidth - layoutHeight;
                maxTextWidth = (int) -centerX;
            } else if (mode == 0 && rotation == 270) {
                centerX = outputHeight / 2;
                centerY = 0 - layoutHeight;
                maxTextWidth = (int) centerX;
            } else if (mode == 0 && rotation == 180) {
                centerX = -outputWidth / 2;
                centerY = 0 - layoutHeight;
                maxTextWidth = (int) -centerX;
            } else {
                centerX = outputWidth / 2;
                centerY = outputHeight - layoutHeight;
                maxTextWidth = (int) centerX;
            }

            // Half width minus the 28 px padding, for example 540 - 28 = 512 on an upright
            // 1080-wide canvas; it becomes the background span's inset.
            int padding = (int) (maxTextWidth - horizPadding);
            float textLeft = centerX;
            // Left and right alignment move the anchor by half of maxWidth toward that edge, while
            // centered text keeps centerX.
            switch (textAlignment) {
                case 0:
                    textPaint.setTextAlign( Paint.Align.LEFT );
                    textLeft = centerX - maxWidth/2;
                    break;
                case 1:
                    textPaint.setTextAlign( Paint.Align.CENTER );
                    break;
                case 2:
                    textPaint.setTextAlign( Paint.Align.RIGHT );
                    textLeft = centerX + maxWidth/2;
            }

            if (preparedText.length() > 0) {
                if (TextHighlightOptions.getHighlightGroup(textHighlightVal) == 100 && textHighlightVal != 100) {
                    // Group 100 fills one rectangle of the block's size in the caption color,
                    // centered on the same point the text uses below. 102 halves its alpha, and
                    // the following setColor restores full alpha for the text.
                    Rect destRect = createRect(centerX, centerY, maxWidth, staticLayout.getHeight());
                    if (textHighlightVal == 102) {
                        textPaint.setAlpha(128);
                    }
                    canvas.drawRect(destRect, textPaint);
                    if (toDraw.getTextColor() != Color.WHITE) {
                        textPaint.setColor(Color.WHITE);
                    } else {
                        textPaint.setColor(Color.BLACK);
                    }
                } else if (TextHighlightOptions.getHighlightGroup(textHighlightVal) == 1000 && textHighlightVal != 1000) {
                    if (backgroundSpan != null) {
                        // The inset is set only now because it depends on the final center
                        // computed above.
                        backgroundSpan.setInset(padding);
                    }
                } else if (TextHighlightOptions.getHighlightGroup(textHighlightVal) == 10000 && textHighlightVal != 10000) {
                    // Group 10000 adds shadows. 10001 and 10002 drop a small offset black or red
                    // shadow, while 10003 and 10004 draw black text glowing in the caption color,
                    // with the larger radius for 10004.
                    int color = toDraw.getTextColor();
                    if (textHighlightVal == 10001) {
                        textPaint.setShadowLayer(3, 3, 3, Color.BLACK);
                    } else if (textHighlightVal == 10002) {
                        textPaint.setShadowLayer(3, 3, 3, Color.RED);
                    } else if (textHighlightVal == 10003) {
                        textPaint.setShadowLayer(30, 0, 0, color);
                        textPaint.setColor(Color.BLACK);
                    } else if (textHighlightVal == 10004) {
                        textPaint.setShadowLayer(60, 0, 0, color);
                        textPaint.setColor(Color.BLACK);
                    }
                } else if (TextHighlightOptions.getHighlightGroup(textHighlightVal) == 100000 && textHighlightVal != 100000) {
                    // Group 100000 fades downward from the current text color to red, or to
                    // yellow, green or gray for 100002, 100003 or 100004. The gradient spans 0 to
                    // the layout height, which lines up with the layout once the canvas is
                    // translated.
                    int color = textPaint.getColor();
                    int endcolor = Color.RED;
                    if (textHighlightVal == 100002) {
                        endcolor = Color.YELLOW;
                    } else if (textHighlightVal == 100003) {
                        endcolor = Color.GREEN;
                    } else if (textHighlightVal == 100004) {
                        endcolor = Color.GRAY;
                    }
                    LinearGradient gradient = new LinearGradient(0, 0, 0, staticLayout.getHeight(), color, endcolor, Shader.TileMode.CLAMP);
                    textPaint.setShader(gradient);
                }
            }
            // Puts the layout's top half its height above centerY, so the block is centered
            // vertically on centerY.
            canvas.translate(textLeft, centerY - staticLayout.getHeight() / 2);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setInputResolution(Resolution inputResolution) {
        // The given resolution is ignored in favor of the stored output size, which after a drawn
        // caption is the last canvas size.
        this.inputResolution = new Resolution(outputWidth, outputHeight);
    }

    @Override
    public void setSegment(FileSegment fs) {
        // Any segment passed in is replaced by one from 0 to 0 before it reaches the superclass.
        super.setSegment(new FileSegment(0L, 0L));
    }

}
