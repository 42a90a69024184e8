/*
 * Draws the subtitle record active at a given time into a transparent bitmap. render clears the
 * bitmap and stores the time, then drawRecord finds the matching record, scales its font size,
 * position and width from source-video coordinates to the canvas, builds spanned text with
 * per-word colours and active-word styling, and lays it out. It then moves and rotates the canvas
 * so the layout sits at the record's anchor, and draws the highlight, the stroke pass and the text
 * in that order. The timeUs field is the only state shared between render and the lookup, so it
 * must be set before drawRecord runs.
 */
package org.evvora.autocaptions.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.TextPaint
import kotlin.math.max

class SubtitleRenderer(
    private var records: List<Record>?,
    private val rotation: Int,
    private val sourceWidth: Int,
    private val sourceHeight: Int,
    private val context: Context,
    private val orientationMode: Int
) {
    /**
     * Set by render on each call and read by findActiveRecord.
     */
    private var timeUs: Long = 0

    /**
     * Record times are in seconds and are compared in microseconds. Both bounds are exclusive, so
     * nothing matches at exactly startTime or endTime. The first matching record wins. Words are
     * searched only when textBox is 1.
     */
    private fun findActiveRecord(): Pair<Record, Record?>? {
        records?.forEach { record ->
            if (record.start * 1e6 < timeUs && record.end * 1e6 > timeUs) {
                var activeWord: Record? = null
                if (record.textBox == 1) {
                    for (word in record.words as List<Record>) {
                        if (word.start * 1e6 < timeUs && word.end * 1e6 > timeUs) {
                            activeWord = word
                            break
                        }
                    }
                }
                /**
                 * The word is null when no word interval contains the time or when textBox is not
                 * 1.
                 */
                return record to activeWord
            }
        }
        return null
    }


    /**
     * Maximum number of layout lines for the record.
     */
    private fun getMaxLines(record: Record): Int {
        // A set limit of 0 or less becomes 1.
        return if (RecordFormatter.hasMaxLines(record))
        {
            max(1, RecordFormatter.maxLines(record))
        }
        else{
            2
        }
    }

    /**
     * Example: 540 / 1080 gives 0.5, while 50 / 1080 is raised to the 0.1 floor; widths below 1
     * count as 1.
     */
    private fun getFontScale(measured_width: Float):Float{
        val screenWidth = MediaHelper.getScreenWidth(context)
        return max(0.1f, max(1f,measured_width)/max(1,screenWidth))
    }
    private fun drawRecord(canvas: Canvas) {

        val t = findActiveRecord() ?: return
        val mainRecord = t.first
        val activeWord : Record? = t.second

        val displayText = mainRecord.text
        if (displayText.isEmpty()) return

        // Canvas sides are swapped only when the canvas will be counter-rotated below, whereas
        // reference sides swap for any 90 or 270 rotation; a 1920 x 1080 source at 90 gives a
        // reference 1080 wide and 1920 high.
        val canvasWidth = if((rotation == 90 || rotation == 270) && (orientationMode == 0)) canvas.height else canvas.width
        val canvasHeight = if((rotation == 90 || rotation == 270) && (orientationMode == 0)) canvas.width else canvas.height
        val referenceWidth = if((rotation == 90 || rotation == 270)) sourceHeight else sourceWidth
        val referenceHeight = if((rotation == 90 || rotation == 270)) sourceWidth else sourceHeight

        val originalSize = mainRecord.textSize

        // Example: reference height 1920 on a 960 px canvas gives a factor of 2, so a size of 48
        // draws at 24.
        val scaleFactor = referenceHeight.toFloat() / canvasHeight.toFloat()
        val canvasFontSize = originalSize / scaleFactor

        val backgroundIndex = mainRecord.textHighlight
        val alignment = mainRecord.textAlignment
        val textColor = HighlightColors.resolve(
            mainRecord.textColor, backgroundIndex
        )
        val textTransform = mainRecord.textEmphasis
        val sourceBoundsWidth = mainRecord.allowedWidth

        val offsets= mainRecord.points

        val textEffectCode = mainRecord.textBox

        val activeWordStyle = RecordHelper.fromRecord(mainRecord)
        val x : Float
        val y : Float
        val rotationDeg: Float
        val maxRecordWidth : Float
        // All-zero offsets centre the caption and allow the full canvas width; otherwise offsets
        // hold x, y measured up from the bottom, and a rotation in radians.
        if (CaptionSpans.isAllZero(offsets)) {

            y = referenceHeight.toFloat() / 2f / scaleFactor
            x = canvasWidth.toFloat() / 2f
            rotationDeg = 0f
            maxRecordWidth = canvasWidth.toFloat()
        } else {

            val verticalScale = canvasHeight.toFloat() / referenceHeight.toFloat()
            // Example: canvas height 960, reference height 1920 and offsets[1] 400 give y = 960 -
            // 200 = 760.
            y = canvasHeight - (offsets[1] * verticalScale)
            val horizontalScale = canvasWidth.toFloat() / referenceWidth.toFloat()
            x = offsets[0] * horizontalScale
            rotationDeg = offsets[2]
            maxRecordWidth = sourceBoundsWidth * horizontalScale
        }
        val normalWords = mutableListOf<WordDrawRecord>()
        // Only the active word gets the record's textBox effect code; every other word gets 0.
        for (mWord in mainRecord.words as List<Record>) {
            val wordText = TextTransform.applyCase(mWord.text, mainRecord.textCase) ?: ""
            val wordColor = HighlightColors.wordColor(mainRecord, mWord)
            if (activeWord != null && activeWord == mWord)
                normalWords.add(WordDrawRecord(wordText, wordColor, mWord.textEmphasis, mainRecord.textBox))
            else
                normalWords.add(WordDrawRecord(wordText, wordColor, mWord.textEmphasis, 0))
        }
        val drawWidth = maxRecordWidth.toInt()



        // Build the text using the drawing widths for correct line breaks
        val variant = EditTracker.buildDisplayText(
            context,
            mainRecord,
            max(1, drawWidth)
        )
        val sb = SpannableStringBuilder(variant)

        // Apply spans to the appropriate text variant
        CaptionSpans.applyDrawRecords(
            normalWords,
            sb,
            textColor.color
        )

        val textPaint = TextPaint().apply {
            setColor(textColor.color)
            setTextSize(canvasFontSize)
            setAntiAlias(true)
            setTypeface(
                MediaHelper.loadTypeface(
                    context,
                    mainRecord.font
                )
            )
            Coordinates.configurePaint(this)
        }
        CaptionSpans.applyTextDecoration(
            sb,
            textPaint,
            textTransform
        )
        CaptionSpans.applyActiveWordSpans(
            normalWords,
            sb,
            textEffectCode,
            activeWordStyle,
            canvasFontSize
        )
        val styleSpec = StyleFactory.fromRecord(mainRecord)

        val strokePaint = CaptionSpans.createStrokePaint(textPaint, styleSpec)

        // Throws if the alignment value has no mapping.
        val layoutAlignment = AlignmentMapper.toAlignment(alignment)!!
        val layout = CaptionSpans.buildStaticLayout(
            sb, textPaint, layoutAlignment, drawWidth, getMaxLines(mainRecord)
        )
        val centeredX: Float
        // After the counter-rotation below, the visible area lies at negative x for 90, negative y
        // for 270 and both for 180, so the anchor is mirrored into that range.
        val centeredY = when(orientationMode){
            0 -> when(rotation){
                90 -> {
                    centeredX = -(canvasWidth-x) //for rotated frames
                    canvasHeight-y
                }
                180 -> {
                    centeredX = -(canvasWidth-x)
                    -y
                }
                270 -> {
                    centeredX = x
                    -y
                }
                else -> {
                    centeredX = x
                    canvasHeight-y
                }
            }
            else -> {
                centeredX = x
                canvasHeight-y
            }
        }
        canvas.save()
        // Counter-rotate for bitmap/media player frame orientation
        if (orientationMode == 0 && ((rotation==90)||(rotation==270)||(rotation==180))) {
            canvas.rotate(-rotation.toFloat())
        }
        // Pivots on the point half a layout height below the anchor, rotates by the record's
        // angle, then shifts back by half the layout so its centre sits on the pivot and its top
        // edge is centred on the anchor.
        canvas.translate(centeredX, centeredY + layout.height / 2f)
        canvas.rotate(CaptionSpans.radiansToDegrees(rotationDeg))
        canvas.translate(-layout.width / 2f, -layout.height / 2f)
        // The background extends defaultRadius past the layout on each side so rounded corners do
        // not clip glyphs.
        val bgRect = RectF(
            -CaptionSpans.defaultRadius,
            0f,
            layout.width + CaptionSpans.defaultRadius,
            layout.height.toFloat()
        )
        val scale = getFontScale(maxRecordWidth)

        CaptionSpans.drawHighlight(context, canvas, textPaint, bgRect, sb,
            backgroundIndex, textColor, alignment, layout.height, scale)

        // The stroke pass is drawn before layout.draw so the filled glyphs land on top of their
        // outline.
        CaptionSpans.drawText(canvas, sb, layoutAlignment, layout.width, strokePaint)

        layout.draw(canvas)
        // Undoes the counter-rotation, translations and record rotation together.
        canvas.restore()

    }

    fun render(surface: Bitmap?, timeUs: Long) {
        if (surface == null) return
        // Clearing to transparent keeps the previous frame's caption from showing when no record
        // is active.
        surface.eraseColor(0x00000000)
        val canvas = Canvas(surface)
        this.timeUs = timeUs

        drawRecord(canvas)
    }

    /** Draws [record] as it shows at [timeUs] into a new transparent bitmap of the given size. */
    fun render(record: Record, width: Int, height: Int, timeUs: Long): Bitmap {
        val surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // This replaces the renderer's record list for good, so later render(surface, timeUs)
        // calls draw only this record.
        records = listOf(record)
        render(surface, timeUs)
        return surface
    }

}
