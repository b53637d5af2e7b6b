/*
 * Forwards debug and error messages, with their tag and optional throwable, straight to
 * android.util.Log without filtering.
 */
package jp.co.belvevo.rewardsdk.android.util;

/**
 * The reward SDK's log, written to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		android.util.Log.d(tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
