/*
 * Wraps ViewPager with one flag, set through setScanScroll, that both touch hooks consult. While
 * the flag is false the pager ignores touch, so the user cannot swipe between pages.
 */
package com.caltario.baselibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CanScrollViewPager extends ViewPager {

    /**
     * Defaults to true, so the pager behaves like a plain ViewPager until setScanScroll(false) is
     * called.
     */
    private boolean isCanScroll = true;

    public CanScrollViewPager(Context context) {
        super(context);
    }

    public CanScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means the pager never claims the gesture, so touches stay with the child
        // page.
        if (!isCanScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isCanScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
