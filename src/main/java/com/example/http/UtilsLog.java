/*
 * Wraps android.util.Log so every call is dropped unless isTest is true, and holds a shared
 * Activity reference that UpdateService uses to launch the installer.
 */
package com.example.http;

import android.app.Activity;
import android.util.Log;

/**
 * 
 * LOG工具类
 * 
 */

public class UtilsLog {

	/**
	 * Public and mutable, so changing it at runtime turns all of these methods on or off at once.
	 */
	public static boolean isTest = true;
	public static String TAG = "tag";
	/**
	 * Static reference read by UpdateService on download success; it stays null until some caller
	 * assigns it.
	 */
	public static Activity updateActivity = null;

	/**
	 * 
	 * @param tag
	 * @param msg
	 *            输出logcat E级日志
	 */
	public static void e(String tag, String msg) {
		if (isTest) {
			android.util.Log.e(tag, msg);
		}
	}

	/**
	 * 
	 * @param tag
	 * @param msg
	 *            输出logcat w级日志
	 */
	public static void w(String tag, String msg) {
		if (isTest) {
			android.util.Log.w(tag, msg);
		}
	}

	/**
	 * 
	 * @param tag
	 * @param msg
	 * @param t
	 *            输出logcat w级日志
	 */
	public static void w(String tag, String msg, Throwable t) {
		if (isTest) {
			android.util.Log.w(tag, msg, t);
		}
	}

	/**
	 * 
	 * @param tag
	 * @param t
	 *            输出logcat w级日志
	 */
	public static void w(String tag, Throwable t) {
		if (isTest) {
			android.util.Log.w(tag, t);
		}
	}

	/**
	 * 
	 * @param msg
	 *            输出logcat d级日志
	 */
	public static void d(String msg) {
		// Uses the shared TAG, which callers may reassign.
		if (isTest) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void d(String tag, String outprint) {
		if (isTest) {
			android.util.Log.d(tag, outprint);
		}
	}

	/**
	 * 
	 * @param tag
	 * @param msg
	 *            输出logcat i级日志
	 */
	public static void i(String tag, String msg) {
		if (isTest) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void log(String tag, String msg) {
		// The Throwable is built even when logging is off, so the cost of capturing its stack is
		// paid on every call.
		Throwable ex = new Throwable();
		StackTraceElement[] stackElements = ex.getStackTrace();
		if (isTest) {
			// element 1 is the caller of this method
			StackTraceElement currentStackElement = stackElements[1];
			// Output is error level, formatted as class, line number, method, then the message.
			Log.e(tag, String.format("======[%s][%s][%s]=====%s",
					currentStackElement.getClassName(),
					currentStackElement.getLineNumber(),
					currentStackElement.getMethodName(), msg));
		}
	}
}
