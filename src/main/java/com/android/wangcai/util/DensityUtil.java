/*
 * Two small view helpers: one converts dp to whole pixels for the current screen, the other hides
 * the soft keyboard of a view's window.
 */
package com.android.wangcai.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕密度相关的换算
 */
public class DensityUtil {

	private DensityUtil() {

	}

	/**
	 * dp转为像素，四舍五入到最近的整像素
	 */
	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds a positive result: 1 dp at density 1.5 is 1.5 + 0.5 =
		// 2.0, which gives 2 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 收起view所在窗口的软键盘
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
