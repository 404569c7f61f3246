package com.raon.common;

/**
 * Stand-in for the Base64 helper of the vendor-1 (Raon) security toolkit, which no Maven registry
 * serves. Standard alphabet with padding, no line breaks.
 */
public class KSBase64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
