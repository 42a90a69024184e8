package org.evvora.autocaptions.utils;

import java.util.List;

public abstract class RecordCopier {

    /**
     * Copies ids and styling but never text, times or words. A source groupId of -1 leaves the
     * target's group unchanged. Weights are cloned so the two records never share the array, and
     * null weights become three zeros.
     */
    private static void copyFields(Record target, Record source) {
        target.setKey(source.getKey());
        if (source.getGroupId() != -1) {
            target.setGroupId(source.getGroupId());
        }
        target.setIndex(source.getIndex());
        target.setTrackId(source.getTrackId());
        target.setStyleId(source.getStyleId());
        target.setColor(source.getColor());
        target.setFontSize(source.getFontSize());
        target.setNote(source.getNote());
        target.setSpeakerId(source.getSpeakerId());
        target.setOpacity(source.getOpacity());
        target.setRotation(source.getRotation());
        target.setScale(source.getScale());
        target.setLayer(source.getLayer());
        target.setWordIndex(source.getWordIndex());
        target.setPairId(source.getPairId());
        target.setEdgeId(source.getEdgeId());
        target.setVariant(source.getVariant());
        float[] weights = source.getWeights();
        target.setWeights(weights == null ? new float[3] : (float[]) weights.clone());
    }

    /**
     * The target's id and word index are read before they are overwritten. Words that pointed at
     * the old values can then be moved to the new ones.
     */
    public static void copyAndRemapIds(Record target, Record source) {
        int previousId = RecordIds.of(target).getId();
        int previousWordIndex = target.getWordIndex();
        copyFields(target, source);
        remapIndices(target.getWords(), previousId, RecordIds.of(target).getId(), previousWordIndex, target.getWordIndex());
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
            if (record.getIndex() == oldIndex) {
                record.setIndex(newIndex);
            }
            if (record.getWordIndex() == oldWordIndex) {
                record.setWordIndex(newWordIndex);
            }
        }
    }
}
