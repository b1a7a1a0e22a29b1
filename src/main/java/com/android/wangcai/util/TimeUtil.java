/*
 * Turns a list's last refresh time in milliseconds into a one-hour cache check, a seconds value
 * for requests and a display string; zero or less means never refreshed.
 */
package com.android.wangcai.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 列表缓存与刷新时间的换算
 */
public class TimeUtil {

	/** 上次刷新后一小时内，缓存数据仍算有效 */
	private static final long CACHE_VALID_PERIOD = 60 * 60 * 1000L;

	private TimeUtil() {

	}

	/**
	 * 刷新时间(毫秒)不为0且距今不到CACHE_VALID_PERIOD时有效
	 */
	public static boolean isCacheValid(long refreshTime) {
		if (refreshTime <= 0) {
			return false;
		}
		long age = System.currentTimeMillis() - refreshTime;
		// A refresh time in the future gives a negative age and counts as stale.
		return age >= 0 && age < CACHE_VALID_PERIOD;
	}

	/**
	 * 请求中的time参数取秒；1表示不取缓存
	 */
	public static long toRequestTime(long refreshTime) {
		// Integer division drops the milliseconds, so 1500999 becomes 1500.
		return refreshTime / 1000;
	}

	/**
	 * 下拉刷新显示的最后刷新时间，从未刷新过时为空串
	 */
	public static String formatRefreshTime(long refreshTime) {
		if (refreshTime <= 0) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(refreshTime));
	}

}
