/*
 * An edit field that left-aligns its text while it has focus and right-aligns it once focus
 * leaves, vertically centred in both states.
 */
package com.caltario.baselibrary.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class RightEditText extends AppCompatEditText {
    public RightEditText(Context context) {
        super(context);
    }

    public RightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The base focus handling runs first; gravity is then switched on every focus change,
        // whatever was set in the layout.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // For example, tapping into the field moves its text to the left edge, and moving to
        // another field sends the text back to the right.
        if (focused) {
            RightEditText.this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            RightEditText.this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }
}
