package org.evvora.autocaptions.utils;

/**
 * Rules for switching caption style presets.
 */
public final class PresetUtils {
    private PresetUtils() {
    }

    /**
     * Leaving a custom style for another preset discards it, so that asks first.
     */
    public static boolean shouldConfirmReplace(RecordChecks.Preset current, RecordChecks.Preset next) {
        return current == RecordChecks.Preset.CUSTOM && next != RecordChecks.Preset.CUSTOM;
    }
}
