package org.evvora.autocaptions.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.style.LineBackgroundSpan
import android.view.Gravity
import kotlin.math.abs

/**
 * Custom LineBackgroundSpan that draws rounded corner rectangles for subtitle backgrounds.
 */
internal class RoundedBackgroundSpan(
    color: Int, alpha: Int,
    private val horizontalPadding: Float,
    private val cornerRadius: Float
) : LineBackgroundSpan {
    /**
     * Each box reaches 1 px past its line's bottom, and lines after the first also reach 1 px
     * above their top, so neighbouring boxes overlap and leave no gap.
     */
    private val verticalPadding = 1f // Small vertical extension of each line box
    private val inset = 0

    private val bounds = RectF()
    /**
     * setAlpha after setColor replaces the alpha channel carried in color.
     */
    private val fillPaint = Paint().apply {
        setColor(color)
        setAlpha(alpha)
    }
    private val outlinePaint = Paint().apply {
        setColor(color)
        setAlpha(alpha)
    }
    private val path = Path()
    /**
     * Any value other than Gravity.LEFT or Gravity.RIGHT is treated as centred.
     */
    private var alignment: Int = Gravity.LEFT

    private var prevWidth = -1f
    private var prevLeft = -1f
    private var prevRight = -1f
    private var prevBottom = -1f
    private var prevTop = -1f

    fun setAlignment(alignment: Int) {
        this.alignment = alignment
    }

    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int,
        baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int,
        lineNumber: Int
    ) {

        // The line's range can include its trailing newline, which would otherwise add to the
        // measured width.
        val lineText = text.subSequence(start, end)
        // Exclude newlines from width calculation
        val filteredLineBuilder = StringBuilder()
        for (i in 0 until lineText.length) {
            val c = lineText[i]
            if (c != '\n') filteredLineBuilder.append(c)
        }
        val textWidth = paint.measureText(
            filteredLineBuilder, 0, filteredLineBuilder.length
        )
        // Example: text width 100 and padding 8 give a box 116 wide.
        val boxWidth = textWidth + horizontalPadding * 2f

        // Horizontal extent depends on alignment
        val boxLeft: Float
        val boxRight: Float
        when (alignment) {
            // With right 300 and box width 116, the box spans 192 to 308.
            Gravity.RIGHT -> {
                // Background extends: left by horizontalPadding, right by horizontalPadding
                // Anchored to the canvas right bound
                boxRight = right.toFloat() + horizontalPadding - inset * 2f
                boxLeft = boxRight - boxWidth
            }
            // Anchored at x = 0, ignoring the left argument; with padding 8 and box width 116 it
            // spans -8 to 108.
            Gravity.LEFT -> {
                // Background extends: left by horizontalPadding, right by horizontalPadding
                boxLeft = 0f - horizontalPadding
                boxRight = boxLeft + boxWidth
            }
            else -> {
                // CENTER: symmetrical padding around the text width
                val centerX = right.toFloat() / 2f
                boxLeft = centerX - (boxWidth / 2f) - inset
                // Mirrors boxLeft about right / 2; with right 300 and box width 116, boxLeft is 92
                // and boxRight 208.
                boxRight = right.toFloat() - boxLeft - (inset * 2f)
            }
        }

        // Vertical extends by small amount
        val boxTop = if (lineNumber == 0) top.toFloat() else top.toFloat() - verticalPadding
        val boxBottom = bottom.toFloat() + verticalPadding

        bounds.set(boxLeft, boxTop, boxRight, boxBottom)

        if (lineNumber == 0) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint)
        } else {
            path.reset()
            // pLCurve is negative when this line is wider than the last, positive when narrower
            // and 0 when equal; with cornerRadius 6 and a width difference of 40, min(12, 20) / 2
            // gives -6.
            val curveRange = 2f * cornerRadius
            val widthDif = boxWidth - prevWidth
            val pLCurve = -Math.signum(widthDif) * curveRange.coerceAtMost(abs(widthDif / 2f)) / 2f
            // The path starts on the previous box's left edge, runs down to this box, around its
            // left, bottom and right sides and back along the previous box's bottom; the fill
            // closes the contour.
            path.moveTo(prevLeft, prevBottom - cornerRadius)

            // Left-aligned boxes share the same left edge, so no joint curve is needed on that
            // side.
            if (alignment != Gravity.LEFT) {
                path.cubicTo(
                    prevLeft, prevBottom - cornerRadius,
                    prevLeft, bounds.top,
                    prevLeft + pLCurve, bounds.top
                )
            } else {
                path.lineTo(prevLeft, prevBottom + cornerRadius)
            }

            if (alignment != Gravity.LEFT) {
                path.lineTo(bounds.left - pLCurve, bounds.top)
                path.cubicTo(
                    bounds.left - pLCurve, bounds.top,
                    bounds.left, bounds.top,
                    bounds.left, bounds.top + cornerRadius
                )
            }
            path.lineTo(bounds.left, bounds.bottom - cornerRadius)
            path.cubicTo(
                bounds.left, bounds.bottom - cornerRadius,
                bounds.left, bounds.bottom,
                bounds.left + cornerRadius, bounds.bottom
            )

            path.lineTo(bounds.right - cornerRadius, bounds.bottom)
            path.cubicTo(
                bounds.right - cornerRadius, bounds.bottom,
                bounds.right, bounds.bottom,
                bounds.right, bounds.bottom - cornerRadius
            )

            path.lineTo(bounds.right, bounds.top + cornerRadius)
            // Right-aligned boxes share the same right edge, so the right side needs no joint
            // curve.
            if (alignment != Gravity.RIGHT) {
                path.cubicTo(
                    bounds.right, bounds.top + cornerRadius,
                    bounds.right, bounds.top,
                    bounds.right + pLCurve, bounds.top
                )
                path.lineTo(prevRight - pLCurve, bounds.top)
                path.cubicTo(
                    prevRight - pLCurve, bounds.top,
                    prevRight, bounds.top,
                    prevRight, prevBottom - cornerRadius
                )
            } else {
                path.lineTo(prevRight, prevBottom - cornerRadius)
            }
            path.cubicTo(
                prevRight, prevBottom - cornerRadius,
                prevRight, prevBottom,
                prevRight - cornerRadius, prevBottom
            )
            path.lineTo(prevLeft + cornerRadius, prevBottom)
            path.cubicTo(
                prevLeft + cornerRadius, prevBottom,
                prevLeft, prevBottom,
                prevLeft, bounds.top - cornerRadius
            )
            canvas.drawPath(path, outlinePaint)
        }

        // Recorded for the next line's joint.
        prevWidth = boxWidth
        prevLeft = bounds.left
        prevRight = bounds.right
        prevBottom = bounds.bottom
        prevTop = bounds.top
    }
}
