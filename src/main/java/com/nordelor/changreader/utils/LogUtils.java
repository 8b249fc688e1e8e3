package com.nordelor.changreader.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log that uses the ChangReader tag unless one is given.
 */
public class LogUtils {

	private static final String DEFAULT_TAG = "ChangReader";

	/**
	 * tag is ignored. Output depends on logLevel alone, and only levels above Log.ERROR
	 * pass.
	 */
	public static boolean isLoggable(String tag, int logLevel) {
		return Log.ERROR < logLevel;
	}

	private static String formatMessage(String message) {
		return message;
	}

	/**
	 * 调试信息输出
	 *
	 * @param message
	 */
	public static void debug(String message) {
		debug(DEFAULT_TAG, message);
	}

	/**
	 * 调试信息输出
	 *
	 * @param tag
	 * @param message
	 */
	public static void debug(String tag, String message) {
		if (isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, formatMessage(message));
		}
	}

	/**
	 * 一般信息输出
	 *
	 * @param message
	 */
	public static void info(String message) {
		info(DEFAULT_TAG, message);
	}

	/**
	 * 一般信息输出
	 *
	 * @param tag
	 * @param message
	 */
	public static void info(String tag, String message) {
		if (isLoggable(tag, Log.INFO)) {
			Log.i(tag, formatMessage(message));
		}
	}

	/**
	 * 错误信息输出
	 *
	 * @param message
	 */
	public static void error(String message) {
		error(DEFAULT_TAG, message);
	}

	/**
	 * 错误信息输出
	 *
	 * @param tag
	 * @param message
	 */
	public static void error(String tag, String message) {
		if (isLoggable(tag, Log.ERROR)) {
			Log.e(tag, formatMessage(message));
		}
	}
}
