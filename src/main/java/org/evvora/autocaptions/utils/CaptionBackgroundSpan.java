package org.evvora.autocaptions.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.style.LineBackgroundSpan;
import android.view.Gravity;

/**
 * Draws a rounded background behind each caption line, sized to the text plus horizontal padding.
 * The previous line's box is kept so each later line can be joined to it. This expects lines drawn
 * in order from 0 on one instance.
 */
public final class CaptionBackgroundSpan implements LineBackgroundSpan {
   private final float horizontalPadding;
   private final float cornerRadius;
   private final RectF rect;
   private final Paint fillPaint;
   private final Paint strokePaint;
   private final Path path;
   private int inset;
   private int alignment;
   private float previousWidth;
   private float lastLeft;
   private float lastRight;
   private float lastBottom;
   private float lastTop;

   public final void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   public final void setInset(int inset) {
      this.inset = inset;
   }


   @Override
   public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence text, int start, int end, int lnum) {
      // Newlines are skipped so a trailing line break does not widen the box.
      CharSequence lineText = text.subSequence(start, end);
      StringBuilder t = new StringBuilder();
      for(int i = 0; i < lineText.length(); ++i) {
         char character = lineText.charAt(i);
         if (!Character.valueOf(character).equals('\n')) {
           t.append(character);
         }
      }

      float textWidth = p.measureText(t, 0, t.length());
      // For example, a 100 px text with 8 px padding gives a width of 116.
      float width = textWidth + this.horizontalPadding * 2f;
      float l = 0.0f;
      float r = 0.0f;
      switch (this.alignment) {
         case Gravity.LEFT:
            l = 0.0f - this.horizontalPadding;
            r = l + width;
            break;
         case Gravity.RIGHT:
            // The box ends one padding past right, shifted left by twice the inset.
            r = right + this.horizontalPadding - inset * 2;
            l = right - width + this.horizontalPadding - inset * 2;
            break;
         default:
            // Centered example: right 300, width 116 and inset 0 give l 92 and r 208.
            l = (right - width) / 2 - inset;
            r = right - l - inset * 2;
            break;
      }

      this.rect.set(l, top, r, bottom);

      if (lnum == 0) {
         c.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.fillPaint);
      } else {
         // Joins this line's background to the previous line's with rounded corners
         this.path.reset();
         float widthChange = width - this.previousWidth;
         // The sign is opposite to the width change, so the offset is negative when this line is
         // wider than the previous one.
         float lineWidthOffset = -Math.signum(widthChange) * Math.min(this.cornerRadius * 2.0F, Math.abs(widthChange / 2)) / 2.0f;
         this.path.moveTo(this.lastLeft, this.lastBottom - this.cornerRadius);
         if (this.alignment != Gravity.LEFT) {
            this.path.cubicTo(this.lastLeft, this.lastBottom - this.cornerRadius, this.lastLeft, this.rect.top, this.lastLeft + lineWidthOffset, this.rect.top);
         } else {
            this.path.lineTo(this.lastLeft, this.lastBottom + this.cornerRadius);
         }

         this.path.lineTo(this.rect.left - lineWidthOffset, this.rect.top);
         this.path.cubicTo(this.rect.left - lineWidthOffset, this.rect.top, this.rect.left, this.rect.top, this.rect.left, this.rect.top + this.cornerRadius);
         this.path.lineTo(this.rect.left, this.rect.bottom - this.cornerRadius);
         this.path.cubicTo(this.rect.left, this.rect.bottom - this.cornerRadius, this.rect.left, this.rect.bottom, this.rect.left + this.cornerRadius, this.rect.bottom);
         this.path.lineTo(this.rect.right - this.cornerRadius, this.rect.bottom);
         this.path.cubicTo(this.rect.right - this.cornerRadius, this.rect.bottom, this.rect.right, this.rect.bottom, this.rect.right, this.rect.bottom - this.cornerRadius);
         this.path.lineTo(this.rect.right, this.rect.top + this.cornerRadius);
         if (this.alignment != Gravity.RIGHT) {
            this.path.cubicTo(this.rect.right, this.rect.top + this.cornerRadius, this.rect.right, this.rect.top, this.rect.right + lineWidthOffset, this.rect.top);
            this.path.lineTo(this.lastRight - lineWidthOffset, this.rect.top);
            this.path.cubicTo(this.lastRight - lineWidthOffset, this.rect.top, this.lastRight, this.rect.top, this.lastRight, this.lastBottom - this.cornerRadius);
         } else {
            this.path.lineTo(this.lastRight, this.lastBottom - this.cornerRadius);
         }

         this.path.cubicTo(this.lastRight, this.lastBottom - this.cornerRadius, this.lastRight, this.lastBottom, this.lastRight - this.cornerRadius, this.lastBottom);
         this.path.lineTo(this.lastLeft + this.cornerRadius, this.lastBottom);
         this.path.cubicTo(this.lastLeft + this.cornerRadius, this.lastBottom, this.lastLeft, this.lastBottom, this.lastLeft, this.rect.top - this.cornerRadius);
         c.drawPath(this.path, this.strokePaint);
      }
      // Stored after drawing, so on the next call these describe the previous line. A value of -1
      // means no line has been drawn yet.
      previousWidth = width;
      lastLeft = this.rect.left;
      lastRight = this.rect.right;
      lastBottom = this.rect.bottom;
      lastTop = this.rect.top;
   }

   /**
    * The alpha is set after the color, so pAlpha overrides the color's own alpha. Alignment
    * defaults to LEFT.
    */
   public CaptionBackgroundSpan(int pColor, int pAlpha, float hpadding, float cradius) {
      this.horizontalPadding = hpadding;
      this.cornerRadius = cradius;
      this.rect = new RectF();
      this.fillPaint = new Paint();
      this.strokePaint = new Paint();
      this.path = new Path();
      this.previousWidth = -1.0f;
      this.lastLeft = -1.0f;
      this.lastRight = -1.0f;
      this.lastBottom = -1.0f;
      this.lastTop = -1.0f;
      this.fillPaint.setColor(pColor);
      this.fillPaint.setAlpha(pAlpha);
      this.strokePaint.setColor(pColor);
      this.strokePaint.setAlpha(pAlpha);
      this.alignment = Gravity.LEFT;
   }
}
