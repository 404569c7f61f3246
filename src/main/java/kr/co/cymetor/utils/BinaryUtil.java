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
			sb.append(HEX[(data[i] >> 4) & 0x0f]).append(HEX[data[i] & 0x0f]);
		}
		return sb.toString();
	}

	/** 공백은 무시한다. 홀수 길이나 16진이 아닌 문자는 IllegalArgumentException. */
	public static byte[] parseHexString(String hex) {
		String s = hex.replaceAll("\\s", "");
		if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex length: " + hex);
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(i * 2), 16);
			int lo = Character.digit(s.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) throw new IllegalArgumentException("not hex: " + hex);
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
