package app.field;

import androidx.annotation.NonNull;

/**
 * Thrown when a field index is referenced that is not known.
 */
public final class UnknownFieldIndexException extends FieldException {

    public UnknownFieldIndexException(@NonNull final String message) {
        super(message);
    }

    /**
     * Builds the message from the index; 7 gives "An unknown field for index 7".
     */
    public UnknownFieldIndexException(final int index) {
        this("An unknown field for index " + index);
    }
}
