/*
 * Turns a touch that ends within the touch slop of where it began into a page-tap callback, while
 * swipes go to ViewPager unchanged. dispatchTouchEvent records the down point, compares the up
 * point against touchSlop, and when a listener is set it hands the up on as a cancel before
 * calling the listener.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that reports a tap (a touch that did not move past the touch slop) on the shown page.
 * When a listener takes the tap, the page itself gets a cancel instead of the up, so the tap is
 * reported once.
 */
public class SmoothViewPager extends ViewPager {

    private OnPageItemClickListener onPageItemClickListener;
    /**
     * Set on every ACTION_DOWN and read only on the matching ACTION_UP, so the tap test always
     * measures from the start of the current gesture.
     */
    private float downX;
    private float downY;
    /**
     * Scaled to the screen once, in the constructor; a move must stay strictly below this in both
     * axes to count as a tap, so with a slop of 8 an up 5 px off counts and one exactly 8 px off
     * does not.
     */
    private final int touchSlop;

    public interface OnPageItemClickListener {
        void onPagerItemClick();
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPageItemClickListener(OnPageItemClickListener listener) {
        this.onPageItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && onPageItemClickListener != null
                && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
            // The event object itself is changed in place, so ViewPager and its page see a cancel
            // and drop the gesture instead of acting on an up.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            onPageItemClickListener.onPagerItemClick();
            // Consumed here; the later super call is skipped. An up 30 px off the down point on x
            // fails the slop test and reaches ViewPager as a normal up, which ends a swipe.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
