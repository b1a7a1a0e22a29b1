/*
 * Forwards each tagged message to android.util.Log at the debug, info or error level; the private
 * constructor keeps the class from being instantiated.
 */
package com.android.wangcai.util;

import android.util.Log;

/**
 * 日志输出，android.util.Log的简单封装
 */
public class Logger {

	private Logger() {

	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

}
