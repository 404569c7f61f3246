/*
 * Turns bytes into uppercase hex, two characters per byte, with a null array giving an empty
 * string. Parsing is handed to Util.
 */
package kr.co.cymetor.utils;

/**
 * 바이트 배열과 16진 문자열(대문자) 변환
 */
public final class BinaryUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte[] data) {
		return data == null ? "" : toHexString(data, 0, data.length);
	}

	public static String toHexString(byte data) {
		return toHexString(new byte[] { data });
	}

	public static String toHexString(byte[] data, int off, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = off; i < off + len; i++) {
			// Emits the high nibble, then the low nibble. The mask drops sign-extension bits: byte
			// 0xA5 (-91) >> 4 is -6, and -6 & 0x0f is 10, giving 'A', then '5'.
			sb.append(HEX[(data[i] >> 4) & 0x0f]).append(HEX[data[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static byte[] parseHexString(String hex) {
		return Util.hexStringToByteArray(hex);
	}
}
