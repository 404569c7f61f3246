package kr.co.cymetor.utils;

import android.util.Log;

/**
 * 로그 출력. 형식 문자열이 인자와 맞지 않아도 예외 없이 원문을 그대로 출력한다.
 */
public final class LOG {
	private static String logTag = "cymetor";
	private static boolean releaseMode = false;

	public static void setLogTag(String tag) {
		logTag = tag;
	}

	/** release 모드에서는 info / debug / time 로그를 출력하지 않는다. */
	public static void setReleaseMode(boolean release) {
		releaseMode = release;
	}

	public static void info(String fmt, Object... args) {
		if (!releaseMode) Log.i(logTag, format(fmt, args));
	}

	public static void debug(String msg) {
		if (!releaseMode) Log.d(logTag, msg);
	}

	public static void time(String fmt, Object... args) {
		if (!releaseMode) Log.v(logTag, format(fmt, args));
	}

	public static void error(String fmt, Object... args) {
		Log.e(logTag, format(fmt, args));
	}

	public static void error(Throwable e) {
		Log.e(logTag, String.valueOf(e), e);
	}

	private static String format(String fmt, Object... args) {
		try {
			return String.format(fmt, args);
		} catch (RuntimeException e) {
			return fmt;
		}
	}
}
