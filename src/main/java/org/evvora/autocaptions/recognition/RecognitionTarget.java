/*
 * Value holder for a recognition choice: either a premium selection with only a value, or a
 * standard one with a value and an optional target. sameAs compares kind, value and target,
 * treating two nulls as equal.
 */
package org.evvora.autocaptions.recognition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class RecognitionTarget {
    @NonNull
    private final SelectionKind type;
    @NonNull
    private final String value;
    @Nullable
    private final String target;

    private RecognitionTarget(@NonNull SelectionKind type, @NonNull String value, @Nullable String target) {
        this.type = type;
        this.value = value;
        this.target = target;
    }

    @NonNull
    public static RecognitionTarget ofPremium(@NonNull String value) {
        return new RecognitionTarget(SelectionKind.PREMIUM, value, null);
    }

    /**
     * The target may be null; premium selections built by ofPremium always have a null target.
     */
    @NonNull
    public static RecognitionTarget ofStandard(@NonNull String value, @Nullable String target) {
        return new RecognitionTarget(SelectionKind.STANDARD, value, target);
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @NonNull
    public SelectionKind getType() {
        return type;
    }

    @Nullable
    public String getTarget() {
        return target;
    }

    public boolean isStandard() {
        return type == SelectionKind.STANDARD;
    }

    /**
     * A null argument gives false; two standard targets with the same value, where one target is
     * null and the other set, are not the same.
     */
    public boolean sameAs(@Nullable RecognitionTarget other) {
        return other != null && type == other.type
                && Objects.equals(value, other.value)
                && Objects.equals(target, other.target);
    }
}
