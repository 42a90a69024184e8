package org.evvora.autocaptions.utils;

import java.util.List;

public abstract class RecordCopier {

    /**
     * Copies the styling but never text, times or words. A source font of -1 leaves the target's
     * font unchanged. Points are cloned so the two records never share the array, and null points
     * become three zeros.
     */
    private static void copyFields(Record target, Record source) {
        target.setVerticalBottomPosition(source.getVerticalBottomPosition());
        if (source.getTextFont() != -1) {
            target.setTextFont(source.getTextFont());
        }
        target.setTextColor(source.getTextColor());
        target.setHorizontalCenterPosition(source.getHorizontalCenterPosition());
        target.setTextHighlight(source.getTextHighlight());
        target.setTextBoxColor(source.getTextBoxColor());
        target.setTextSize(source.getTextSize());
        target.setTextCase(source.getTextCase());
        target.setTextAlignment(source.getTextAlignment());
        target.setStrokeColor(source.getStrokeColor());
        target.setStrokeWidth(source.getStrokeWidth());
        target.setAllowedWidth(source.getAllowedWidth());
        target.setTextBox(source.getTextBox());
        target.setTextEmphasis(source.getTextEmphasis());
        target.setSplitTextToTwo(source.getSplitTextToTwo());
        float[] points = source.getPoints();
        target.setPoints(points == null ? new float[3] : (float[]) points.clone());
    }

    /**
     * The target's colour and emphasis are read before they are overwritten. Words that had the
     * old values can then be moved to the new ones.
     */
    public static void copyAndRemapIds(Record target, Record source) {
        int previousId = target.getTextColor();
        int previousWordIndex = target.getTextEmphasis();
        copyFields(target, source);
        remapIndices(target.getWords(), previousId, target.getTextColor(), previousWordIndex, target.getTextEmphasis());
    }

    public static void copyWithWords(Record target, Record source) {
        copyFields(target, source);
        target.setWords(RecordFactory.copyList(source.getWords()));
    }

    /**
     * list must not be null. Each index is checked separately, so a word may have only one of the
     * two remapped.
     */
    private static void remapIndices(List list, int oldIndex, int newIndex, int oldWordIndex, int newWordIndex) {
        for (Record record : (List<Record>) list) {
            if (record == null) {
                continue;
            }
            if (record.getTextColor() == oldIndex) {
                record.setTextColor(newIndex);
            }
            if (record.getTextEmphasis() == oldWordIndex) {
                record.setTextEmphasis(newWordIndex);
            }
        }
    }
}
