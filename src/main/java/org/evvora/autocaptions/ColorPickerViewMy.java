/*
 * A colour picker view that swaps in a custom palette drawable and repairs the view order and
 * selector visibility that the base method leaves.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.skydoves.colorpickerview.ColorPickerView;

/**
 * The style editors' colour picker: its palette is the preview frame, so a colour is picked from
 * the video itself.
 */
public class ColorPickerViewMy extends ColorPickerView {
    public ColorPickerViewMy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setPaletteDrawable puts the new palette in at its own size, over the views laid on the
     * picker, and hides the selector; here the palette fills the picker, centred, under the other
     * views, and the selector stays visible.
     */
    public void setPaletteDrawableHacked(Drawable drawable) {
        setPaletteDrawable(drawable);
        // The palette is taken as the child directly before the selector, which is where
        // setPaletteDrawable leaves it.
        View palette = getChildAt(indexOfChild(getSelector()) - 1);
        removeView(palette);
        addView(palette, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        getSelector().setAlpha(1.0F);
    }

    public void resetSelectorPosition() {
        selectCenter();
    }

    /**
     * Same as resetSelectorPosition: the selector goes back to the centre of the palette.
     */
    public void resetSelector() {
        resetSelectorPosition();
    }
}
