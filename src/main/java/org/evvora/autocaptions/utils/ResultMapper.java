package org.evvora.autocaptions.utils;

import java.util.function.Function;

import util.Pair2;

public final class ResultMapper implements Function {
    @Override
    public final Object apply(Object obj) {
        return CaptionUtils.getLabel((Pair2) obj);
    }
}
