/*
 * Draws a span's text over a filled rounded rectangle, using its own background and text colors in
 * place of the paint's color.
 */
package org.evvora.autocaptions.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan2 extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;
    private float radius;

    public RoundedBackgroundSpan2(int backgroundColor, int textColor, float radius) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float textWidth = paint.measureText(text, start, end);

        // Нарисуем фон с закруглёнными краями
        RectF rect = new RectF(x, top, x + textWidth, bottom);
        // Negative insets grow the box by radius/2 on every side; a radius of 8 pushes it 4px past
        // the text each way.
        rect.inset(-radius / 2, -radius / 2);

        // Copies of the passed paint are changed, so the layout's own paint keeps its color and
        // shadow for other text.
        Paint bgPaint = new Paint(paint);
        bgPaint.clearShadowLayer();
        bgPaint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);

        // Рисуем текст поверх, со своим цветом
        Paint textPaint = new Paint(paint);
        textPaint.clearShadowLayer();
        textPaint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, textPaint);
    }

    /**
     * Reports only the measured text width and leaves fm untouched, so line height comes from the
     * surrounding text.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end));
    }
}
