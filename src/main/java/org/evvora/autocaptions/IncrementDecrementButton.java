/*
 * A compound stepper view built in code: the two buttons change the value by one and redraw the
 * text, while the setters only store.
 */
package org.evvora.autocaptions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "-" button, the value and a "+" button. The value does not go below minValue.
 */
public class IncrementDecrementButton extends LinearLayout {
    private final TextView middle;
    private int value;
    private int minValue;

    public IncrementDecrementButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        // Clamped in setValueAndText: at value 0 with minValue 0, a tap leaves 0.
        minus.setOnClickListener(v -> setValueAndText(value - 1));
        middle = new TextView(context);
        // Padding is in pixels, not dp.
        middle.setPadding(24, 0, 24, 0);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> setValueAndText(value + 1));
        addView(minus);
        addView(middle);
        addView(plus);
    }

    private void setValueAndText(int newValue) {
        value = Math.max(minValue, newValue);
        middle.setText(String.valueOf(value));
    }

    public int getValue() { return value; }

    /**
     * Stores the value as given, with no clamp to minValue, and the text is not updated;
     * setMiddleText sets the shown text separately.
     */
    public void setValue(int value) { this.value = value; }

    public String getMiddleText() { return middle.getText().toString(); }

    public void setMiddleText(String text) { middle.setText(text); }

    public int getMinValue() { return minValue; }

    /**
     * A value already lower stays until the next tap clamps it.
     */
    public void setMinValue(int minValue) { this.minValue = minValue; }
}
