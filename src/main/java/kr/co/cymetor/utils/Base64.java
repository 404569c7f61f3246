/*
 * Encodes with the basic Base64 encoder, without line breaks, and decodes with the MIME decoder.
 */
package kr.co.cymetor.utils;

/**
 * Base64 인코딩/디코딩 (디코딩은 줄바꿈을 허용한다)
 */
public final class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
