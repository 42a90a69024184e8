package org.evvora.autocaptions.utils;

import android.content.Context;
import android.graphics.Color;

import java.util.List;

/**
 * Caption style presets and the checks that follow from a caption's style.
 */
public final class RecordChecks {
    private RecordChecks() {
    }

    /**
     * HIGHLIGHT and KARAOKE mark the spoken word with a box, CLEAN is plain text, BOLD is
     * upper-case bold text, BOX puts every line on a dark box. CUSTOM is the user's own style.
     */
    public enum Preset {
        HIGHLIGHT, KARAOKE, CLEAN, BOLD, BOX, CUSTOM
    }

    public static Preset defaultPreset() {
        return Preset.HIGHLIGHT;
    }

    /**
     * Sets the preset's style on every caption and its words; CUSTOM changes nothing. Outlines
     * follow the frame size.
     */
    public static void applyPreset(Context context, List records, FrameSize frame, Preset preset) {
        if (records == null || preset == null || preset == Preset.CUSTOM) {
            return;
        }
        float outline = StyleFactory.forSize(frame.getWidth(), frame.getHeight()).getWidth();
        for (Object item : records) {
            Record record = (Record) item;
            if (record == null) {
                continue;
            }
            record.setTextColor(preset == Preset.BOX ? Color.BLACK : Color.WHITE);
            record.setTextHighlight(preset == Preset.BOX ? TextHighlightOptions.TEXT_HIGHLIGHT_INSTA_ROUND_CORNER
                    : TextHighlightOptions.TEXT_SHADOW_BLACK);
            record.setTextEmphasis(preset == Preset.BOLD ? 1 : 0);
            record.setTextCase(preset == Preset.BOLD ? 1 : 0);
            record.setTextBox(preset == Preset.HIGHLIGHT || preset == Preset.KARAOKE ? 1 : 0);
            record.setTextBoxColor(preset == Preset.KARAOKE ? 0xFFD862BC : 0xFF1E88E5);
            record.setStrokeColor(Color.BLACK);
            record.setStrokeWidth(preset == Preset.CLEAN || preset == Preset.BOX ? 0f : outline);
            if (record.getWords() != null) {
                for (Record word : record.getWords()) {
                    if (word != null) {
                        word.setTextColor(record.getTextColor());
                        word.setTextEmphasis(record.getTextEmphasis());
                    }
                }
            }
        }
    }

    /**
     * A caption that marks its spoken word is drawn once per word.
     */
    public static boolean needsSplit(Record record) {
        return RecordHelper.activeWordStyle(record).isEnabled();
    }
}
