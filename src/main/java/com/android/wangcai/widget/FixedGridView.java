/*
 * Makes a GridView grow to the height of all its rows instead of scrolling. It replaces the
 * incoming height constraint during measurement, so a scrolling parent can hold it.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不会滚动的GridView，封装一层，方便使用
 *
 */
public class FixedGridView extends GridView {

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold. With AT_MOST, the
        // grid measures every row.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
