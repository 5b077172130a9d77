/*
 * Checkbox that ignores touches, so its checked state can change only through code.
 */
package com.cyleto.russiantool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatCheckBox;

public class UnTouchCheckBox extends AppCompatCheckBox {

    public UnTouchCheckBox(Context context) {
        super(context);
    }

    public UnTouchCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes no touch events, so the base click handling never runs and a
        // tap does not toggle the box.
        return false;
    }
}
