package org.evvora.autocaptions.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Editor-overlay text view that renders and manipulates a caption [Record]
 * on top of a background bitmap. Owns a StaticLayout from the spans helper and a
 * per-word draw model (WordDrawRecords) for highlight rendering.
 */
class AwesomeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr), View.OnTouchListener {

    companion object

    private var lastWidth = 0
    private var lastHeight = 0

    var orientation = 0 // PORTRAIT 0, REVERSE_PORTRAIT 180, LANDSCAPE 90, REVERSE_LANDSCAPE 270
    var bottomAspected = 0.0f
    var centerAspected = 0.0f
    var allowedTextWidth = 0
    var myTextSize = 140
    var updatedTextSize = myTextSize
        private set
    private var myPoints = floatArrayOf(0.0f, 0.0f, 0.0f)
    var myTextColor = Color.BLACK
    var myTextHighlight = 1000
    var myTextAlignment = 1
    var myTextEmphasis = 0
    var myTextBox = 0
    var myTextBoxColor = Color.parseColor("#D862BC")
    private var textStyle: ActiveWordStyle = ActiveWordStyle.none()
    var colorPicking = false
    var myFont = 0
    var myBottom = -1.0f
    var sizeType = 0 // 0 - bottom, 1 - tiktok
    var bitmapHeight = -1 // height of backing bitmap at 100% scale
    var bitmapWidth = -1 // width of backing bitmap at 100% scale
    var editing = 0 // 0 - no editing, 1 - horizontal, 2 - free, 3 - centered
    var aspect = 1 // 1 - original, 2 - 9/16, 3 - 1/1 , 4 - 16/9
    val drawRecordList = mutableListOf<WordDrawRecord>()
    private var centerX = 0f
    private var centerY = 0f
    private var layoutWidth = 0

    private var staticLayout: StaticLayout? = null
    private var spannableText: SpannableStringBuilder? = null
    private var currentRecord: Record? = null

    private var wordStart = 0
    private var wordEnd = 0

    // When true, measure/layout in bitmap pixel space and scale into view space
    var useBitmapSpaceLayout: Boolean = false
        set(value) {
            // An unchanged value returns early to avoid discarding layout state and redrawing.
            if (field == value) return
            field = value
            // Layout width depends on coordinate space; invalidate cached layout state
            layoutWidth = 0
            clearTopPosition()
            // Force measurement on next draw
            lastWidth = 0
            lastHeight = 0
            invalidate()
        }

    private var rotation = 0f
    private var topPositionSet = false
    private var needsEditingUpdate = false
    private var touchActive = false

    private var matrix = Matrix()

    private val offset = Vector2D()
    private val touchTracker = MultiTouchTracker(2)

    init {
        setOnTouchListener(this)
    }

    /**
     * Precedence is the explicit allowed width, then the bitmap width, then the view width, never
     * below 1.
     */
    private fun computeAllowedWidth(): Int {
        if (allowedTextWidth > 0) return allowedTextWidth
        val bitmapW = bitmapWidth
        if (bitmapW > 0) return bitmapW
        return max(1, width)
    }

    private fun computeScale(): Float {
        return if (bitmapWidth > 0 && bitmapHeight > 0 && width > 0 && height > 0) {
            // This is the fit-inside scale. For a 540x1200 view over a 1080x1920 bitmap it is
            // min(0.5, 0.625) = 0.5. It falls back to 1 until both sizes are known.
            min(width.toFloat() / bitmapWidth.toFloat(), height.toFloat() / bitmapHeight.toFloat())
        } else 1f
    }

    private fun unscale(value: Float): Float {
        if (!useBitmapSpaceLayout) return value
        // The floor keeps a near-zero scale from dividing by zero. At scale 0.5, unscale(50) is
        // 100.
        val s = max(0.0001f, computeScale())
        return value / s
    }

    /**
     * Defaults to 2 lines with no record or no max-lines setting, and never goes below 1.
     */
    private fun computeMaxLines(record: Record?): Int =
        record?.let { if (CaptionLines.hasMaxLines(it)) max(1, CaptionLines.maxLines(it)) else 2 } ?: 2

    private fun computeLayoutWidth(): Int {
        val allowed = computeAllowedWidth()
        return if (useBitmapSpaceLayout) max(
            1,
            ceil(allowed * computeScale()).toInt()
        ) else allowed
    }

    private fun getLayoutAlignment(): Layout.Alignment =
        AlignmentMapper.toLayoutAlignment(myTextAlignment)


    // Apply horizontal offset and rotation for the current editing mode
    private fun applyEditingOffset() {
        if (width <= 0) return
        // Allowed width available for text (bitmap width or view width). Used for editing offsets
        val allowedWidth = if (layoutWidth > 0) {
            layoutWidth
        } else {
            computeLayoutWidth()
        }
        // Centers the wrap width in the view and is clamped to 0 when the text is wider. Width 540
        // and allowed width 500 give 20.
        val left = max(0f, (width - allowedWidth) / 2f)
        // Keeps the user's vertical position once one has been set.
        val currentY = if (topPositionSet) offset.y else 0f
        when (editing) {
            1 -> { // Horizontal with slight right and slight left margin
                rotation = CaptionSpans.degreesToRadians(0f)
                // The box moves left by 10% of the view width, floored at 0. With left 20 and
                // width 540 it ends at 0.
                val shifted = max(0f, left - width * 0.1f)
                offset.set(shifted, currentY)
            }
            2 -> { // Free centered
                rotation = CaptionSpans.degreesToRadians(-30f)
                offset.set(left, currentY)
            }
            3 -> { // Centered
                rotation = CaptionSpans.degreesToRadians(0f)
                offset.set(left, currentY)
            }
            else -> Unit
        }
        // Clearing the flag makes the offset apply once per setEditingAndRefresh call. Otherwise
        // every draw would undo drags.
        needsEditingUpdate = false
    }

    private fun loadRecords(record: Record, initialRecord: Record?, showHeyThere: Boolean) {
        drawRecordList.clear()
        for (word in record.words) {
            val wordTransformed = TextTransform.applyCase(RecordFormatter.clean(word.text), record.textCase) ?: ""
            val color = HighlightColors.wordColor(record, word)
            // Only the word equal to initialRecord gets the record's text box style. Every other
            // word gets box 0.
            val drawRecord = if (initialRecord != null && initialRecord == word) {
                WordDrawRecord(wordTransformed, color, word.textEmphasis, record.textBox)
            } else WordDrawRecord(wordTransformed, color, word.textEmphasis, 0)
            drawRecordList.add(drawRecord)
        }
        if (showHeyThere && drawRecordList.isNotEmpty()) {
            // Marks the middle word, rounding down. For 4 words that is index 1, and for 5 words
            // index 2. Empty lists are skipped.
            drawRecordList[(drawRecordList.size - 1) / 2].setDuration(1)
        }
        // The marked word is the current one: its span range, as applyDrawRecords lays the words out
        wordStart = 0
        wordEnd = 0
        for (draw in drawRecordList) {
            if (draw.getWord().isEmpty()) continue
            wordEnd = wordStart + draw.getWord().length
            if (draw.getDuration() == 1) break
            wordStart = wordEnd + 1
        }
        myTextAlignment = record.textAlignment
        myTextHighlight = record.textHighlight
        myTextColor = record.textColor
        myTextEmphasis = record.textEmphasis
        myFont = record.font
        myTextBox = record.textBox
        myTextBoxColor = record.textBoxColor
        textStyle = RecordHelper.activeWordStyle(record)
    }


    /**
     * Returns the caption bounding rect in local layout coordinates (pre-view transform).
     * This rect includes background padding.
     * - Height is the full layout height
     * - Width spans from -defaultRadius to (layoutWidth + defaultRadius), unscaled in bitmap-space mode
     */
    private fun getLayoutBounds(layout: StaticLayout): RectF {
        val padLeftOrTop = unscale(CaptionSpans.defaultRadius)
        // In bitmap-space mode the layout is built at bitmap width, so its own width is used.
        // Otherwise the cached view-space wrap width is used, clamped to at least 1.
        val width = if (useBitmapSpaceLayout) layout.width.toFloat() else max(1, layoutWidth).toFloat()
        return RectF(-padLeftOrTop, 0f, width + padLeftOrTop, layout.height.toFloat())
    }

    // Hit-test against the layout bounds (with background padding) instead of content bounds
    private fun hitTest(x: Float, y: Float): Boolean {
        val layout = staticLayout ?: return false
        // Transform touch into layout coordinates
        val inv = Matrix()
        matrix.invert(inv)
        val pts = floatArrayOf(x, y)
        inv.mapPoints(pts)

        // Treat the full layout parent bounds as hit area (includes background padding)
        val bounds = getLayoutBounds(layout)
        // Expand a bit for easier touch (constant in view space)
        val touchPad = unscale(50f)
        bounds.inset(-touchPad, -touchPad)
        return bounds.contains(pts[0], pts[1])
    }

    class MeasuredText(val lineCount: Int, val height: Int)

    fun measureText(textSizePx: Int): MeasuredText? {
        val record = currentRecord ?: return null

        val scale = if (useBitmapSpaceLayout) max(0.0001f, computeScale()) else 1f
        val baseSize = max(1, textSizePx)
        /**
         * In bitmap-space mode the size stays in bitmap px because the matrix scales it. Otherwise
         * it is scaled now, so 140 at scale 0.5 becomes 70.
         */
        val textSize = if (useBitmapSpaceLayout) max(1f, baseSize.toFloat()) else max(1f, baseSize * computeScale())

        val highlightStyle = HighlightColors.resolve(myTextColor, myTextHighlight)

        val textPaint = TextPaint().apply {
            color = highlightStyle.color
            this.textSize = textSize
            isAntiAlias = true
            typeface = MediaHelper.loadTypeface(context, myFont)
            Coordinates.applyPaintDefaults(this)
        }

        // Measure at bitmap scale, then convert back to view px via /scale
        val layoutPx = if (useBitmapSpaceLayout) {
            max(1, ceil(computeLayoutWidth() / scale).toInt())
        } else {
            max(1, computeLayoutWidth())
        }
        val updated = EditTracker.buildDisplayText(context, record, layoutPx, textSize)

        val spannable = SpannableStringBuilder(updated)
        val styles = CaptionSpans
        styles.applyDrawRecords(drawRecordList, spannable, highlightStyle.color)
        styles.applyTextDecoration(spannable, textPaint, myTextEmphasis)
        styles.applyActiveWordSpans(drawRecordList, spannable, myTextBox, textStyle, textSize)

        val structure = styles.buildStaticLayout(
            spannable,
            textPaint,
            getLayoutAlignment(),
            layoutPx,
            computeMaxLines(record)
        )
        // Convert measured height back to view pixels only in bitmap-space mode
        val measuredHeightView = if (useBitmapSpaceLayout) {
            // A 300-unit layout at scale 0.5 reports 150 view px.
            max(1, ceil(structure.height * scale).toInt())
        } else {
            structure.height
        }
        return MeasuredText(structure.lineCount, measuredHeightView)
    }

    fun clearTopPosition() {
        topPositionSet = false
    }

    fun resetLayout() {
        layoutWidth = 0
        topPositionSet = false
        lastWidth = 0
        lastHeight = 0
        invalidate()
    }

    fun setWordColor(color: Int?, style: Int) {
        // spannableText must already be set by setRecord, clearRecord or a draw. Otherwise this
        // throws.
        CaptionSpans.updateSpanStyle(color, style, spannableText!!, wordStart, wordEnd)
    }

    val currentWordColor: Int?
        get() = CaptionSpans.getTextColorAt(spannableText!!, wordStart, wordEnd)
    val currentWordStyle: Int
        get() = CaptionSpans.getTextStyleAt(spannableText!!, wordStart, wordEnd)

    fun applyCurrentWordStyle() {
        // remove any spans covering the words then apply them
        CaptionSpans.resetSpanStyle(spannableText!!, wordStart, wordEnd)
    }

    /** Gives the current word its own colour (null: the text colour) and emphasis code. */
    fun applyCurrentWordStyle(color: Int?, style: Int) {
        val record = currentRecord ?: return
        val index = drawRecordList.indexOfFirst { it.getDuration() == 1 }
        if (index < 0) return
        record.words[index].textColor = color ?: record.textColor
        record.words[index].textEmphasis = style
        updateRecord(record, null, true)
    }

    fun clearCurrentWordStyle() = applyCurrentWordStyle(null, 0)

    /** Ends the gesture in progress; the position stays where it was dragged. */
    fun finishEditing() = clearTouchActive()

    fun clearRecord() {
        currentRecord = null
        spannableText = SpannableStringBuilder("")
        invalidate()
    }

    fun setRecord(newRecord: Record, initialRecord: Record?, showHeyThere: Boolean) {
        currentRecord = newRecord
        // Wraps at the record's allowed width, or the bitmap width when it is unset, with a
        // minimum of 1. onDraw rebuilds this text whenever a record is present.
        val wrapWidth = max(1, if (newRecord.allowedWidth > 0f) newRecord.allowedWidth.toInt() else bitmapWidth)
        val updated = EditTracker.buildDisplayText(context, newRecord, wrapWidth)
        spannableText = SpannableStringBuilder(updated)
        // This must run before the highlight is resolved below, because loadRecords overwrites
        // myTextColor and myTextHighlight with the new record's values.
        loadRecords(newRecord, initialRecord, showHeyThere)
        newRecord.points?.let { myPoints = it }
        myTextSize = newRecord.textSize
        allowedTextWidth = max(0, newRecord.allowedWidth.toInt())
        val highlightStyle = HighlightColors.resolve(myTextColor, myTextHighlight)
        CaptionSpans.applyDrawRecords(drawRecordList, spannableText!!, highlightStyle.color)
        clearTopPosition()
        // Zeroing lastWidth and lastHeight makes the next onDraw recompute anchors from the new
        // points and reposition the caption.
        resetLayout()
    }

    /**
     * Get text bounding box with padding in view coordinates for hit detection.
     * @param paddingDp Padding added on each side
     * @return RectF representing the text bounds with padding, or null if there is no laid-out text
     */
    fun getTextBoundsWithPadding(paddingDp: Float): RectF? {
        val layout = staticLayout ?: return null
        // Blank or whitespace-only text has no hit area.
        if (spannableText?.toString()?.trim().isNullOrEmpty()) return null
        if (layout.lineCount <= 0 || layout.height <= 0) return null

        // Use the exact same bounds as hitTest() for consistency
        val layoutBounds = getLayoutBounds(layout)

        // Map layout bounds into view coordinates
        val tempRect = RectF()
        // mapRect returns the axis-aligned bounds of the transformed rect. For a rotated caption
        // this is larger than the drawn box.
        matrix.mapRect(tempRect, layoutBounds)

        // Add padding for easier interaction
        val paddedRect = RectF(tempRect)
        paddedRect.inset(-paddingDp, -paddingDp)

        return paddedRect
    }

    val myMatrix: FloatArray
        get() {
            val result = FloatArray(3)
            // View px are converted to bitmap px. With centerX 270, bitmapWidth 1080 and width 540
            // the result is 540. Y subtracts half the layout height to report the top, which
            // requires a layout built by a previous draw.
            result[0] = centerX * (bitmapWidth.toFloat() / width.toFloat())
            result[1] =
                (centerY * (bitmapHeight.toFloat() / height.toFloat())
                    - staticLayout!!.height / 2f * (bitmapHeight.toFloat() / height.toFloat()))
            // The angle read from the matrix is negated in the reported value.
            result[2] = -CaptionSpans.getRotationAngle(matrix)
            return result
        }

    val myWords: List<Pair<Int, Int>>
        get() = CaptionSpans.extractDrawRecords(spannableText!!)

    val currentTopY: Float
        get() {
            if (topPositionSet) {
                // topY should reflect the caption box top where y=0 is the top of the layout
                return max(0f, offset.y)
            }
            // points[1] is treated as the top in bitmap px. 400 on a 1920 bitmap in a 960 view
            // gives 200.
            if (bitmapHeight > 0 && height > 0 && myPoints.size > 1) {
                // fallback to top margin in bitmap space scaled into view
                val topPixel = myPoints[1] * (height.toFloat() / bitmapHeight.toFloat())
                if (topPixel > 0f) return topPixel
            }
            // if no top margin defined, approximate from measured text block centered in view
            val m = measureText(myTextSize)
            // A 200 px block in a 960 view gives 380.
            return if (m != null && height > 0) max(0f, (height - m.height) / 2f) else 0f
        }

    val allowedWidth: Float
        get() = computeAllowedWidth().toFloat()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (spannableText == null) return

        // Anchors are recomputed only when the size changes. Setting lastWidth to 0 forces this
        // path.
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width
            lastHeight = height
            // All-zero points mean no saved position, so the caption defaults to the vertical
            // middle. With bitmapHeight 1920 and height 960, myBottom is 960 and bottomAspected is
            // 480.
            if (CaptionSpans.isAllZero(myPoints)) {
                myBottom = bitmapHeight / 2f
                bottomAspected = myBottom / (bitmapHeight.toFloat() / height.toFloat())
                centerAspected = width.toFloat() / 2
                // reset layout width; will be recomputed below
                layoutWidth = 0
            } else {
                bottomAspected = (height - myPoints[1] * (height.toFloat() / bitmapHeight.toFloat()))
                centerAspected = (myPoints[0] * (width.toFloat() / bitmapWidth.toFloat()))
                rotation = myPoints[2]
                layoutWidth = computeLayoutWidth()
            }
            // Clearing this makes the block below recompute offset from the new anchors. Without
            // it a size change would keep the stale position.
            clearTopPosition()
        }

        val scale = if (useBitmapSpaceLayout) max(0.0001f, computeScale()) else 1f
        updatedTextSize = myTextSize
        val layoutTextSize = if (useBitmapSpaceLayout) max(1f, updatedTextSize.toFloat()) else max(1f, updatedTextSize * computeScale())

        val highlightStyle = HighlightColors.resolve(myTextColor, myTextHighlight)

        val textPaint = TextPaint().apply {
            color = highlightStyle.color
            textSize = layoutTextSize
            isAntiAlias = true
            Coordinates.applyPaintDefaults(this)
        }
        textPaint.typeface = MediaHelper.loadTypeface(context, myFont)

        // Ensure draws always honor current view width
        if (layoutWidth == 0) {
            layoutWidth = computeLayoutWidth()
        }

        // Apply editing offset if flagged
        if (needsEditingUpdate) {
            applyEditingOffset()
        }

        val record = currentRecord
        val styleState = StyleFactory.fromRecord(record)

        if (record != null) {
            // Rebuild spannable from canonical text at padded allowed width using bitmap px
            val layoutPx = if (useBitmapSpaceLayout) max(1, ceil(layoutWidth / scale).toInt()) else max(1, layoutWidth)
            val updated = EditTracker.buildDisplayText(context, record, layoutPx, layoutTextSize)
            spannableText = SpannableStringBuilder(updated)
            // Reassign draw records to keep colors consistent
            CaptionSpans.applyDrawRecords(drawRecordList, spannableText!!, highlightStyle.color)
        }

        // Apply decoration and active-word backgrounds (on layout coordinates)
        val styles = CaptionSpans
        styles.applyTextDecoration(spannableText!!, textPaint, myTextEmphasis)
        styles.applyActiveWordSpans(drawRecordList, spannableText!!, myTextBox, textStyle, layoutTextSize)

        val strokePaint = styles.createStrokePaint(textPaint, styleState)
        val layoutAlignment = AlignmentMapper.toLayoutAlignment(myTextAlignment)
        // Build static layout within padded wrap width so alignment centers inside the parent
        // Use bitmap pixels for layout, then translate into view space via matrix
        val layoutWidthPx = max(1, if (useBitmapSpaceLayout) ceil(layoutWidth / scale).toInt() else layoutWidth)
        val structure = styles.buildStaticLayout(
            spannableText!!,
            textPaint,
            layoutAlignment,
            layoutWidthPx,
            computeMaxLines(record)
        )
        staticLayout = structure

        val maxLineWidth = styles.measureMaxLineWidth(textPaint, structure)

        val y = when (sizeType) {
            0 -> { // bottom
                when (orientation) {
                    90 -> width - bottomAspected
                    270, 180 -> -bottomAspected
                    else -> height - bottomAspected
                }
            }
            else -> { // tiktok
                height - bottomAspected
            }
        }
        val whereY = max(y, 0f)
        if (!topPositionSet) {
            // Keep X aligned using centerAspected; Y starts at computed top
            offset.set(centerAspected - layoutWidth / 2, whereY)
            topPositionSet = true
        }

        // Compute final rotation in degrees
        var degrees = styles.radiansToDegrees(rotation)

        // Widest line, scaled into view space in bitmap-space mode
        var lineWidth = maxLineWidth.toFloat()
        if (useBitmapSpaceLayout) {
            lineWidth *= scale
        }
        // Left of the content box, centered within the wrap width
        var boxLeft = offset.x + (layoutWidth - lineWidth) / 2f

        // Center layout
        if (editing == 2 || editing == 3) {
            // Modes 2 and 3 ignore the dragged x and center on the view.
            boxLeft = width / 2f - lineWidth / 2f
        }

        if (editing == 3) {
            // Mode 3 also resets the stored rotation, so any rotation from a two-finger gesture is
            // discarded on each draw.
            rotation = 0f
            degrees = 0f
        }

        // Apply center to matrix (center of box), then rotate, then scale from padded-center, then translate by left offset
        val centerX = Coordinates.snapToPixel(if (useBitmapSpaceLayout) boxLeft + lineWidth / 2f else boxLeft + layoutWidth / 2f)
        val layoutHeight = if (useBitmapSpaceLayout) structure.height * scale else structure.height.toFloat()
        val centerY = Coordinates.snapToPixel(offset.y + layoutHeight / 2f)
        matrix = Matrix()
        // Post-operations apply after what is already in the matrix. A layout point is therefore
        // moved so the layout center is at the origin, then scaled into view px, rotated, and
        // finally placed at the center.
        if (useBitmapSpaceLayout) {
            // In bitmap-space mode: translate center to origin, scale, rotate, then move to center
            val pre = -structure.width / 2f
            matrix.postTranslate(pre, -structure.height / 2f)
            matrix.postScale(scale, scale)
            matrix.postRotate(degrees)
            matrix.postTranslate(centerX, centerY)
        } else {
            // Pre-operations produce the same chain without scaling. The layout is shifted by half
            // its size, rotated, then moved to the center.
            matrix.preTranslate(centerX, centerY)
            matrix.preRotate(degrees)
            // Move from center to the top-left of the padded wrap box
            val pre = -layoutWidth / 2f
            matrix.preTranslate(pre, -structure.height / 2f)
        }
        // Stored so myMatrix can report the position in bitmap px.
        this.centerX = centerX
        this.centerY = centerY
        canvas.save()
        // This replaces the canvas matrix rather than concatenating it. The restore call below
        // puts the previous one back.
        canvas.setMatrix(matrix)
        // Draw background for text box (bgType) - expand to match transformed parent `bounds`
        val lf = if (useBitmapSpaceLayout) structure.width.toFloat() else layoutWidth.toFloat()
        // Right padding is unscaled in bitmap mode
        val rightPad = if (useBitmapSpaceLayout) unscale(CaptionSpans.defaultRadius) else CaptionSpans.defaultRadius
        val expanded = RectF(-CaptionSpans.defaultRadius, 0f, lf + rightPad, structure.height.toFloat())
        // Draw background in local layout coordinates, then draw text on top
        styles.drawHighlight(
            context,
            canvas,
            textPaint,
            expanded,
            spannableText!!,
            myTextHighlight,
            highlightStyle,
            myTextAlignment,
            structure.height,
            1.0f
        )

        styles.drawText(
            canvas,
            spannableText!!,
            layoutAlignment,
            structure.width,
            strokePaint
        )

        // Draw the layout itself (alignment handled by StaticLayout)
        structure.draw(canvas)
        canvas.restore()
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // used for custom tools and editing
        if (colorPicking) return false
        if (editing == 0) return false
        try {
            when (motionEvent.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Start a drag only if the initial pointer hits the caption bounds
                    touchActive = hitTest(motionEvent.x, motionEvent.y)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchActive = false
                }
            }
            // Pointers are tracked even when inactive, so positions stay current for the next
            // gesture.
            touchTracker.updatePointers(motionEvent)

            // Movements only apply when the gesture started over the text
            if (touchActive) {
                if (touchTracker.countActivePointers() == 1) {
                    val position = touchTracker.getPointerPosition(0)
                    offset.add(position)
                } else if (touchTracker.countActivePointers() == 2) {
                    val p1 = touchTracker.getAveragePoint(0, 1)
                    val p2 = touchTracker.getBlendedPoint(0, 1)
                    val deltaAngle = Vector2D.angleBetween(p1, p2)
                    rotation -= deltaAngle
                }
            }
            invalidate()
            return true
        } catch (e: Throwable) {
            return false
        }
    }

    fun setEditingAndRefresh(mode: Int) {
        editing = mode
        // The offset for the new mode is applied on the next draw, once layoutWidth is known.
        needsEditingUpdate = true
        invalidate()
    }

    // Apply both text size and top-left offset from a measurement
    fun setTextSizeAndOffset(sizePx: Int, topY: Float) {
        myTextSize = max(1, sizePx)
        updatedTextSize = myTextSize
        // Sync to current record model for downstream save/export
        currentRecord?.textSize = myTextSize
        // Set Y to parent's top edge (y=0 is top of text layout)
        offset.set(offset.x, max(0f, topY))
        // Keeps onDraw from replacing this Y with the anchor-based position.
        topPositionSet = true
        invalidate()
    }

    fun setRecordAndSize(newRecord: Record) {
        // Reset to incoming record
        currentRecord = newRecord
        layoutWidth = 0
        topPositionSet = false
        // Reset backing coordinate space; bitmap size is kept
        myPoints = newRecord.points ?: floatArrayOf(0f, 0f, 0f)
        allowedTextWidth = max(0, newRecord.allowedWidth.toInt())
        myTextSize = max(1, newRecord.textSize)
        updatedTextSize = myTextSize
        // Invalidate cache so onDraw rebuilds at current padded width
        lastWidth = 0
        lastHeight = 0
        invalidate()
    }

    fun updateRecord(newRecord: Record, initialRecord: Record?, showHeyThere: Boolean) {
        currentRecord = newRecord
        loadRecords(newRecord, initialRecord, showHeyThere)
        invalidate()
    }

    fun clearTouchActive() {
        touchActive = false
        invalidate()
    }
}
