/*
 * Reads phone details, returning an empty number when none can be read, and guesses from build
 * strings whether this is an emulator.
 */
package kr.co.cymetor.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 단말 전화 정보
 */
public final class Telephone {

	/** 단말의 전화번호(MDN). 읽을 수 없으면 빈 문자열. */
	public static String getMdn(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String mdn = tm.getLine1Number();
			return mdn == null ? "" : mdn;
		} catch (SecurityException e) {
			LOG.error(e);
			return "";
		}
	}

	public static boolean isEmulator() {
		// Any one of four build-string hints is enough, e.g. a fingerprint starting with
		// "generic".
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk");
	}
}
