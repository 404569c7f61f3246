package com.raon.common;

/**
 * Stand-in for the hex helper of the vendor-1 (Raon) security toolkit, which no Maven registry
 * serves.
 */
public class KSHex {

	private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

	/** Bytes as uppercase hex, two characters a byte: {0x0A, 0xFF} gives "0AFF". */
	public static String encodeUpper(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = UPPER[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = UPPER[data[i] & 0x0F];
		}
		return new String(out);
	}
}
