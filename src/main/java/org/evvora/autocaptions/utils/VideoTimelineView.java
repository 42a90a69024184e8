/*
 * Shows a strip of video thumbnails with a draggable selection window and dims the parts outside
 * it. setVideoPath opens a MediaMetadataRetriever and reads duration and size. Each onDraw calls
 * updateFrames, which works out the column layout and, when it differs from the cached key, starts
 * an AsyncTask that fetches one frame per column across rangeStart..rangeEnd and hands them to the
 * UI thread one at a time. A generation counter, bumped by every cancel, lets results of
 * superseded tasks be dropped and recycled.
 */
package org.evvora.autocaptions.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class VideoTimelineView extends View {
    /**
     * Static, so it serializes retriever creation, frame reads and release across every instance
     * of this view.
     */
    private static final Object retrieverLock = new Object();

    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    /**
     * Selection edges as fractions of the view width, from 0 to 1.
     */
    private float leftProgress = 0;
    private float rightProgress = 1;
    private Paint backgroundPaint;
    private Paint linePaint;
    private Paint dimPaint;
    private Paint handlePaint;
    private final Paint disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance from the touch to the grabbed edge at ACTION_DOWN, so the edge does not jump under
     * the finger.
     */
    private float dragOffset = 0;
    private DragDelegate delegate;

    private MediaMetadataRetriever retriever;

    private Uri videoUri;
    private String currentPath;
    private int widthHint = 0;
    private int videoWidth;
    private int videoHeight;
    private long durationMs;
    /**
     * Time range in milliseconds that the thumbnails sample; frameTimeUs multiplies these by 1000
     * to get microseconds.
     */
    private int rangeStart;
    private int rangeEnd;
    /**
     * Incremented by cancelExtraction; each task keeps the value it started with and stops or
     * drops its output once they differ.
     */
    private int generation;
    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    private final Context context;
    private DensityHelper density;
    private AsyncTask task;
    private boolean framesReady;
    /**
     * One slot per column, null until that column's bitmap arrives; the view recycles these
     * bitmaps when they are replaced or cleared.
     */
    private final ArrayList frames = new ArrayList();
    /**
     * Widest allowed window as a fraction; 1 leaves it unlimited.
     */
    private float maxProgressDiff = 1;
    /**
     * Narrowest allowed window; 0 turns the check off.
     */
    private float minProgressDiff = 0;
    /**
     * Key of the last started extraction; the reset values never match, because a real column
     * count is at least 1.
     */
    private String cachedPath;
    private int cachedRangeStart = Integer.MIN_VALUE;
    private int cachedRangeEnd = Integer.MIN_VALUE;
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private int cachedCount = -1;
    
    
    public void setRange(int start, int end) {
        // An end before the start collapses to an empty range: setRange(5000, 3000) stores
        // 5000..5000.
        int safeEnd = Math.max(start, end);
        boolean changed = rangeStart != start || rangeEnd != safeEnd;
        rangeStart = start;
        rangeEnd = safeEnd;
        // A new range invalidates every thumbnail, so reset clears them and the next draw starts a
        // new extraction.
        if (changed) {
            reset();
            return;
        }
        invalidate();
    }

    public void updateColors() {
        backgroundPaint.setColor(Color.GRAY);
        disabledPaint.setColor(Color.GRAY);
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Cancels first so a running task's output turns stale, then frees the bitmaps and clears the
     * cache key; the retriever and video stay open.
     */
    public void reset() {
        cancelExtraction();
        recycleFrames();
        resetState();
        invalidate();
    }

    /**
     * Like reset, but also closes the retriever and forgets the video, so updateFrames does
     * nothing and new touches are not grabbed until setVideoPath.
     */
    public void releaseAll() {
        cancelExtraction();
        releaseRetriever();
        recycleFrames();
        resetState();
        videoUri = null;
        currentPath = null;
        videoWidth = 0;
        videoHeight = 0;
        durationMs = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseAll();
        super.onDetachedFromWindow();
    }

    /**
     * updateFrames may start an extraction from here, so the first draw after a layout or range
     * change triggers thumbnail loading.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = Math.max(1, getMeasuredWidth());
        int xl = (int)(leftProgress * w);
        int xr = (int)(rightProgress * w);
        updateFrames();

        // The strip is the frame height capped by the view height and centered: a 60px view with
        // 40px frames spans 10..50.
        int stripHeight = Math.max(1, frameHeight > 0
                ? Math.min(frameHeight, getMeasuredHeight())
                : getMeasuredHeight());
        int top = Math.max(0, (getMeasuredHeight() - stripHeight) / 2);
        int bottom = top + stripHeight;

        canvas.drawRect(0, top, getMeasuredWidth(), bottom, backgroundPaint);

        int colIndex = 0;
        // colIndex advances past null slots too, so frames that arrive later still land in their
        // own columns and empty ones show the background.
        for (int i = 0; i < frames.size(); i++) {
            Bitmap bitmap = (Bitmap)frames.get(i);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, frameWidth * colIndex, top, null);
            }
            colIndex++;
        }

        canvas.drawRect(0, top, xl, bottom, dimPaint);
        canvas.drawRect(xr, top, getMeasuredWidth(), bottom, dimPaint);

        // Edge lines sit 4dp outside the window, at least 4dp from the view sides, and are
        // shortened at both ends by min(10dp, strip/4).
        int handleHeight = Math.min(density.dpToPx(10), Math.max(0, stripHeight / 4));
        int dinam = density.dpToPx(4);
        int minx = dinam;
        int maxx = Math.max(minx, getMeasuredWidth() - dinam);
        int x1 = Math.max(minx, Math.min(maxx, xl - dinam));
        int x2 = Math.max(minx, Math.min(maxx, xr + dinam));
        canvas.drawLine(x1, top + handleHeight, x1, bottom - handleHeight, linePaint);
        canvas.drawLine(x2, top + handleHeight, x2, bottom - handleHeight, linePaint);
    }

    /**
     * Only a real resize after a first layout resets; the initial size change has old sizes of 0
     * and keeps the frames.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw > 0 && oldh > 0 && (w != oldw || h != oldh)) {
            reset();
        }
    }

    /**
     * Returns true while an edge is grabbed or dragged; other touches, including those with no
     * video loaded, are not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) return false;
        float x = ev.getX();
        float y = ev.getY();

        int w = Math.max(1, getMeasuredWidth());
        int xl = (int)(leftProgress * w);
        int xr = (int)(rightProgress * w);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Asks the parent not to intercept before checking for a video, so this happens on
            // every ACTION_DOWN.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (retriever == null) return false;
            int grabSize = density.dpToPx(24);
            // Each edge has a grab zone 24dp to either side of it, spanning the full view height.
            boolean nearLeft = x >= xl - grabSize && x <= xl + grabSize && y >= 0 && y <= getMeasuredHeight();
            boolean nearRight = x >= xr - grabSize && x <= xr + grabSize && y >= 0 && y <= getMeasuredHeight();

            // When both zones are hit the nearer edge wins and ties go to the right: with xl 100,
            // xr 120 and x 112 the right edge is grabbed.
            if (nearLeft && nearRight) {
                float rightDiff = x - xr;
                float leftDiff = x - xl;
                if (Math.abs(rightDiff) <= Math.abs(leftDiff)) {
                    if (delegate != null) delegate.onDragStart();
                    draggingRight = true;
                    dragOffset = (int)rightDiff;
                } else {
                    if (delegate != null) delegate.onDragStart();
                    draggingLeft = true;
                    dragOffset = (int)leftDiff;
                }
                invalidate();
                return true;
            } else if (nearLeft) {
                if (delegate != null) delegate.onDragStart();
                draggingLeft = true;
                dragOffset = (int)(x - xl);
                invalidate();
                return true;
            } else if (nearRight) {
                if (delegate != null) delegate.onDragStart();
                draggingRight = true;
                dragOffset = (int)(x - xr);
                invalidate();
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (draggingLeft) {
                if (delegate != null) delegate.onDragEnd();
                draggingLeft = false;
                invalidate();
                return true;
            } else if (draggingRight) {
                if (delegate != null) delegate.onDragEnd();
                draggingRight = false;
                invalidate();
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (draggingLeft) {
                // The left edge stays between 0 and the right edge; then a too-wide window drags
                // the right edge along and a too-narrow one pushes the left edge back, not below
                // 0.
                int nextLeft = (int)(x - dragOffset);
                if (nextLeft < 0) nextLeft = 0; else if (nextLeft > xr) nextLeft = xr;
                leftProgress = nextLeft / (float)w;

                // Example: width 1000, max 0.3, right 0.9; moving left to 500px gives 0.5, so
                // right becomes 0.8. Only onLeftChanged is reported even when the right edge moved
                // too.
                if (rightProgress - leftProgress > maxProgressDiff) {
                    rightProgress = leftProgress + maxProgressDiff;
                } else if (minProgressDiff != 0 && rightProgress - leftProgress < minProgressDiff) {
                    leftProgress = rightProgress - minProgressDiff;
                    if (leftProgress < 0) leftProgress = 0;
                }

                if (delegate != null) delegate.onLeftChanged(leftProgress);
                invalidate();
                return true;
            } else if (draggingRight) {
                // Mirror of the left case: kept between the left edge and the full width, with the
                // min rule capped at 1 and only onRightChanged reported.
                int nextRight = (int)(x - dragOffset);
                if (nextRight < xl) nextRight = xl; else if (nextRight > w) nextRight = w;
                rightProgress = nextRight / (float)w;

                if (rightProgress - leftProgress > maxProgressDiff) {
                    leftProgress = rightProgress - maxProgressDiff;
                } else if (minProgressDiff != 0 && rightProgress - leftProgress < minProgressDiff) {
                    rightProgress = leftProgress + minProgressDiff;
                    if (rightProgress > 1) rightProgress = 1;
                }

                if (delegate != null) delegate.onRightChanged(rightProgress);
                invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Used as the width while the view is unmeasured, so frames can be laid out before the first
     * layout pass.
     */
    public void setWidthHint(int width) {
        widthHint = Math.max(0, width);
        updateFrames();
    }

    public void setColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    public void setDelegate(DragDelegate value) {
        delegate = value;
    }

    /**
     * Applies at once by pulling the right edge in, without telling the delegate;
     * setMinProgressDiff takes effect only on the next drag.
     */
    public void setMaxProgressDiff(float value) {
        maxProgressDiff = value;
        if (rightProgress - leftProgress > maxProgressDiff) {
            rightProgress = leftProgress + maxProgressDiff;
            invalidate();
        }
    }

    public void setMinProgressDiff(float value) {
        minProgressDiff = value;
    }

    /**
     * Always resets the selection to the whole range. The same URI with an open retriever keeps
     * the retriever and thumbnails; any other URI closes the old retriever, clears frames and
     * opens the new one.
     */
    public void setVideoPath(Uri uri) {
        leftProgress = 0;
        rightProgress = 1;
        String nextPath = uri == null ? null : uri.toString();
        boolean samePath = nextPath != null && nextPath.equals(currentPath) && retriever != null;
        videoUri = uri;
        if (samePath) {
            invalidate();
            return;
        }
        releaseRetriever();
        reset();
        currentPath = nextPath;
        videoWidth = 0;
        videoHeight = 0;
        durationMs = 0;
        if (uri == null) {
            invalidate();
            return;
        }
        // Opened under the same lock that frame reads and release take.
        synchronized (retrieverLock) {
            retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    durationMs = Long.parseLong(duration);
                }
                videoWidth = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                videoHeight = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            } catch (Exception ex) {
                releaseRetriever();
                currentPath = null;
                videoUri = null;
            }
        }
        invalidate();
    }

    /**
     * Sets the layout height to 40dp when it is below that, including 0, MATCH_PARENT and
     * WRAP_CONTENT; heights of 40dp or more are kept.
     */
    public void ensureMinHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) return;
        int desired = density.dpToPx(40);
        if (lp.height <= 0 || lp.height < desired) {
            if (lp.height == desired) return;
            lp.height = desired;
            setLayoutParams(lp);
        }
    }

    /**
     * Maps positions in the range's units to fractions: range 1000..5000 with 2000 and 4000 gives
     * 0.25 and 0.75. A divisor of at least 1 avoids dividing by zero, and the right edge is raised
     * to the left.
     */
    public void setProgressFromPixels(int startPx, int endPx) {
        int rangeCount = Math.max(1, rangeEnd - rangeStart);
        leftProgress = clamp((startPx - rangeStart) / (float)rangeCount);
        rightProgress = clamp((endPx - rangeStart) / (float)rangeCount);
        if (rightProgress < leftProgress) rightProgress = leftProgress;
        invalidate();
    }

    // A running extraction is stale once the generation changed or the source is gone.
    private boolean isOutdated(int startGeneration) {
        return startGeneration != generation || videoUri == null || retriever == null;
    }

    /**
     * Records the cache key before starting, then fills frames with null placeholders so results
     * can be set by column index while they arrive.
     */
    private void startExtraction(int columnWidth, int stripHeight, int columnCount) {
        cancelExtraction();
        recycleFrames();
        frameWidth = columnWidth;
        frameHeight = stripHeight;
        frameCount = columnCount;
        cachedPath = currentPath;
        cachedRangeStart = rangeStart;
        cachedRangeEnd = rangeEnd;
        cachedWidth = columnWidth;
        cachedHeight = stripHeight;
        cachedCount = columnCount;
        framesReady = false;

        for (int i = 0; i < columnCount; i++) {
            frames.add(null);
        }

        // Captured so callbacks can tell whether cancelExtraction has run since this task began.
        final int startGeneration = generation;
        final int width = columnWidth;
        final int height = stripHeight;
        final int count = columnCount;

        // Runs on the shared thread pool; tasks from several views still take turns on the static
        // retriever lock.
        task = new AsyncTask() {
            protected Void extractFrames(Void... args) {
                // Checks staleness before each frame and publishes each frame as its own one-entry
                // batch, so columns appear one by one.
                for (int i = 0; i < count; i++) {
                    if (isOutdated(startGeneration)) {
                        return null;
                    }
                    Bitmap frame = extractFrame(i, width, height, count);
                    List batchFrames = new ArrayList(1);
                    batchFrames.add(new FrameEntry(i, frame));
                    publishProgress(new FrameBatch[]{new FrameBatch(batchFrames)});
                }
                return null;
            }

            @Override
            protected Object doInBackground(Object[] args) {
                return extractFrames((Void[])args);
            }

            // Runs on the UI thread. Stale batches are recycled since nothing else holds their
            // bitmaps; a replaced slot's old bitmap is recycled unless it is the same object, and
            // out-of-range entries are recycled too.
            protected void publishFrames(FrameBatch... batches) {
                if (batches == null || batches.length == 0) {
                    return;
                }
                if (isOutdated(startGeneration)) {
                    recycleBatch(batches);
                    return;
                }
                for (int b = 0; b < batches.length; b++) {
                    FrameBatch batch = batches[b];
                    if (batch == null || batch.frames == null) {
                        continue;
                    }
                    for (int f = 0; f < batch.frames.size(); f++) {
                        FrameEntry frameEntry = (FrameEntry)batch.frames.get(f);
                        if (frameEntry == null) {
                            continue;
                        }
                        if (frameEntry.index >= 0 && frameEntry.index < frames.size()) {
                            Bitmap previous = (Bitmap)frames.set(frameEntry.index, frameEntry.bitmap);
                            if (previous != null && previous != frameEntry.bitmap) {
                                previous.recycle();
                            }
                        } else if (frameEntry.bitmap != null) {
                            frameEntry.bitmap.recycle();
                        }
                    }
                }
                invalidate();
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                publishFrames((FrameBatch[])values);
            }

            // Marks frames ready only if no cancel happened meanwhile, which lets updateFrames
            // skip re-extraction for the same key.
            private void finishExtraction(Void value) {
                if (isOutdated(startGeneration)) {
                    return;
                }
                task = null;
                framesReady = true;
                invalidate();
            }

            @Override
            protected void onPostExecute(Object result) {
                finishExtraction((Void)result);
            }

            // cancelExtraction bumps the generation before cancelling, so a cancel it caused
            // returns here without touching a newer task's fields.
            @Override
            protected void onCancelled() {
                if (startGeneration != generation) {
                    return;
                }
                task = null;
                framesReady = false;
                invalidate();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The generation goes up first so frames already queued for the UI thread are dropped by
     * isOutdated as well.
     */
    private void cancelExtraction() {
        generation++;
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        framesReady = false;
    }

    /**
     * The density helper must exist before the line stroke width is set in dp; updateColors then
     * gives the background its gray.
     */
    private void initPaints() {
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);
        
        dimPaint = new Paint();
        dimPaint.setColor(0x7F000000);
        backgroundPaint = new Paint();
        density = new DensityHelper(context);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(density.dpToPxFloat(2));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        updateColors();
    }

    // Center-crops the bitmap to the given size.
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Scales by the larger ratio so the image covers the target and the overflow is cut
        // evenly: a 71x40 frame for a 40x40 slot keeps scale 1 and is drawn at left -15. The
        // source is recycled, so callers use only the returned bitmap; a source already at size
        // comes back as is.
        if (bitmap == null) return null;
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }

        Bitmap scaled = Bitmap.createBitmap(width, height, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        float scale = Math.max(width / (float)bitmap.getWidth(), height / (float)bitmap.getHeight());
        int drawWidth = Math.round(bitmap.getWidth() * scale);
        int drawHeight = Math.round(bitmap.getHeight() * scale);
        int left = Math.round((width - drawWidth) / 2f);
        int top = Math.round((height - drawHeight) / 2f);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(left, top, left + drawWidth, top + drawHeight), null);
        bitmap.recycle();
        return scaled;
    }

    private int extractIntMetadata(MediaMetadataRetriever meta, int key) {
        try {
            String value = meta.extractMetadata(key);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Tries scaled exact, scaled keyframe, full-size exact and full-size keyframe, keeping the
     * first non-null; the null check sits inside the lock because the UI thread may release the
     * retriever. Any exception gives null and leaves that column empty.
     */
    private Bitmap extractFrame(int index, int width, int height, int count) {
        long frameUs = frameTimeUs(index, count);
        try {
            Bitmap bitmap;
            synchronized (retrieverLock) {
                if (retriever == null) return null;
                bitmap = getScaledFrame(frameUs, MediaMetadataRetriever.OPTION_CLOSEST, width, height);
                if (bitmap == null) {
                    bitmap = getScaledFrame(frameUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
                }
                if (bitmap == null) {
                    bitmap = retriever.getFrameAtTime(frameUs, MediaMetadataRetriever.OPTION_CLOSEST);
                }
                if (bitmap == null) {
                    bitmap = retriever.getFrameAtTime(frameUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
            }
            return scaleBitmap(bitmap, width, height);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requests a size that keeps the video's aspect and covers the target so scaleBitmap only
     * crops: 1920x1080 into 40x40 asks for 71x40. With unknown video size it asks for the target
     * itself.
     */
    private Bitmap getScaledFrame(long frameUs, int option, int width, int height) {
        if (retriever == null) return null;
        int targetWidth = width;
        int targetHeight = height;
        if (videoWidth > 0 && videoHeight > 0) {
            float videoAspect = videoWidth / (float)videoHeight;
            float outputAspect = width / (float)height;
            if (videoAspect > outputAspect) {
                targetWidth = Math.max(width, Math.round(height * videoAspect));
            } else {
                targetHeight = Math.max(height, Math.round(width / videoAspect));
            }
        }
        return retriever.getScaledFrameAtTime(frameUs, option, targetWidth, targetHeight);
    }

    /**
     * Strip height is 40dp capped by the view height, falling back to 40dp before measurement; the
     * width falls back to widthHint, and without either nothing happens.
     */
    private void updateFrames() {
        if (retriever == null) {
            return;
        }
        int stripHeight = density.dpToPx(40);
        int viewHeight = getMeasuredHeight() > 0 ? getMeasuredHeight() : stripHeight;
        stripHeight = Math.min(viewHeight, stripHeight);
        int viewWidth = getMeasuredWidth() > 0 ? getMeasuredWidth() : widthHint;
        if (viewWidth <= 0) {
            return;
        }
        viewWidth = Math.max(1, viewWidth);
        // Columns are roughly square and rounded up in width to cover the view: 1000px with a
        // 120px strip gives 8 columns of 125px.
        int columnCount = Math.max(1, viewWidth / stripHeight);
        frameHeight = stripHeight;
        int columnWidth = (int)Math.ceil(viewWidth / (float)columnCount);
        frameWidth = columnWidth;
        frameCount = columnCount;
        // Skips only when the key matches and extraction either finished or is still running; a
        // matching key after a cancel starts it again.
        if (hasMatchingFrames(columnWidth, stripHeight, columnCount) && (framesReady || task != null)) {
            return;
        }
        startExtraction(columnWidth, stripHeight, columnCount);
    }

    private void recycleFrames() {
        for (int i = 0; i < frames.size(); i++) {
            Bitmap bitmap = (Bitmap)frames.get(i);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        frames.clear();
    }

    private void recycleBatch(FrameBatch[] batches) {
        for (int i = 0; i < batches.length; i++) {
            FrameBatch batch = batches[i];
            if (batch != null) {
                batch.recycleBitmaps();
            }
        }
    }

    /**
     * Takes the lock so release cannot happen mid-read; the field is cleared even if release
     * throws.
     */
    private void releaseRetriever() {
        synchronized (retrieverLock) {
            try {
                if (retriever != null) {
                    retriever.release();
                    retriever = null;
                }
            } catch (Exception e) {
                retriever = null;
            }
        }
    }

    private void resetState() {
        cachedPath = null;
        cachedRangeStart = Integer.MIN_VALUE;
        cachedRangeEnd = Integer.MIN_VALUE;
        cachedWidth = -1;
        cachedHeight = -1;
        cachedCount = -1;
    }

    private float clamp(float value) {
        if (value < 0) return 0;
        if (value > 1) return 1;
        return value;
    }

    /**
     * Every part of the layout key must match, and the path check fails when either path is null.
     */
    private boolean hasMatchingFrames(int columnWidth, int stripHeight, int columnCount) {
        return currentPath != null
                && currentPath.equals(cachedPath)
                && cachedRangeStart == rangeStart
                && cachedRangeEnd == rangeEnd
                && cachedWidth == columnWidth
                && cachedHeight == stripHeight
                && cachedCount == columnCount
                && frames.size() == columnCount;
    }

    // Spreads the frames evenly over the range; the result is in microseconds.
    private long frameTimeUs(int index, int count) {
        // Negative range starts count as 0. Range 0..9000 with 4 columns gives 0, 3000, 6000 and
        // 9000 ms, so the first and last frames sit on the range ends; one column or an empty span
        // uses the start.
        long start = Math.max(0, rangeStart);
        long end = Math.max(start, rangeEnd);
        long span = Math.max(0, end - start);
        if (count <= 1 || span <= 0) {
            return start * 1000L;
        }
        long offset = Math.round(span / (float)Math.max(1, count - 1) * index);
        return (start + offset) * 1000L;
    }

    public interface TimelineListener extends DragDelegate {
    }

    public void release() {
        releaseAll();
    }

    public void updateHeight() {
        ensureMinHeight();
    }

    public void setProgress(int startPx, int endPx) {
        setProgressFromPixels(startPx, endPx);
    }

    public interface DragDelegate {
        void onDragStart();

        void onRightChanged(float progress);

        void onLeftChanged(float progress);

        void onDragEnd();
    }

    /**
     * One extracted frame with its column index; the bitmap is null when extraction failed.
     */
    private static final class FrameEntry {
        final int index;
        final Bitmap bitmap;

        FrameEntry(int index, Bitmap bitmap) {
            this.index = index;
            this.bitmap = bitmap;
        }
    }

    private static final class FrameBatch {
        final List frames;

        FrameBatch(List frames) {
            this.frames = frames;
        }

        /**
         * Used for batches that arrive after their task went stale.
         */
        void recycleBitmaps() {
            if (frames == null) {
                return;
            }
            for (int i = 0; i < frames.size(); i++) {
                FrameEntry entry = (FrameEntry)frames.get(i);
                if (entry != null && entry.bitmap != null) {
                    entry.bitmap.recycle();
                }
            }
        }
    }
}
