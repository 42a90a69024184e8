/*
 * Upper-cases text with Locale.ROOT when mode is 1; other modes return it unchanged and null stays
 * null.
 */
package org.evvora.autocaptions.utils;

import java.util.Locale;

public abstract class TextTransform {
    public static String applyCase(String text, int mode) {
        if (text == null) {
            return null;
        } else if (mode == 1) {
            return text.toUpperCase(Locale.ROOT);
        }
        return text;
    }
    
    
}
