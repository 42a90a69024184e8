/*
 * Stateless helpers that keep caption styling as spans on a SpannableStringBuilder and size the
 * text for drawing. Per-word styling goes from a list of WordDrawRecord into TextStyleSpan ranges
 * and comes back out as (decoration, color) pairs. Both directions assume the text is the record
 * words joined by one separator character. Selection editors read or replace those spans for a
 * range. Highlight helpers add background spans or change the paint. applyDrawRecords strips every
 * TextStyleSpan, so calling it after applyActiveWordSpans erases an active word's text-style
 * highlight.
 */
package org.evvora.autocaptions.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.max

abstract class CaptionSpans {
    companion object {
        /**
         * Sentinel for "no explicit color": applyDrawRecords turns a record with this color into a
         * span with a null text color, and extractDrawRecords maps a null span color back to it.
         */
        private var defaultColor = -623
        private var defaultTextSize = 32f.toFloat()
        val defaultRadius = 10f.toFloat()
        private var defaultSpacing = 8f.toFloat()

        /**
         * Codes are 1 bold, 2 italic, 3 both, 4 underline and 5 strikethrough; any other value
         * only clears spans. Bold and italic are set on the paint, not as spans, and are only
         * switched on here. A reused paint keeps them after a later call with 0 unless the caller
         * resets isFakeBoldText and textSkewX.
         */
        fun applyTextDecoration(
            spannableString: SpannableStringBuilder,
            paint: TextPaint,
            textDecoration: Int
        ) {

            // 1. Clear all UnderlineSpan and StrikethroughSpan from the entire text.
            val underlineSpans = spannableString.getSpans(
                0,
                spannableString.length,
                UnderlineSpan::class.java
            )
            // Removing before setting means repeated calls never stack decoration spans on the
            // same text.
            for (span in underlineSpans) {
                spannableString.removeSpan(span)
            }
            val strikethroughSpans = spannableString.getSpans(
                0,
                spannableString.length,
                StrikethroughSpan::class.java
            )
            for (span in strikethroughSpans) {
                spannableString.removeSpan(span)
            }

            // 2. Apply the new decoration.
            when (textDecoration) {
                1 -> { // Bold
                    paint.isFakeBoldText = true
                }
                2 -> { // Italic
                    // -0.25 is the usual skew for synthetic italic; negative values lean glyphs to
                    // the right.
                    paint.textSkewX = -0.25f
                }
                3 -> { // Bold & Italic
                    paint.isFakeBoldText = true
                    paint.textSkewX = -0.25f
                }
                4 -> { // Underline
                    // The span covers the text as it is now; because it is exclusive-exclusive,
                    // characters inserted later at either end are not underlined.
                    spannableString.setSpan(
                        UnderlineSpan(),
                        0,
                        spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                5 -> { // Strikethrough
                    spannableString.setSpan(
                        StrikethroughSpan(),
                        0,
                        spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        /**
         * Lays the text out at the given width and draws it at the canvas origin, so the caller
         * positions it by translating the canvas first. A null paint draws nothing.
         */
        fun drawText(
            canvas: Canvas,
            text: CharSequence,
            alignment: Layout.Alignment,
            box_width: Int,
            paint: TextPaint?
        ) {
            if (paint == null) return
            // A zero or negative box width becomes 1, so the builder always gets a positive wrap
            // width.
            val width = box_width.coerceAtLeast(1)
            val layout = StaticLayout.Builder
                .obtain(text, 0, text.length, paint, width)
                .setAlignment(alignment)
                .build()
            layout.draw(canvas)
        }

        /**
         * Shrink-wraps the layout. It wraps at the box width, measures the widest line, and
         * rewraps at that narrower width if this adds no lines and stays within limit_lines.
         * Example: with a box of 500 and a widest line of 320, a second layout is built at 320; if
         * that turns 2 lines into 3, the 500-wide layout is returned.
         */
        fun buildStaticLayout(
            text: CharSequence,
            paint: TextPaint,
            alignment: Layout.Alignment,
            box_width: Int,
            limit_lines: Int
        ): StaticLayout {
            val width = box_width.coerceAtLeast(1)
            val layout = StaticLayout.Builder
                .obtain(text, 0, text.length, paint, width)
                .setAlignment(alignment)
                .build()
            val measuredWidth = max(1, measureMaxLineWidth(paint, layout))
            // Text already as wide as the box cannot shrink, so the first layout is kept.
            if (measuredWidth >= width) {
                return layout
            }

            val prediction = StaticLayout.Builder
                .obtain(text, 0, text.length, paint, measuredWidth)
                .setAlignment(alignment)
                .build()
            // The measured width is truncated to Int, so the narrower wrap can break a line
            // earlier; this check falls back to the full-width layout in that case.
            if (prediction.lineCount > layout.lineCount || prediction.lineCount > limit_lines) {
                return layout
            }

            return prediction
        }

        /**
         * Returns the widest line in pixels, truncated to Int, by measuring each trimmed line word
         * by word. A word runs up to and including the next space, so inter-word spaces count, but
         * whitespace removed by trim does not. A word under TextStyleSpans is measured once per
         * span with a paint copy carrying that span's typeface style and draw state, and the
         * widest result is used. Bold words therefore count at their bold width.
         */
        fun measureMaxLineWidth(regularTextPaint: TextPaint, staticLayout: StaticLayout): Int {
            var maxLineWidth = 0f
            for (lineIndex in 0 until staticLayout.lineCount) {
                val lineStart = staticLayout.getLineStart(lineIndex)
                val lineEnd = staticLayout.getLineEnd(lineIndex)
                var lineText = staticLayout.text.subSequence(lineStart, lineEnd).trim()

                var lineWidth = 0f
                var start = 0
                while (start < lineText.length) {
                    val nextSpaceIndex = lineText.indexOf(' ', start)
                    val end = if (nextSpaceIndex == -1) lineText.length else lineText.indexOf(
                        ' ',
                        start
                    ) + 1
                    val word = lineText.subSequence(start, end)

                    // Falls back to the regular paint when the line text is not Spanned or has no
                    // TextStyleSpan over this word.
                    val spans = (word as? Spanned)?.getSpans(
                        0,
                        word.length,
                        TextStyleSpan::class.java
                    )

                    val wordWidth = if (spans.isNullOrEmpty()) {
                        regularTextPaint.measureText(word.toString())
                    } else {
                        spans.maxOf { span ->
                            val styledPaint = TextPaint(regularTextPaint)
                            styledPaint.typeface = Typeface.create(styledPaint.typeface, span.typefaceStyle)
                            span.updateDrawState(styledPaint)
                            styledPaint.measureText(word.toString())
                        }
                    }

                    lineWidth += wordWidth
                    start = end
                }

                if (maxLineWidth < lineWidth)
                    maxLineWidth = lineWidth
            }

            return maxLineWidth.toInt()
        }

        /**
         * Rebuilds per-word TextStyleSpans from the records. The text must hold the record words
         * in order, each followed by one separator character: records "Hi" and "there" give spans
         * at 0..2 and 3..8. Empty words are skipped without moving the position. A range past the
         * end of the text makes setSpan throw.
         */
        fun applyDrawRecords(
            drawRecordList: MutableList<WordDrawRecord>,
            spannableString: SpannableStringBuilder,
            colorPrimary: Int,
        ) {
            val createdSpans = spannableString.getSpans(
                0,
                spannableString.length,
                TextStyleSpan::class.java
            )
            // Every existing TextStyleSpan goes, including those that applyActiveWordSpans added,
            // so the records become the only source of per-word style.
            for (span in createdSpans) {
                spannableString.removeSpan(span)
            }

            var start = 0
            for (record in drawRecordList) {
                if (record.getWord().isEmpty())
                    continue
                val end = start + record.getWord().length

                // A color equal to colorPrimary or defaultColor is stored as null, so those words
                // follow the paint color instead of a fixed one.
                val textColor = if (record.getColor() == colorPrimary || record.getColor() == defaultColor) null else ColorStateList
                    .valueOf(record.getColor())
                // Styles 1 and 2 map to the bold and italic bits, and 3 sets both (1 or 2 = 3).
                // Styles 4 and 5 give 0 here and set underline or strikethrough below instead.
                val textStyle = record.getStyle().let {
                    val bold = when (it) {
                        1, 3 -> 1 // Bold (or BoldItalic)
                        else -> 0 // None
                    }
                    val italic = when (it) {
                        2, 3 -> 2 // Italic (or BoldItalic)
                        else -> 0 // None
                    }
                    bold or italic // Combine the results
                }
                val isUnderlined = record.getStyle() == 4
                val isStrikethrough = record.getStyle() == 5

                spannableString.setSpan(
                    TextStyleSpan(
                        record.getWord(),
                        null,
                        textStyle,
                        -1,
                        textColor,
                        null,
                        isUnderlined,
                        isStrikethrough
                    ),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Skips the single separator character after each word.
                start = end + 1
            }

        }

        /**
         * Reads the TextStyleSpans back as (decoration code, color) pairs ordered by span start,
         * the reverse of applyDrawRecords. Spans are keyed by start index, so when two start at
         * the same position only the one met last in getSpans order is kept. A null span color
         * comes back as defaultColor.
         */
        fun extractDrawRecords(
            spannableString: SpannableStringBuilder
        ): MutableList<Pair<Int, Int>> {
            val spans = spannableString.getSpans(
                0,
                spannableString.length,
                TextStyleSpan::class.java
            )
            val notesSpanEnd = mutableMapOf<Int, TextStyleSpan>()

            for (span in spans) {
                val indexSpan = spannableString.getSpanStart(span)
                notesSpanEnd[indexSpan] = span
            }

            val spansList: MutableList<Pair<Int, Int>> = mutableListOf()
            for ((_, span) in notesSpanEnd.toSortedMap()) {
                val color = if (span.textColor == null) defaultColor else span.textColor.defaultColor

                // applyDrawRecords sets at most one of these flags per span, so a span it made
                // maps back to the style of its original record.
                val textDecoration = when {
                    // Bold and italic styles take precedence over decorations
                    span.textStyle == 3 -> 3 // Bold & Italic
                    span.textStyle == 2 -> 2 // Italic
                    span.textStyle == 1 -> 1 // Bold
                    span.underlined -> 4 // Underline
                    span.strikethrough -> 5 // Strikethrough
                    else -> 0 // None
                }

                spansList.add(Pair(textDecoration, color))
            }

            return spansList
        }

        /**
         * Returns atan2(MSKEW_X, MSCALE_X) in radians. For a matrix from setRotate(30f) those
         * values are -sin 30° and cos 30°, so the result is about -0.5236, the negated rotation
         * angle. A uniform scale cancels out of the ratio.
         */
        fun getRotationAngle(scaled: Matrix): Float {
            val values = FloatArray(9)
            scaled.getValues(values)
            val scaleX = values[Matrix.MSCALE_X]
            val skewX = values[Matrix.MSKEW_X]
            return atan2(skewX.toDouble(), scaleX.toDouble()).toFloat()
        }

        fun radiansToDegrees(radians: Float): Float {
            val degrees = radians * 180.0 / Math.PI
            return degrees.toFloat()
        }

        fun degreesToRadians(degrees: Float): Float {
            return (degrees * PI / 180.0).toFloat()
        }

        fun isAllZero(array: FloatArray?): Boolean {
            // A null array counts as all zero; returns early on the first non-zero value
            array?.forEach {
                if (it != 0f) {
                    return false
                }
            }
            return true
        }

        /**
         * Returns the decoration code of the first TextStyleSpan in the range that carries any
         * style, using the same codes as applyTextDecoration, or 0 when none does. Later spans are
         * checked only when earlier ones carry no style.
         */
        fun getTextStyleAt(spannableString: SpannableStringBuilder, start: Int, end: Int): Int {
            val spans = spannableString.getSpans(
                start,
                end,
                TextStyleSpan::class.java
            )
            for (span in spans) {
                //return priority: strike, underline, bold & italic, italic, bold
                if (span.strikethrough)
                    return 5
                if (span.underlined)
                    return 4
                if (span.textStyle == 3)
                    return 3
                if (span.textStyle == 2)
                    return 2
                if (span.textStyle == 1)
                    return 1

            }
            return 0
        }

        /**
         * There are three possible results. It returns the first span's color, or null when that
         * span has no color and so follows the paint. When the range has no TextStyleSpan at all,
         * it returns Color.BLACK.
         */
        fun getTextColorAt(spannableString: SpannableStringBuilder, start: Int, end: Int): Int? {
            val spans = spannableString.getSpans(
                start,
                end,
                TextStyleSpan::class.java
            )
            if (spans.isNotEmpty())
                return if (spans[0].textColor == null) null else spans[0].textColor.defaultColor
            return Color.BLACK
        }

        /**
         * Clears style and color for the range by replacing each overlapping TextStyleSpan with a
         * plain one that keeps its word.
         */
        fun resetSpanStyle(
            spannableString: SpannableStringBuilder,
            start: Int,
            end: Int
        ) {

            // Get all TextStyleSpans at the selection range
            val spans = spannableString.getSpans(
                start,
                end,
                TextStyleSpan::class.java
            )

            for (span in spans) {
                // Remove the old span
                spannableString.removeSpan(span)

                val spanUpdated = TextStyleSpan(
                    span.word,
                    null,
                    0,
                    -1,
                    null,
                    null,
                    false,
                    false
                )

                // The replacement covers start..end, not the old span's own range, so a span
                // reaching outside the selection is cut to the selection. With several overlapping
                // spans, several plain spans end up over the same range.
                spannableString.setSpan(
                    spanUpdated,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        /**
         * Restyles a selection with one decoration code, using the same codes as
         * applyTextDecoration, and a color; a null color removes any fixed color. Codes 4 and 5
         * become underline or strikethrough with no bold or italic, and unknown codes clear all
         * styling.
         */
        fun updateSpanStyle(
            color: Int?,
            textStyle: Int,
            spannableString: SpannableStringBuilder,
            start: Int,
            end: Int
        ) {
            val spans = spannableString.getSpans(
                start,
                end,
                TextStyleSpan::class.java
            )
            val newTextStyle = when (textStyle) {
                1 -> 1 // Bold
                2 -> 2 // Italic
                3 -> 3 // Bold & Italic
                else -> 0 // None
            }
            val newUnderlined = textStyle == 4
            val newStrikethrough = textStyle == 5

            for (span in spans) {
                // Remove the old span
                spannableString.removeSpan(span)

                val spanUpdated = TextStyleSpan(
                    span.word,
                    null,
                    newTextStyle,
                    -1,
                    if (color != null) ColorStateList.valueOf(color) else null ,
                    null,
                    newUnderlined,
                    newStrikethrough
                )

                // As in resetSpanStyle, each new span takes the selection bounds, not those of the
                // span it replaces.
                spannableString.setSpan(
                    spanUpdated,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        /**
         * Creates a stroke Paint by cloning the fill Paint and configuring
         * the stroke properties according to StrokeStyle.
         *
         * Returns null if stroke should not be drawn.
         */
        fun createStrokePaint(
            fillPaint: TextPaint,
            strokeStyle: StrokeStyle
        ): TextPaint? {

            if (!strokeStyle.isEnabled()) {
                return null
            }

            val strokePaint = TextPaint(fillPaint).apply {
                // Runs before the stroke settings, so any of these properties it sets is
                // overwritten by the lines below.
                Coordinates.preparePaint(this)
                style = Paint.Style.STROKE
                strokeJoin = Paint.Join.ROUND
                strokeMiter = 10f
                strokeWidth = strokeStyle.getWidth()
                color = strokeStyle.getColor()
                // Shader and shadow are cleared so the outline draws in the flat stroke color even
                // when the fill paint carries a gradient or shadow from drawHighlight.
                shader = null
                clearShadowLayer()
            }

            return strokePaint
        }

        /**
         * Converts dp to pixels, rounding to nearest: density 2.75 and width 5 give 13.75 + 0.5 =
         * 14.25, so 14. A width of 0 always gives 0.
         */
        fun getRelativePaintWidthSize(context: Context, width: Int): Int {
            val scale = context.resources.displayMetrics.density
            return (scale * width + 0.5f).toInt()
        }

        /**
         * Applies background span highlight to record.
         */
        fun applyShadowSpan(
            context: Context,
            spannableString: SpannableStringBuilder,
            paint: Paint,
            highlighter: Int,
            colorStyle: ColorStyle,
            horizontal_alignment: Int,
            originalRadius: Float
        ): RoundedBackgroundSpan? {
            // Only the codes in category 1000, other than 1000 itself, produce a span; any other
            // code returns null without touching the text or paint.
            if (TextHighlightOptions.getCategory(highlighter) != 1000 || highlighter == 1000)
                return null

            // The radius is the user radius, floored at 0.1, times 5 dp in pixels: density 2 and
            // radius 1.5 give 1.5 × 10 = 15 px.
            val spanRadius = max( 0.1f, originalRadius) * getRelativePaintWidthSize(context, 5)
            // Codes 1001 and 1002 get zero padding, since 0 dp rounds to 0 px; 1003 and 1004 get
            // padding equal to the radius.
            val spanPadding = when (highlighter) {
                1001, 1002 ->  getRelativePaintWidthSize(context, 0).toFloat()
                1003, 1004 -> getRelativePaintWidthSize(
                    context,
                    5
                ) * max( 0.1f, originalRadius)
                else -> 0f
            }
            // 1002 and 1004 are the half-transparent variants.
            val spanAlpha = if (highlighter == 1002 || highlighter == 1004) 128 else 255

            val spanObject = RoundedBackgroundSpan(
                colorStyle.getBackgroundColor(),
                spanAlpha,
                spanRadius,
                spanPadding
            )


            paint.color = colorStyle.getTextColor()
            // Alignment codes 0, 1 and 2 map to left, center and right; any other value leaves the
            // span's own default.
            when (horizontal_alignment) {
                0 -> spanObject.setAlignment(Gravity.LEFT)
                1 -> spanObject.setAlignment(Gravity.CENTER)
                2 -> spanObject.setAlignment(Gravity.RIGHT)
            }

            // Shadow color 0 is fully transparent, so this adds no visible shadow; its radius
            // equals the span padding.
            paint.setShadowLayer(spanPadding, 0f, 0f, 0)

            spannableString.setSpan(
                spanObject, 0,
                spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spanObject
        }

        /**
         * Applies the highlight selected by [highlighter] to the text.
         */
        fun drawHighlight(
            context: Context,
            canvas: Canvas,
            textPaint: Paint,
            background: RectF,
            spannableString: SpannableStringBuilder,
            highlighter: Int,
            colorStyle: ColorStyle,
            horizontal_alignment: Int,
            height: Int,
            originalRadius: Float
        ) {
            // Earlier background spans are removed first, so switching away from a category-1000
            // highlight leaves no background behind; this runs even for empty text.
            val highlightSpans =
                spannableString.getSpans(0, spannableString.length, RoundedBackgroundSpan::class.java)
            for (span in highlightSpans) {
                spannableString.removeSpan(span)
            }

            if (spannableString.isEmpty()) {
                return
            }

            // No branch matches a category's base code (100, 1000, 10000 or 100000), so those
            // codes draw nothing. Category 100 fills the given rectangle behind the text, half
            // transparent for 102.
            if (TextHighlightOptions.getCategory(highlighter) == 100 && highlighter != 100) {
                val backgroundPaint = Paint().apply {
                    style = Paint.Style.FILL_AND_STROKE
                    color = colorStyle.getBackgroundColor()
                    strokeWidth = 1f
                }
                if (highlighter == 102)
                    backgroundPaint.alpha = 128
                canvas.drawRect(background, backgroundPaint)
                textPaint.color = colorStyle.getTextColor()
                return
            }

            if (TextHighlightOptions.getCategory(highlighter) == 1000 && highlighter != 1000) {
                applyShadowSpan(
                    context,
                    spannableString,
                    textPaint,
                    highlighter,
                    colorStyle,
                    horizontal_alignment,
                    originalRadius
                )
                return
            }

            // The shadow and color changes stay on textPaint, because this method never clears
            // them. A caller reusing the paint must reset it before choosing another highlighter.
            if (TextHighlightOptions.getCategory(highlighter) == 10000 && highlighter != 10000) {
                when (highlighter) {
                    10001 -> {
                        textPaint.setShadowLayer(
                            3f,
                            3f,
                            3f,
                            Color.BLACK
                        )
                    }

                    10002 -> {
                        val shadowColor = Color.RED
                        textPaint.setShadowLayer(3f, 3f, 3f, shadowColor)
                    }

                    10003 -> {
                        // 10003 and 10004 draw black text with a centered glow in the style's
                        // shadow color; 10004 differs only by its wider blur radius.
                        textPaint.color = Color.BLACK
                        textPaint.setShadowLayer(
                            10f,
                            0f,
                            0f,
                            colorStyle.getShadowColor()
                        )
                    }

                    10004 -> {
                        textPaint.color = Color.BLACK
                        textPaint.setShadowLayer(
                            20f,
                            0f,
                            0f,
                            colorStyle.getShadowColor()
                        )
                    }
                }
                return
            }

            if (TextHighlightOptions.getCategory(highlighter) == 100000 && highlighter != 100000) {
                val color1 = textPaint.color
                // Any code in this category other than 100002 to 100004, such as 100001, uses red.
                val color2 = when (highlighter) {
                    100002 -> Color.YELLOW
                    100003 -> Color.GREEN
                    100004 -> Color.GRAY
                    else -> Color.RED
                }

                // A vertical gradient runs from the paint's current color at y 0 to color2 at y
                // height; CLAMP keeps the end colors beyond that range.
                val gradient = LinearGradient(
                    0f, 0f, 0f, height.toFloat(),
                    color1,
                    color2,
                    Shader.TileMode.CLAMP
                )
                textPaint.shader = gradient
                return
            }

        }

        /**
         * Marks the currently spoken word, the record whose duration is 1, using the same
         * one-separator word positions as applyDrawRecords.
         */
        fun applyActiveWordSpans(
            drawRecordList: MutableList<WordDrawRecord>,
            spannableString: SpannableStringBuilder,
            type: Int,
            activeWordStyle: ActiveWordStyle,
            radius: Float
        ) {
            // Turning the feature off removes only RoundedBackgroundSpan2 spans; a type-1
            // TextStyleSpan from an earlier call stays until applyDrawRecords clears the
            // TextStyleSpans.
            if (type == 0 || !activeWordStyle.isEnabled()) {
                val spans = spannableString.getSpans(
                    0,
                    spannableString.length,
                    RoundedBackgroundSpan2::class.java
                )
                for (span in spans) {
                    spannableString.removeSpan(span)
                }
                return
            }

            if (spannableString.isEmpty()) {
                return
            }

            val previousBackgroundSpans = spannableString.getSpans(
                0,
                spannableString.length,
                RoundedBackgroundSpan2::class.java
            )
            for (span in previousBackgroundSpans) {
                spannableString.removeSpan(span)
            }

            var start = 0
            for (record in drawRecordList) {
                if (record.getWord().isEmpty()) {
                    continue
                }
                val end = start + record.getWord().length
                // The length check skips words whose range would run past the text, so a record
                // list longer than the text does not throw here.
                if (1 == record.getDuration() && spannableString.length >= end) {
                    if (activeWordStyle.getHighlightType() == 1) {
                        // Codes 1 to 3 keep their bold and italic meaning; underline and
                        // strikethrough codes become plain.
                        val textStyle = when (activeWordStyle.getTextStyle()) {
                            1 -> 1 // Bold
                            2 -> 2
                            3 -> 3
                            else -> 0 // None
                        }

                        spannableString.setSpan(
                            TextStyleSpan(
                                record.getWord(),
                                null,
                                textStyle,
                                -1,
                                ColorStateList.valueOf(
                                    activeWordStyle.getTextColor()
                                ),
                                null,
                                false,
                                false
                            ),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } else if (activeWordStyle.getHighlightType() == 2) {
                        // The radius is floored at 1 before it is passed through
                        // RecordHelper.scaleRadius.
                        val spanRadius = max( 1f, radius)
                        val spanObject = RoundedBackgroundSpan2(
                            activeWordStyle.getBackgroundColor(),
                            activeWordStyle.getTextColor(),
                            RecordHelper.scaleRadius(spanRadius)
                        )

                        spannableString.setSpan(
                            spanObject, start,
                            end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                start = end + 1
            }
        }
    }
}
