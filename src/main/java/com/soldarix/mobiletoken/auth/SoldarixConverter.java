package com.soldarix.mobiletoken.auth;

/**
 * Hex Converting Class
 */
public class SoldarixConverter {


//	 ========== hex = 16진, ==========

	/**
	 * Print the contents of byte array to HexDecimal String.
	 * @param b byte array
	 * @param off off value
	 * @param len length
	 */
	public String HexToString(byte[] b, int off, int len) {
		return _HexToString(b, off, len);
	}

	/**
	 * Print the contents of byte array to HexDecimal String.
	 * @param b byte array
	 */
	public String HexToString(byte[] b) {
		return _HexToString(b, 0, b.length);
	}

	/**
	 * Converts len bytes starting at off to an upper-case hex string.
	 * A len of 0 means the rest of the array from off.
	 */
	public String _HexToString(byte[] b, int off, int len) {

		// Each outer pass covers 16 bytes as 8 pairs, with no separators. For example, len 20
		// gives 2 passes: bytes 0-15, then 16-19. The k checks skip positions past len.
		StringBuffer sb = new StringBuffer();
		int line = 1;
		if (len == 0)
			len = b.length - off;

		line = len / 16 + 1;

		for (int i = 0; i < line; i++) {
			for (int j = 0; j < 8; j++) {
				String s = null;
				int k = (i * 16) + (j * 2);
				if (k < len) {
					// Masking with 255 stops sign extension, so byte -1 becomes "FF", not
					// "FFFFFFFF". The fill then pads "A" to "0A".
					s = Integer.toHexString((int) b[off + k + 0] & 255).toUpperCase();
					sb.append(soldarixFillFormat(s, 2, '0', false));
				}
				if (k + 1 < len) {
					s = Integer.toHexString((int) b[off + k + 1] & 255).toUpperCase();
					sb.append(soldarixFillFormat(s, 2, '0', false));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Print the contents of byte array to HexDecimal String.
	 * @param b byte array
	 * @param off off value
	 * @param len length
	 */
	public String HexToStringForDisplay(byte[] b, int off, int len) {

		return _HexToStringForDisplay(b, off, len);
	}

	/**
	 * Print the contents of byte array to HexDecimal String.
	 * @param b byte array
	 */
	public String HexToStringForDisplay(byte[] b) {
		return _HexToStringForDisplay(b, 0, b.length);
	}

	/**
	 * Formats len bytes starting at off as hex lines of 16 bytes,
	 * grouped in pairs, followed by the byte count.
	 * A len of 0 means the rest of the array from off.
	 */
	private String _HexToStringForDisplay(byte[] b, int off, int len) {

		StringBuffer sb = new StringBuffer();
		int line = 1;

		if (len == 0)
			len = b.length - off;
		// Same layout as above, but output starts with a newline and ends with "(len bytes)".
		sb.append('\n');

		line = len / 16 + 1;

		for (int i = 0; i < line; i++) {
			for (int j = 0; j < 8; j++) {
				String s = null;
				int k = (i * 16) + (j * 2);
				if (k < len) {
					s = Integer.toHexString((int) b[off + k + 0] & 255).toUpperCase();
					sb.append(soldarixFillFormat(s, 2, '0', false));
				}
				if (k + 1 < len) {
					s = Integer.toHexString((int) b[off + k + 1] & 255).toUpperCase();
					sb.append(soldarixFillFormat(s, 2, '0', false));
				}
				// A space follows every pair slot, even empty ones past len. Each 16-byte row ends
				// with a newline.
				sb.append(' ');
			}
			sb.append('\n');
		}
		sb.append("" + '(' + len + " bytes)");
		return sb.toString();
	}

	private String soldarixFillFormat(String src, int width, char fillChar,
			boolean leftJustify) {
		byte[] b = null;
		if (src != null) {
			b = src.getBytes();
		}
		return soldarixFillFormat(b, width, fillChar, leftJustify);
	}

	/**
	 * Right-justifies by default: src goes at the end, with fill bytes before it. A null src
	 * yields width fill characters. A src longer than width keeps only its first width bytes.
	 */
	private String soldarixFillFormat(byte[] src, int width, char fillChar,
			boolean leftJustify) {
		int i;
		int j;
		byte[] b = new byte[width];
		if (src == null) {
			for (i = 0; i < width; i++) {
				b[i] = (byte) fillChar;
			}
			return new String(b);
		}

		// leftJustify
		if (leftJustify) {
			for (i = 0, j = 0; i < width; i++) {
				if (i < src.length) {
					b[i] = src[j++];
				} else {
					b[i] = (byte) fillChar;
				}
			}
			return new String(b);
		}

		// rightJustify
		for (i = 0, j = 0; i < width; i++) {
			if (i < width - src.length) {
				b[i] = (byte) fillChar;
			} else {
				b[i] = src[j++];
			}
		}
		return new String(b);		
	}
}
