package app.field;

import androidx.annotation.Nullable;

import app.settings.SettingsBinding;

/**
 * Supplies the binding that field values are formatted against.
 */
public interface BindingProvider {

    /**
     * Returns the current {@link SettingsBinding}.
     */
    @Nullable SettingsBinding getBinding();
}
