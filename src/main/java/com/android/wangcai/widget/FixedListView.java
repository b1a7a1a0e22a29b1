/*
 * Makes a ListView grow to the height of all its items instead of scrolling. It replaces the
 * incoming height constraint during measurement, so a scrolling parent can hold it.
 */
package com.android.wangcai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不会滚动的ListView，封装一层，方便使用
 */
public class FixedListView extends ListView {

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold. With AT_MOST, the
		// list measures every item.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
		                        MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
