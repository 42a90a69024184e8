/*
 * Holds one shared PreviewCardBinding, built once at class load from five Defaults.empty() values
 * and a false flag.
 */
package app.settings;

import app.common.Defaults;

public abstract class DefaultSettings {
    public static final PreviewCardBinding getDefaults() {
        return defaults;
    }

    private static final PreviewCardBinding defaults = new SettingsImpl(Defaults.empty(), Defaults.empty(), Defaults.empty(), Defaults.empty(), Defaults.empty(), false);
}
