/*
 * Decodes a rendered caption frame PNG and scales it down so its longer side is at most 256 px,
 * keeping the aspect ratio. The result is written as thumbnail.png in the same directory as the
 * frame.
 */
package org.evvora.autocaptions.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps a small copy of an export's first caption frame beside it, as thumbnail.png.
 */
public abstract class CaptionFrameWriter {

    private static final int thumbnailSize = 256;

    public static void saveThumbnail(File framePng, Record record, List records, HashMap options,
                                     int displayWidth, int displayHeight, int outputWidth, int outputHeight,
                                     int resolutionIndex, boolean withAudio, boolean splitMultiLine) throws IOException {
        // decodeFile returns null instead of throwing when the file is missing or is not an image,
        // so that case becomes an IOException here.
        Bitmap frame = BitmapFactory.decodeFile(framePng.getAbsolutePath());
        if (frame == null) {
            throw new IOException("Cannot decode " + framePng.getAbsolutePath());
        }
        // The longer side becomes thumbnailSize; smaller frames keep their size.
        float scale = Math.min(1f, (float) thumbnailSize / Math.max(frame.getWidth(), frame.getHeight()));
        // Example: a 1080x1920 frame gives scale 256/1920 ≈ 0.133, so the thumbnail is 144x256.
        // The max(1, …) guards keep a very thin frame from rounding a side down to 0, which
        // createScaledBitmap rejects.
        Bitmap thumbnail = Bitmap.createScaledBitmap(frame,
            Math.max(1, Math.round(frame.getWidth() * scale)), Math.max(1, Math.round(frame.getHeight() * scale)), true);
        // The quality value has no effect on lossless PNG, and an existing thumbnail.png is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(framePng.getParentFile(), "thumbnail.png"))) {
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // createScaledBitmap can return the source bitmap itself when the size is unchanged,
            // so the thumbnail is recycled only when it is a separate bitmap. Both bitmaps are
            // freed even if writing fails.
            if (thumbnail != frame) thumbnail.recycle();
            frame.recycle();
        }
    }
}
