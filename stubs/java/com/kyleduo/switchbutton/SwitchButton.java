/*
 * Stand-in for the kyleduo SwitchButton 1.x widget (not served; 2.x lacks slideToChecked): a plain
 * on/off button on android.widget.CompoundButton.
 */
package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves to the given state (here without the slide animation). */
    public void slideToChecked(boolean checked) {
        setChecked(checked);
    }
}
