package com.nortevia.xecure.yessign;

/**
 * Base64 for the trusted-application list: decode accepts the line breaks of the list's signature
 * file and key text, encodeToString gives one line without breaks (it is compared with the list's
 * signing-certificate hash field).
 */
final class Base64 {
	static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	static String encodeToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
