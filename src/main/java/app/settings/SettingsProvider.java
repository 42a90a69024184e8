/*
 * Returns the shared default binding from DefaultSettings, so every call yields that same
 * instance.
 */
package app.settings;

public abstract class SettingsProvider {
    public static final PreviewCardBinding getSettings() {
        return DefaultSettings.getDefaults();
    }
}
