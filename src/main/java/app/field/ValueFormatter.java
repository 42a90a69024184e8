package app.field;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Formats a single field value for display.
 *
 * @see BindingProvider
 */
public interface ValueFormatter extends BindingProvider {

    /**
     * Formats {@code value} for the field identified by {@code key}.
     */
    @Nullable String format(@NonNull FieldKey key, @Nullable Object value);
}
