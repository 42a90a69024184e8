/*
 * Function that casts its argument to Pair and returns CaptionUtils.extractLabel of it.
 */
package org.evvora.autocaptions.utils;

import java.util.function.Function;

import androidx.core.util.Pair;

public final class ResultMapper implements Function {
    @Override
    public final Object apply(Object obj) {
        return CaptionUtils.extractLabel((Pair) obj);
    }
}
