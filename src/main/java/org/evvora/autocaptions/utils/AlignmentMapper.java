/*
 * Maps integer alignment codes to Android Layout.Alignment values: 0 gives normal, 2 gives
 * opposite, and any other code, including 1 or negatives, gives center.
 */
package org.evvora.autocaptions.utils;

import android.text.Layout;

public abstract class AlignmentMapper {
    public static Layout.Alignment toAlignment(int align) {
        if (align == 0) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else if (align == 2) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            return Layout.Alignment.ALIGN_CENTER;
        }
    }

    public static Layout.Alignment toLayoutAlignment(int align) {
        return toAlignment(align);
    }
}
