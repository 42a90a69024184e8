package org.evvora.autocaptions.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.style.LineBackgroundSpan;

public final class RoundedBackgroundSpan implements LineBackgroundSpan {

    private final float horizontalPadding;
    private final float cornerRadius;

    private final RectF bounds;
    private final Paint fillPaint;
    private final Paint strokePaint;

    private float previousWidth;
    private float previousLeft;
    private float previousRight;
    private float previousBottom;

    private final android.graphics.Path path;

    private int alignment;

    /**
     * 3 keeps the box at the left and 5 at the right; any other value centres it within 0..right.
     */
    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Only the right and centred placements use it: right placement moves the box left by twice
     * the inset, and centring moves it left by one inset.
     */
    public final void setInset(int inset) {
        this.inset = inset;
    }

    private int inset;


    public RoundedBackgroundSpan(int backgroundColor, int alpha, float horizontalPadding, float cornerRadius) {
        this.horizontalPadding = horizontalPadding;
        this.cornerRadius = cornerRadius;
        this.bounds = new RectF();
        this.fillPaint = new Paint();
        this.strokePaint = new Paint();
        this.path = new android.graphics.Path();
        // -1 marks that no line has been drawn yet; a first call with a lineNumber other than 0
        // would build its joining path from these values.
        this.previousWidth = -1.0F;
        this.previousLeft = -1.0F;
        this.previousRight = -1.0F;
        this.previousBottom = -1.0F;
        this.fillPaint.setColor(backgroundColor);
        // Calling setAlpha after setColor replaces the colour's own alpha.
        this.fillPaint.setAlpha(alpha);
        this.strokePaint.setColor(backgroundColor);
        this.strokePaint.setAlpha(alpha);
        this.alignment = 3;
    }


    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lineNumber) {
        try {

            CharSequence line = text.subSequence(start, end);
            StringBuilder filteredLine = new StringBuilder();

            // Drops newline characters so the break at the end of a line adds no width to the
            // measured text.
            for (int i=0; i<line.length(); i++){
                char ch = line.charAt(i);
                Character cc = Character.valueOf(ch);
                if (!cc.equals('\n')) {
                    filteredLine.append(ch);
                }
            }
            float textWidth = p.measureText(filteredLine, 0, filteredLine.length());
            // Padding goes on both sides, so text 200 wide with padding 10 gives a box 220 wide.
            float widthWithPadding = textWidth + this.horizontalPadding * 2f;
            float l;
            float r;
            float l0;
            float r0;
            label30: {
                if (this.alignment != 3) {
                    float lineWidth = (float)right;
                    // Right placement, e.g. right 1000, width 220, padding 10, inset 5: l = 1000 -
                    // 220 + 10 - 10 = 780 and r = 1000 + 10 - 10 = 1000.
                    if (this.alignment == 5) {
                        l0 = lineWidth + this.horizontalPadding - (float)(2 * this.inset);
                        r0 = lineWidth - widthWithPadding + this.horizontalPadding - (float)(2 * this.inset);
                        l = r0;
                        r = l0;
                        break label30;
                    } else {
                        // Centred in 0..right, e.g. right 1000, width 220, inset 5: l = 390 - 5 =
                        // 385 and r = 1000 - 385 - 10 = 605, which keeps the width at 220.
                        l0 = (lineWidth - widthWithPadding) / (float)2 - (float)this.inset;
                        r0 = lineWidth - l0 - (float)(2 * this.inset);
                    }
                } else {
                    // Left placement ignores left and starts the padding before x 0, so text 200
                    // wide with padding 10 spans -10..210.
                    l0 = 0.0F - this.horizontalPadding;
                    r0 = l0 + widthWithPadding;
                }

                l = l0;
                r = r0;
            }

            this.bounds.set(l, (float)top, r, (float)bottom);
            // The first line has nothing above it to join, so a plain rounded rectangle is enough.
            if (lineNumber == 0) {
                c.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.fillPaint);
            } else {
                this.path.reset();
                float widthDiff = widthWithPadding - this.previousWidth;
                // This offset for the corner curves is capped at the corner radius: with radius 8,
                // previous width 300 and current width 220 it is min(16, 40) / 2 = 8, and because
                // the line shrank, controlPointShift is +8.
                float diff = Math.min(this.cornerRadius * 2f, Math.abs(widthDiff / 2f)) / 2f;
                float controlPointShift = -Math.signum(widthDiff) * diff;
                float boundsTop = this.bounds.top;
                float boundsLeft = this.bounds.left;
                float boundsRight = this.bounds.right;
                float boundsBottom = this.bounds.bottom;
                // The outline runs from the previous box's left side, down the current box's left,
                // along its bottom and up its right, then back over to the previous box's right
                // and along its bottom.
                this.path.moveTo(this.previousLeft, this.previousBottom - this.cornerRadius);
                // With left placement both boxes share a left edge, so a straight segment replaces
                // the curve.
                if (this.alignment != 3) {
                    this.path.cubicTo(
                            this.previousLeft, this.previousBottom - this.cornerRadius,
                            this.previousLeft, boundsTop,
                            this.previousLeft + controlPointShift, boundsTop
                    );
                } else {
                    this.path.lineTo(this.previousLeft, this.previousBottom + this.cornerRadius);
                }

                this.path.lineTo(boundsLeft - controlPointShift, boundsTop);
                this.path.cubicTo(
                        boundsLeft - controlPointShift, boundsTop,
                        boundsLeft, boundsTop,
                        boundsLeft, boundsTop + this.cornerRadius
                );
                this.path.lineTo(boundsLeft, boundsBottom - this.cornerRadius);
                this.path.cubicTo(
                        boundsLeft, boundsBottom - this.cornerRadius,
                        boundsLeft, boundsBottom,
                        boundsLeft + this.cornerRadius, boundsBottom
                );
                this.path.lineTo(boundsRight - this.cornerRadius, boundsBottom);
                this.path.cubicTo(
                        boundsRight - this.cornerRadius, boundsBottom,
                        boundsRight, boundsBottom,
                        boundsRight, boundsBottom - this.cornerRadius
                );
                this.path.lineTo(boundsRight, boundsTop + this.cornerRadius);
                // With right placement both boxes share a right edge, so the curve is skipped.
                if (this.alignment != 5) {
                    this.path.cubicTo(
                            boundsRight, boundsTop + this.cornerRadius,
                            boundsRight, boundsTop,
                            boundsRight + controlPointShift, boundsTop
                    );
                    this.path.lineTo(this.previousRight - controlPointShift, this.bounds.top);
                    this.path.cubicTo(
                            this.previousRight - controlPointShift, this.bounds.top,
                            this.previousRight, this.bounds.top,
                            this.previousRight, this.previousBottom - this.cornerRadius
                    );
                } else {
                    this.path.lineTo(this.previousRight, this.previousBottom - this.cornerRadius);
                }

                this.path.cubicTo(
                        this.previousRight, this.previousBottom - this.cornerRadius,
                        this.previousRight, this.previousBottom,
                        this.previousRight - this.cornerRadius, this.previousBottom
                );
                this.path.lineTo(this.previousLeft + this.cornerRadius, this.previousBottom);
                this.path.cubicTo(
                        this.previousLeft + this.cornerRadius, this.previousBottom,
                        this.previousLeft, this.previousBottom,
                        this.previousLeft, this.bounds.top - this.cornerRadius
                );
                // strokePaint keeps Paint's default fill style, so the path is filled in the same
                // colour and alpha as fillPaint.
                c.drawPath(this.path, this.strokePaint);
            }

            // These values are saved for the next line's call, which joins its box to this one.
            this.previousWidth = widthWithPadding;
            this.previousLeft = this.bounds.left;
            this.previousRight = this.bounds.right;
            this.previousBottom = this.bounds.bottom;
            float boundsTop = this.bounds.top;
        } finally {
            ;
        }
    }
}
