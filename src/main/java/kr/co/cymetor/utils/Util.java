/*
 * Static helpers that handle byte arrays the way C code handles char buffers: a 0 byte ends a
 * string, and fixed-width fields are read or written as ASCII digits, little- or big-endian
 * integers, hex pairs, or space- or zero-padded text. STRLEN finds the terminator without reading
 * past the array end, and the copy, compare, trim, parse and comma-grouping helpers are built on
 * it and on each other. The rest formats current dates and money amounts, dumps buffers as hex to
 * LOG, screens PIN patterns and computes MD5 digests. No mutable state is kept, so the methods can
 * be called in any order.
 */
package kr.co.cymetor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Bytes 관련 문법 정리
 *
 */
public final class Util {
	public static final int SEED_OPERATION_NUM = 5;
	/**
	 * 0x20 is the ASCII space.
	 */
	public static final byte 	 PADDING = 0x20;           /* Padding 문자*/
	/**
	 * Matches the 9 bytes writeDateString fills: eight yyyyMMdd digits and a 0 terminator.
	 */
	public static final int DATE_LENGTH = 9;

	/**
	 * Little-endian: the byte at off is least significant, so {0x34, 0x12} with size 2 gives
	 * 0x1234. The 0xff mask stops negative bytes from sign-extending over higher bits. Only sizes
	 * 1 to 4 fit an int.
	 */
	public static int BytesToInt (byte[] b, int off, int size) {
		int n = 0;
		for (int i = 0; i < size; i++) {
			n |= (b[off + i]& 0xff) << (i * 8);
		}
		return n;
	}

	/**
	 * Big-endian: the first byte is most significant, so {0x12, 0x34} with size 2 gives 0x1234.
	 */
	public static int BytesToIntByBidEndian (byte[] b, int off, int size) {
		int n = 0;
		for (int i = 0; i < size; i++) {
			n |= (b[off + i]& 0xff) << ((size - i - 1)* 8);
		}
		return n;
	}

	/**
	 * Reads a fixed-width ASCII decimal field after STRNCPYWithIgnoreZeroChar drops the leading
	 * '0' characters, so "00042" gives 42 and "000" keeps one '0' and gives 0. Any text
	 * Integer.parseInt rejects, such as a space or a value past int range, yields 0.
	 */
	public static int IntFromBytes(byte[] b, int off, int size) {
		int i = 0;
		byte[] bytesValue = new byte[size+1];
		int nLen = Util.STRNCPYWithIgnoreZeroChar(bytesValue, 0, b, off, size, false);

		String strValue = new String(bytesValue, 0, nLen);
		try {
			i = Integer.parseInt(strValue);
		} catch (NumberFormatException nfe) {
		}

		return i;
	}

	public static long LongFromBytes(byte[] b, int off, int size) {
		byte[] bytesValue = new byte[size+1];
		int nLen = Util.STRNCPYWithIgnoreZeroChar(bytesValue, 0, b, off, size, false);

		String strValue = new String(bytesValue, 0, nLen);
		long l = 0;
		try {
			l = Long.parseLong(strValue);
		} catch (NumberFormatException nfe) {
		}

		return l;
	}

	/**
	 * Little-endian like BytesToInt, but the 0xFFL mask widens each byte to long before the shift,
	 * so sizes up to 8 land in distinct bits.
	 */
	public static long BytesToLong(byte[] b, int off, int size) {

		long n = 0;
		for (int i = 0; i < size; i++) {
			n |= (0xFFL & b[off + i]) << (i * 8);
		}
		return n;
	}

	/**
	 * Writes the low nSize bytes of nValue least significant first, the inverse of BytesToInt:
	 * 0x1234 with nSize 2 gives {0x34, 0x12}.
	 */
	public static void IntToBytes (byte[] bytesValue, int nOffset, int nSize, int nValue) {
		for (int i = 0; i < nSize; i++) {
			bytesValue[nOffset + i] = (byte) (nValue >>> (i * 8));
		}
	}

	public static byte[] IntToBytes(int nSize, int nValue) {
		byte[] bytesValue = new byte[nSize];
		for (int i = 0; i < nSize; i++) {
			bytesValue[i] = (byte) (nValue >>> (i * 8));
		}
		return bytesValue;
	}

	/**
	 * Most significant byte first, the inverse of BytesToIntByBidEndian; returns the array it was
	 * given.
	 */
	public static byte[] IntToBytesByBidEndian (byte[] bytesValue, int nOffset, int nSize, int nValue) {
		for (int i = 0; i < nSize; i++) {
			bytesValue[nOffset + i] = (byte) (nValue >>> ((nSize - i - 1) * 8));
		}
		return bytesValue;
	}

	// integer 를 string 으로 변환해서 byte[] 리턴
	public static byte[] NumToBytes(int nValue) {
		String strValue = String.valueOf(nValue);
		return strValue.getBytes();
	}

	/**
	 * Writes the decimal text plus a 0 terminator at nDestLoc through STRCPY, which cuts the
	 * digits short if the destination lacks room.
	 */
	public static void NumToBytes(byte[] bytesDest, int nDestLoc, int nValue) {
		String strValue = String.valueOf(nValue);
		STRCPY(bytesDest, nDestLoc, strValue);
	}

	public static int ATOI(String str) {
		return ATOI(str.getBytes());
	}

	public static int ATOI(byte[] bytesValue) {
		return ATOI(bytesValue, 0, bytesValue.length);
	}

	/**
	 * An nSize of -1 measures the field up to its terminator. The field is copied with trailing
	 * spaces cut and commas removed, and every '.' becomes a 0 byte, so the fraction is dropped:
	 * "1,234.56  " becomes "1234" and gives 1234. Leading spaces remain and make parsing fail.
	 * Empty, non-numeric or out-of-range text returns 0.
	 */
	public static int ATOI(byte[] bytesValue, int nOffset, int nSize) {

		int nValue = 0;
		int nLen;
		if (nSize == -1) {
			nLen = STRLEN(bytesValue, nOffset);
		} else {
			nLen = nSize;
		}

		byte[] byteTemp = new byte[nLen+1];
		IgnoreRightSpace(byteTemp, 0, bytesValue, nOffset, nLen);

		byteTemp = RemoveChar(byteTemp, ',');
		byteTemp = ReplaceChar(byteTemp, 0, STRLEN(byteTemp), (byte)'.', (byte)0, null);

		if (STRLEN(byteTemp) != 0) {
			try {
				nValue = Integer.parseInt(Util.MakeString(byteTemp, 0));
			} catch (NumberFormatException nfe) {
			}
		}

		return nValue;
	}

	public static long ATOL(String strValue) {
		return ATOL(strValue.getBytes());
	}

	public static long ATOL(byte[] bytesValue) {
		return ATOL(bytesValue, 0, bytesValue.length);
	}

	/**
	 * Unlike ATOI, the bytes are parsed as they stand, with no trimming or comma removal. A space,
	 * a comma or a 0 byte inside the range makes Long.parseLong fail, and the result is then 0. An
	 * nSize of -1 measures up to the terminator.
	 */
	public static long ATOL(byte[] bytesValue, int nOffset, int nSize) {
		int i = nSize;

		if (i == -1)
			i = STRLEN(bytesValue, nOffset);

		long lValue = 0;
		try {
			lValue = Long.parseLong(new String(bytesValue, nOffset, i));
		} catch (NumberFormatException nfe) {
		}

		return lValue;
	}

	/**
	 * Copies min(source length, nLen) bytes from nSrcLoc. It does not look for a terminator and
	 * writes none. A null source copies nothing and returns 0.
	 */
	public static int BYTENCPY(byte[] bytesDest, int nDestLoc, byte[] bytesSrc, int nSrcLoc, int nLen) {

		int i = 0;

		if (bytesSrc == null) {
			return 0;
		}
		i = Math.min(bytesSrc.length, nLen);
		System.arraycopy(bytesSrc, nSrcLoc, bytesDest, nDestLoc, i);
		return i;
	}

	/**
	 * Short-array counterpart of BYTENCPY, capped by the source length; a null source throws
	 * NullPointerException.
	 */
	public static int SHORTNCPY(short[] bytesDest, int nDestLoc, short[] bytesSrc, int nSrcLoc, int nLen) {

		int i = Math.min(bytesSrc.length, nLen);
		for (int j = 0; j < i; j++) {
			bytesDest[nDestLoc + j] = bytesSrc[nSrcLoc + j];
		}
		return i;

	}

	/**
	 * Copies the source up to its terminator and always writes a 0 after it. The length is capped
	 * at one below the space left in bytesDest, so the terminator fits: a 5-byte destination given
	 * "hello" receives "hell" plus 0, and the call returns 4. nDestLoc must lie inside bytesDest.
	 */
	public static int STRCPY(byte[] bytesDest, int nDestLoc, byte[] bytesSrc, int nSrcLoc) {

		int nLen = STRLEN(bytesSrc, nSrcLoc);
		nLen = Math.min((bytesDest.length - nDestLoc) - 1, nLen);
		if (nLen != 0)
		{
			System.arraycopy(bytesSrc, nSrcLoc, bytesDest, nDestLoc, nLen);
		}
		bytesDest[nDestLoc + nLen] = 0;

		return nLen;
	}

	/**
	 * Encodes the String with the platform default charset. The STRCAT(byte[], int, String)
	 * overload instead keeps only the low byte of each char.
	 */
	public static int STRCPY(byte[] bytesDest, int nDestLoc, String strSrc) {
		return STRCPY(bytesDest, nDestLoc, strSrc.getBytes(), 0);
	}

	public static int STRCPY(byte[] bytesDest, String strSrc) {
		return STRCPY(bytesDest, 0, strSrc.getBytes(), 0);
	}

	public static int STRCPY(byte[] bytesDest, byte[] bytesSrc) {
		return STRCPY(bytesDest, 0, bytesSrc, 0);
	}

	/**
	 * Copies at most nLen bytes, stopping early at the source terminator. It writes no terminator;
	 * IgnoreRightSpace is one caller that adds its own.
	 */
	public static int STRNCPY(byte[] bytesDest, int nDestLoc, byte[] bytesSrc, int nSrcLoc, int nLen) {
		int i = Math.min(STRLEN(bytesSrc, nSrcLoc), nLen);
		if (i != 0) {
			System.arraycopy(bytesSrc, nSrcLoc, bytesDest, nDestLoc, i);
		}
		return i;
	}

	/**
	 * Appends at the destination's current terminator and returns the total length; STRCPY's cap
	 * keeps a 0 at the end.
	 */
	public static int STRCAT(byte[] bytesDest, byte[] bytesSrc, int nSrcLoc) {

		int nLen = STRLEN(bytesDest);
		return nLen + STRCPY(bytesDest, nLen, bytesSrc, nSrcLoc);
	}

	/**
	 * Measures and returns the length relative to nDestLoc: the existing text from nDestLoc plus
	 * the appended bytes.
	 */
	public static int STRCAT(byte[] bytesDest, int nDestLoc, byte[] bytesSrc, int nSrcLoc) {

		int nLen = STRLEN(bytesDest, nDestLoc);
		return nLen + STRCPY(bytesDest, (nDestLoc + nLen), bytesSrc, nSrcLoc);
	}

	/**
	 * Returns only the number of bytes appended, not the total length that the byte-array
	 * overloads return. The text is converted with AsciiGetBytes.
	 */
	public static int STRCAT(byte[] bytesDest, int nDestLoc, String strSrc) {

		return STRCPY(bytesDest, STRLEN(bytesDest, nDestLoc) + nDestLoc, AsciiGetBytes(strSrc), 0);
	}

	public static int STRCAT(byte[] bytesDest, String strSrc) {
		return STRCPY(bytesDest, STRLEN(bytesDest, 0), strSrc.getBytes(), 0);
	}

	/**
	 * Copies up to the source terminator or nLen bytes, then fills the field to nLen with spaces
	 * and returns nLen, so "AB" with nLen 5 writes "AB   ". When the copied text already fills
	 * everything from nDestLoc to the array end, no padding is written and the copied count is
	 * returned. No terminator is written.
	 */
	public static int STRNCPYToSpace(byte[] bytesDest, int nDestLoc, byte[] bytesSrc, int nSrcLoc, int nLen) {

		int nMinLen = STRLEN(bytesSrc, nSrcLoc);
		nMinLen = Math.min(nLen, nMinLen);

		System.arraycopy(bytesSrc, nSrcLoc, bytesDest, nDestLoc, nMinLen);

		if (nMinLen != (bytesDest.length - nDestLoc)) {
			for (int i = nMinLen; i < nLen; i++) {
				bytesDest[nDestLoc + i] = 0x20;
			}
			nMinLen = nLen;
		}

		return nMinLen;
	}

	public static void STRNCPYToZero(byte[] szDest, int nDestLoc, byte[] szSrc, int nSrcLoc, int nLen) {
		// Writes no 0 terminator. The destination needs room for max(nLen, source length) bytes
		// from nDestLoc.
		int nSrcLen = 0;
		int nZeroCnt = 0;

		nSrcLen = STRLEN(szSrc, nSrcLoc);
		// Left pads with '0': "42" with nLen 5 gives "00042". A source longer than nLen gives a
		// zero count, so nothing is padded and the whole source is copied.
		nZeroCnt = Math.max(0, nLen - nSrcLen);
		MEMSET(szDest, nDestLoc, (byte) ('0'), nZeroCnt);
		System.arraycopy(szSrc, nSrcLoc, szDest, (nDestLoc + nZeroCnt), nSrcLen);
	}

	public static void RightAlignedNumericString(byte[] szDest, int nDestLoc, int nNum, int nLen) {
		STRNCPYToZero(szDest, nDestLoc, Util.AsciiGetBytes(Integer.toString(nNum)), 0, nLen);
	}

	public static void MEMSET(byte[] szDest, int nDestLoc, byte byteValue, int nLen) {
		int nCnt = nDestLoc + nLen;
		for (int nI = nDestLoc; nI < nCnt; nI++) {
			szDest[nI] = byteValue;
		}
	}

	/**
	 * Compares nLen bytes as signed Java bytes. The sign is the reverse of C memcmp: -1 when the
	 * first array holds the larger byte at the first difference, 1 when it holds the smaller one,
	 * and 0 when all bytes match.
	 */
	public static int MEMCMP(byte[] bytesMem1, int nMemLoc1, byte[] bytesMem2, int nMemLoc2, int nLen) {
		for (int i = 0; i < nLen; i++) {
			if (bytesMem1[nMemLoc1] != bytesMem2[nMemLoc2]) {
				if (bytesMem1[nMemLoc1] > bytesMem2[nMemLoc2]) {
					return -1;// 무조건 같지 않다는 것만 알려준다.
				}
				return 1;
			}
			nMemLoc1++;
			nMemLoc2++;
		}
		return 0;
	}

	public static int MEMCPY(byte[] bytesDest, int nDestLoc, byte[] bytesSrc, int nSrcLoc, int nLen) {
		System.arraycopy(bytesSrc, nSrcLoc, bytesDest, nDestLoc, nLen);
		return (nLen);
	}

	/**
	 * Compares up to the shorter terminated length, with the same reversed sign as MEMCMP: "abc"
	 * against "abd" gives 1 because 'c' is smaller. When one string is a prefix of the other, the
	 * longer one counts as smaller, so "abcd" against "abc" gives -1.
	 */
	public static int STRCMP(byte[] szSrc1, byte[] szSrc2) {
		int nLen1 = 0;
		int nLen2 = 0;
		int nI = 0;
		int nLen = 0;
		nLen1 = STRLEN(szSrc1);
		nLen2 = STRLEN(szSrc2);
		nLen = Math.min(nLen1, nLen2);
		for (nI = 0; nI < nLen; nI++) {

			if (szSrc1[nI] != szSrc2[nI]) {
				return (szSrc1[nI] > szSrc2[nI] ? -1 : 1);
			}
		}
		if (nLen1 > nLen2) {
			return -1;
		} else if (nLen1 < nLen2) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int STRCMP(byte[] szSrc1, int nLoc1, byte[] szSrc2, int nLoc2) {

		int nLen1 = 0;
		int nLen2 = 0;
		int nI = 0;
		int nLen = 0;
		nLen1 = STRLEN(szSrc1, nLoc1);
		nLen2 = STRLEN(szSrc2, nLoc2);
		nLen = Math.min(nLen1, nLen2);

		for (nI = 0; nI < nLen; nI++, nLoc1++, nLoc2++) {

			if (szSrc1[nLoc1] != szSrc2[nLoc2]) {

				return (szSrc1[nLoc1] > szSrc2[nLoc2] ? -1 : 1);
			}
		}

		if (nLen1 > nLen2) {

			return -1;
		} else if (nLen1 < nLen2) {

			return 1;
		} else {

			return 0;
		}

	}

	/**
	 * Returns true when the strings differ and false when they are equal. A null argument throws
	 * NullPointerException.
	 */
	public static boolean STRCMP(String strSrc1, String strSrc2) {

		int ret = strSrc1.compareTo(strSrc2);
		return (ret != 0);
	}

	/**
	 * Uses the C sign convention, unlike STRCMP: 1 when the first string holds the larger byte. It
	 * compares at most nLen bytes, stopping at the shorter terminator. If a string ends within
	 * nLen, the shorter one counts as smaller: "ab" against "abc" gives -1 with nLen 3 and 0 with
	 * nLen 2.
	 */
	public static int STRNCMP(byte[] szSrc1, int nLoc1, byte[] szSrc2, int nLoc2, int nLen) {

		int nLenKeep = nLen;
		int nI = 0;

		int nLen1 = STRLEN(szSrc1, nLoc1);
		int nLen2 = STRLEN(szSrc2, nLoc2);
		nLen = Math.min(nLen1, nLen2);
		nLen = Math.min(nLen, nLenKeep);
		for (nI = 0; nI < nLen; nI++, nLoc1++, nLoc2++) {

			if (szSrc1[nLoc1] != szSrc2[nLoc2]) {

				if (szSrc1[nLoc1] >= szSrc2[nLoc2]) {
					return 1;
				} else {
					return -1;
				}
			}
		}

		if (nLenKeep > nLen) {
			if (nLen1 < nLen2) {

				return -1;
			} else if (nLen1 > nLen2) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Counts the bytes from nLoc up to the first 0, or up to the array end when there is none, so
	 * an unterminated array is measured without an exception. A null array, or an nLoc at or past
	 * the end, gives 0.
	 */
	public static int STRLEN(byte[] szText, int nLoc) {

		int nI = 0;
		int nLen;

		if (szText == null) {
			return 0;
		}
		nLen = szText.length - nLoc;
		while ((nI < nLen) && szText[nLoc + nI] != 0) {
			nI++;
		}
		return nI;
	}

	public static int STRLEN(byte[] szText) {
		return STRLEN(szText, 0);
	}

	public static int STRLEN(String strText) {

		return STRLEN(strText.getBytes(), 0);
	}

	/**
	 * Keeps the low 8 bits of each char, one byte per char; chars above 0xFF lose their high bits.
	 */
	public static byte[] AsciiGetBytes(String buf) {
		int size = buf.length();
		byte[] bytebuf = new byte[size];
		for(int i = 0; i < size; i++) {
			bytebuf[i] = (byte)buf.charAt(i);
		}
		return bytebuf;
	}

	/**
	 * Cuts trailing spaces into a scratch buffer, then drops leading spaces while copying into
	 * szDest, which gets a 0 terminator. Returns the trimmed length: "  ab  " gives "ab" and 2.
	 */
	public static int IgnoreSpace(byte[] szDest, int nDestLoc, byte[] szSrc, int nSrcLoc, int nLen) {

		int i = 0;
		byte[] pszBuff = null;

		pszBuff = new byte[nLen + 1];
		i = IgnoreRightSpace(pszBuff, 0, szSrc, nSrcLoc, nLen);
		i = IgnoreLeftSpace(szDest, nDestLoc, pszBuff, 0, i);
		pszBuff = null;

		return i;
	}

	public static int IgnoreRightSpace(byte[] szDest, int nDestLoc, byte[] szSrc, int nSrcLoc, int nLen) {

		int i = 0;

		i = STRNCPYWithIgnoreSpace(szDest, nDestLoc, szSrc, nSrcLoc, nLen);
		szDest[nDestLoc + i] = 0;

		return i;
	}

	/**
	 * Skips leading spaces within nLen and copies what remains, stopping at nLen or the source
	 * terminator. It writes a 0 at nDestLoc plus the remaining count and returns that count.
	 */
	public static int IgnoreLeftSpace(byte[] szDest, int nDestLoc, byte[] szSrc, int nSrcLoc, int nLen) {

		while (szSrc[nSrcLoc] == 0x20 && nLen > 0) {
			nSrcLoc++;
			nLen--;
		}

		STRNCPY(szDest, nDestLoc, szSrc, nSrcLoc, nLen);
		szDest[nDestLoc + nLen] = 0;

		return nLen;
	}

	/**
	 * Trims a scratch copy rather than the source, so szSrc is left unchanged. No terminator is
	 * written to szDest; IgnoreRightSpace adds it.
	 */
	public static int STRNCPYWithIgnoreSpace(byte[] szDest, int nDestLoc, byte[] szSrc, int nSrcLoc, int nLen) {
		byte[] szBuff = null;
		int i = 0;

		szBuff = new byte[nLen + 1];
		i = STRNCPY(szBuff, 0, szSrc, nSrcLoc, nLen);
		i = TrimRight(szBuff, 0, ' ', i);
		STRNCPY(szDest, nDestLoc, szBuff, 0, i);
		szBuff = null;

		return i;
	}

	/**
	 * Walks back from the last byte of the range, zeroing each delimiter or 0 byte until it meets
	 * any other byte, and returns the new length. For "ab  " with nLen 4, positions 3 and 2 become
	 * 0 and the result is 2. An nLen of -1 measures to the terminator first, and an nLen of 0
	 * returns 0 untouched.
	 */
	public static int TrimRight(byte[] szText, int nStartLoc, char cDelimiter, int nLen) {

		int nI = 0;
		int nIdx = 0;
		int i = 0;

		if (nLen == 0) {
			return 0;
		}
		if (nLen == -1) {
			i = STRLEN(szText, nStartLoc);
			if (i == 0) {
				return 0;
			}
			i--;
		} else {
			i = nLen - 1;
		} // END IF

		for (nI = i; nI >= 0; nI--) {
			nIdx = nStartLoc + nI;
			if (szText[nIdx] != cDelimiter && szText[nIdx] != 0) {
				break;
			}

			szText[nIdx] = 0;
		}
		if (szText[nStartLoc + i] != 0) {
			return (i + 1);
		} else {
			return STRLEN(szText, nStartLoc);
		}
	}

	/**
	 * Drops the leading '0' characters, measuring to the terminator when nLen is negative, and
	 * copies the rest without a terminator. When nothing or only a fraction is left, it steps back
	 * over one '0', so "000" gives "0" and "00.5" gives "0.5". With bCommaValue, the integer part
	 * is grouped by MakeCommaValueFromBytes and the fraction is appended: "001234567.89" gives
	 * "1,234,567.89" and returns 12.
	 */
	public static int STRNCPYWithIgnoreZeroChar(byte[] szDest, int nDestLoc, byte[] szSrc, int nSrcLoc, int nLen,
			boolean bCommaValue) {
		String strCommaValue;
		byte[] szBuff = null;
		int nDotLoc = -1;
		int nLenDot = 0;
		int nLimitLoc;

		if (nLen < 0)
			nLen = STRLEN(szSrc, nSrcLoc);

		nLimitLoc = nSrcLoc + nLen;
		while (nLen > 0 && szSrc[nSrcLoc] == '0') {
			nSrcLoc++;
			nLen--;
		}

		// .이 존재하는지 검색함
		// .이 존재할 경우 Comma value로 만들 자리수를 줄이기 위해
		// 처리를 준비함
		if (bCommaValue && nSrcLoc < nLimitLoc) {
			if (szSrc[nSrcLoc] != '.') {
				for (int nI = nSrcLoc; nI < nLimitLoc; nI++) {
					if (szSrc[nI] == '.') {
						nDotLoc = nI;
						nLenDot = nLimitLoc - nDotLoc;
						break;
					}
				}
			} else {
				nDotLoc = nSrcLoc;
				nLenDot = nLimitLoc - nDotLoc;
			}
		}

		if (nLen == 0 || szSrc[nSrcLoc] == '.') {
			nSrcLoc--;
			nLen++;
		}

		if (bCommaValue) {
			szBuff = new byte[nLen + 1];
			if (nDotLoc != -1) {
				// Subtracting the fraction, which runs from '.' to the field end, leaves only the
				// integer digits to group: for "1234567.89", nLen goes from 10 to 7.
				nLen -= nLenDot;
			}

			System.arraycopy(szSrc, nSrcLoc, szBuff, 0, nLen);

			szBuff[nLen] = 0;
			strCommaValue = MakeCommaValueFromBytes(szBuff, 0);
			if (nDotLoc != -1) {
				strCommaValue += (new String(szSrc, nDotLoc, nLenDot));
			}
			nLen = BYTENCPY(szDest, nDestLoc, AsciiGetBytes(strCommaValue), 0, strCommaValue.length());
		} else {
			System.arraycopy(szSrc, nSrcLoc, szDest, nDestLoc, nLen);
		}

		return nLen;
	}

	public static String MakeString(byte[] szSrc) {

		if (szSrc == null) {
			return null;
		}
		return MakeKSC5601String(szSrc, 0, STRLEN(szSrc, 0));
	}

	public static String MakeString(byte[] szSrc, int nLoc) {

		if (szSrc == null) {
			return null;
		}
		return MakeKSC5601String(szSrc, nLoc, STRLEN(szSrc, nLoc));
	}

	/**
	 * Walks the range treating any byte of 0x80 or above as the first of a two-byte pair. If the
	 * last pair would run past the range, that lone lead byte is left out so half a character is
	 * never decoded. For {0x41, 0x42, 0xB0} with nLen 3, the walk ends at 4 and only 2 bytes are
	 * decoded, using the platform default charset.
	 */
	public static String MakeKSC5601String(byte[] szSrc, int nLoc, int nLen) {

		int nI = nLoc;
		int i = nLen;

		int nLimit = nLoc + nLen;
		while (nI < nLimit) {
			if ((szSrc[nI] & 0xFF) < 0x80) {
				nI++;
			} else {
				nI += 2;
			}
		}
		if (nI > nLimit) {
			i = nLen - 1;
		}
		return new String(szSrc, nLoc, i);
	}

	/**
	 * Returns a new terminated array holding the text up to its terminator, with every cRemove
	 * byte taken out.
	 */
	public static byte[] RemoveChar(byte[] szInValue, char cRemove) {

		return RemoveChar(szInValue, 0, cRemove);
	}

	public static byte[] RemoveChar(byte[] szInValue, int nLoc, char cRemove) {

		int i = STRLEN(szInValue, nLoc);
		byte[] szOutValue = new byte[i + 1];
		int nCurrPos = 0;

		for (int j = 0; j < i; j++) {

			if (szInValue[nLoc + j] == ((byte) cRemove)) {
				continue;
			}
			szOutValue[nCurrPos++] = szInValue[nLoc + j];
		}
		szOutValue[nCurrPos] = 0;
		return szOutValue;
	}

	/**
	 * Works on a copy of exactly nSize bytes from nOffset, so the source is left unchanged and the
	 * result has no terminator of its own. The replacement count goes to pCnt[0] when pCnt is
	 * given.
	 */
	public static byte[] ReplaceChar(byte[] pszSrc, int nOffset, int nSize, byte cOrg, byte cRep, short[] pCnt) {
		byte[] pszNew = null;
		short nItemCnt = 0;

		pszNew = CloneBytes(pszSrc, nOffset, nSize);
		for (int i = 0; i < nSize; i++) {
			if (pszNew[i] == cOrg) {
				pszNew[i] = cRep;
				nItemCnt++;
			}
		}
		if (pCnt != null) {
			pCnt[0] = nItemCnt;
		}
		return pszNew;
	}

	/**
	 * Groups the digits in threes from the right and keeps a leading '-' or '+' in front. For
	 * "-1234567": nLen is 7, with two commas and nCnt 10. "567" goes to 7..9 with ',' at 6, "234"
	 * to 3..5 with ',' at 2, "1" to 1 and '-' to 0, giving "-1,234,567".
	 */
	public static String MakeCommaValueFromBytes(byte[] szInValue, int nInLoc) {

		byte cTemp = 0;
		int nInValueLoc = nInLoc;

		cTemp = szInValue[nInValueLoc];
		if (szInValue[nInValueLoc] == '-' || szInValue[nInValueLoc] == '+') {
			nInValueLoc++;
		}

		int nLen = STRLEN(szInValue, nInValueLoc);

		int nComma = nLen / 3;
		// An exact multiple of three needs one comma fewer: "123456" has nComma 2 from the
		// division but gets one, giving "123,456".
		if (nLen % 3 == 0 && nComma > 0) {
			nComma--;
		}

		int nCnt = nLen + nComma;
		// A skipped sign differs from the digit after it, so comparing these two bytes reserves
		// one more slot for the sign.
		if (szInValue[nInValueLoc] != szInValue[nInLoc]) {
			nCnt++;
		}

		byte[] szOutValue = new byte[nCnt];

		int nLoc = 0; // 텍스트를 끝에서부터 몇 번째 자리에서 잘라내어 그 순간의 character를 추가해야 하는가 ?
		for (int i = 0; i < nComma; i++) {
			nLoc = nCnt - (i + 1) * 3 - i; // 해당 루프에서 ',' 을 위치해야할 자리
			System.arraycopy(szInValue, nInValueLoc + nLen - (i + 1) * 3, szOutValue, nLoc, 3); // 길이 3 의 character 복사
			szOutValue[nLoc - 1] = ',';	// 해당루프에서 ',' 대입
		}
		System.arraycopy(szInValue, nInValueLoc, szOutValue, (nCnt - (nLen + nComma)), nLen - (nComma * 3));
		if (nInValueLoc != nInLoc) {
			szOutValue[0] = cTemp;
		}

		return new String(szOutValue);
	}

	public static String MakeCommaValueFromStr(String str) {

		return MakeCommaValueFromBytes(AsciiGetBytes(str), 0);
	}

	/**
	 * Integer text holds no comma or dot, so AsciiGetBytes is enough; -1000 gives "-1,000".
	 */
	public static String MakeCommaValueFromNum(int nValue) {

		return MakeCommaValueFromBytes(AsciiGetBytes(String.valueOf(nValue)), 0);
	}

	public static String MakeCommaValueFromlong(long nValue) {

		return MakeCommaValueFromBytes(AsciiGetBytes(String.valueOf(nValue)), 0);
	}

	/**
	 * An empty source returns null, not an empty array.
	 */
	public static final byte[] CloneBytesArray(byte[] bytesSrc) {
		int nLen;
		byte[] bytesNew;

		nLen = bytesSrc.length;

		if (nLen == 0) {
			return null;
		}
		bytesNew = new byte[nLen];
		System.arraycopy(bytesSrc, 0, bytesNew, 0, nLen);

		return bytesNew;
	}

	public static final byte[] CloneBytes(byte[] bytesSrc, int nLoc, int nSize) {

		byte[] bytesNew;

		bytesNew = new byte[nSize];
		System.arraycopy(bytesSrc, nLoc, bytesNew, 0, nSize);

		return bytesNew;
	}

	/**
	 * Returns a new nNewSize array holding the first min(nSize, nNewSize) elements from nLoc. A
	 * null source gives an all-zero array, so the call also serves as plain allocation; the int
	 * and Object versions below follow the same rule.
	 */
	public static final byte[] ReallocBytes(byte[] bytesSrc, int nLoc, int nSize, int nNewSize) {

		byte[] bytesNew;

		bytesNew = new byte[nNewSize];
		if (bytesSrc != null) {
			System.arraycopy(bytesSrc, nLoc, bytesNew, 0, Math.min(nSize, nNewSize));
		}

		return bytesNew;
	}

	public static final int[] ReallocIntArray(int[] arrSrc, int nLoc, int nSize, int nNewSize) {

		int[] arrNew;

		arrNew = new int[nNewSize];

		if (arrSrc != null) {
			System.arraycopy(arrSrc, nLoc, arrNew, 0, Math.min(nSize, nNewSize));
		}

		return arrNew;
	}

	public static final Object[] ReallocObjects(Object[] objectsSrc, int nLoc, int nSize, int nNewSize) {

		Object[] objectsNew;

		objectsNew = new Object[nNewSize];
		if (objectsSrc != null) {
			System.arraycopy(objectsSrc, nLoc, objectsNew, 0, Math.min(nSize, nNewSize));
		}

		return objectsNew;
	}

	/**
	 * Null gives null. Otherwise it copies the text up to the first 0 and adds one 0 byte;
	 * anything after that first 0 is not copied.
	 */
	public static byte[] STRDUP(byte[] pszSrc) {

		byte[] pszTar = null;
		int nLen;

		if (pszSrc == null) {
			return null;
		}
		nLen = STRLEN(pszSrc, 0);

		pszTar = new byte[nLen + 1];

		System.arraycopy(pszSrc, 0, pszTar, 0, nLen);

		pszTar[nLen] = 0;

		return pszTar;
	}

	/**
	 * Reads two hex characters per output byte, high nibble first: "1F" packs to 0x1F. Letters of
	 * either case count from 10 upward, and any other character is taken as an offset from '0'.
	 * Reads 2 * nPackedSize source bytes and returns true in every case.
	 */
	public static boolean PackData(byte[] pDest, int nDestOffset, byte[] pSrc, int nSrcOffset, int nPackedSize) {
		int cHigh;
		int cLow;
		int nLast = nDestOffset + nPackedSize;
		int i = nSrcOffset;

		for (int j = nDestOffset; j < nLast; j++) {
			cHigh = BytesToInt(pSrc, i++, 1);
			if (cHigh >= 'A' && cHigh <= 'Z') {
				cHigh = cHigh - 'A' + 10;
			} else if (cHigh >= 'a' && cHigh <= 'z') {
				cHigh = cHigh - 'a' + 10;
			} else {
				cHigh = cHigh - '0';
			}

			cLow = BytesToInt(pSrc, i++, 1);
			if (cLow >= 'A' && cLow <= 'Z') {
				cLow = cLow - 'A' + 10;
			} else if (cLow >= 'a' && cLow <= 'z') {
				cLow = cLow - 'a' + 10;
			} else {
				cLow = cLow - '0';
			}

			pDest[j] = (byte) (cHigh << 4 | cLow);
		}

		return true;
	}

	/**
	 * Expands each byte into two lowercase hex characters, so 0x1F becomes "1f". Writes 2 *
	 * nPackedSize bytes and no terminator.
	 */
	public static void UnPackData(byte[] pDest, int nDestLoc, byte[] pSrc, int nOffset, int nPackedSize) {
		byte c1, c2;
		int nLast = nOffset + nPackedSize;

		for (; nOffset < nLast; nOffset++) {
			// The byte is sign-extended to int before the shift, so the 0x0F mask is what keeps
			// only the high nibble.
			c1 = (byte) ((pSrc[nOffset] >>> 4) & 0x0F);
			c2 = (byte) (pSrc[nOffset] & 0x0F);
			c1 = (byte) (c1 > 9 ? (c1 - 10 + 'a') : (c1 + '0'));
			c2 = (byte) (c2 > 9 ? (c2 - 10 + 'a') : (c2 + '0'));

			pDest[nDestLoc] = c1;
			pDest[nDestLoc + 1] = c2;

			nDestLoc += 2;
		}

	}

	public static boolean isEmpty(String str) {
		return (str == null) || (str.length() == 0);
	}

	/**
	 * Null or empty input gives null. An odd length drops the last character, and a pair
	 * Integer.parseInt cannot read in base 16 throws NumberFormatException.
	 */
	public static byte[] HexToBytes(String hex) {
		byte[] ba;

		if (hex == null || hex.length() == 0) {
			ba = null;
		} else {
			ba = new byte[hex.length() / 2];
			for (int i = 0; i < ba.length; i++) {
				ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		}

		return ba;
	}

	public static final void DumpPacket(String strWhere, byte[] byteBuf, int nSize) {

		DumpPacket(strWhere, byteBuf, 0, nSize);
	}

	/**
	 * Logs a header, one line per 16 bytes and a footer. Each line holds an 8-digit hex offset
	 * from nLoc, then the bytes as hex pairs with a space after each odd index, then an ASCII
	 * column after '|'. The header's size figure is nLoc + nSize, the end index.
	 */
	public static final void DumpPacket(String strWhere, byte[] byteBuf, int nLoc, int nSize) {
		String strBuf = "";
		String strTemp;

		String strHexaBuf = "";
		byte[] szAsciBuf = new byte[17];

		int i = nSize + nLoc;

		LOG.info(strWhere + "()================================= ,size={ [" + i + "]");
		for (int i1 = nLoc; i1 < i; i1 += 16) {
			for (int j = i1; j < i1 + 16; j++) {
				if (j < i) {
					strTemp = Integer.toHexString(byteBuf[j] & 255);
					if (strTemp.length() < 2) {
						strTemp = "0" + strTemp;
					}
				} else {
					strTemp = "  ";
				}
				strHexaBuf += strTemp;

				int nTmp = j % 2;
				if (nTmp != 0) {
					strHexaBuf += ' ';
				}
			}
			strHexaBuf = strHexaBuf + "   ";
			strHexaBuf += "|";

			// Resetting the column to spaces matters because STRNCPY stops at a 0 byte; without
			// the reset, the later positions would keep bytes from the previous row.
			MEMSET(szAsciBuf, 0, (byte) 0x20, szAsciBuf.length);
			if (i1 + 16 < i) {
				STRNCPY(szAsciBuf, 0, byteBuf, i1, 16);
			} else {
				STRNCPY(szAsciBuf, 0, byteBuf, i1, i - i1);
			}

			for (int j1 = 0; j1 < 16; j1++) {
				// BytesToInt with size 1 gives the unsigned value, so bytes of 0x80 and above pass
				// unchanged. Control bytes and '%' become '.'.
				if (toPrintable(BytesToInt(szAsciBuf, j1, 1)) == 0x0) {
					szAsciBuf[j1] = '.';
				}
			}
			StringBuffer strIndex = new StringBuffer("00000000");
			strTemp = Integer.toHexString(i1 - nLoc);
			int nLenIndex = strIndex.length();
			int nLenOffset = strTemp.length();
			// Overwrites the right end of "00000000" with the offset digits, so offset 0x30 prints
			// as 00000030.
			for(int j1=1; j1<=nLenOffset; j1++) {
				strIndex.setCharAt(nLenIndex-j1, strTemp.charAt(nLenOffset-j1));
			}
			strBuf = strIndex.toString();
			strBuf += "  ";
			strBuf += strHexaBuf;
			strBuf += new String(szAsciBuf);

			LOG.info(strBuf);

			strHexaBuf = "";
		}

		LOG.info(" ================================= }" + strWhere + "() end!");
	}

	private static int toPrintable(int nBytes) {
		if (nBytes < ' ') {
			nBytes = 0;
		} else if(nBytes == '%') {
			nBytes = 0;
		}

		return nBytes;
	}


	/**
	 * PIN 의 correctness 조건 체크 (같은 숫자 반복, 연속된 숫자 여부)
	 */
	public static boolean IsPINSuitable(byte[] pPIN) {

		short nI;
		short nLen;
		char cSeedChar;
		short nDist;
		boolean bIsFlag;

		// Rejects the PIN when every byte equals the first one, as in 1111. It also rejects it
		// when each byte at position k differs from the first by exactly k in either direction, as
		// in 1234, 4321 or the mixed 103. A PIN shorter than two bytes returns false as well.
		nLen = (short) STRLEN(pPIN);

		/*same digit check*/
		cSeedChar = (char) pPIN[0];
		bIsFlag = false;
		for (nI = 1; nI < nLen; nI++) {
			if (cSeedChar != (char) pPIN[nI]) {
				bIsFlag = true;
				break;
			}
		}
		if (bIsFlag == false) {
			return false;
		}

		bIsFlag = false;
		for (nI = 0; nI < (nLen - 1); nI++) {
			nDist = (short) (pPIN[0] - pPIN[nI + 1]);
			if ((nDist != (nI + 1)) && (nDist != -(nI + 1))) {
				bIsFlag = true;
				break;
			}
		}
		if(bIsFlag == false) {
			return false;
		}

		return true;
	}

	/**
	 * Writes big-endian, the ByteBuffer default, so 0x01020304 gives {1, 2, 3, 4}. The order call
	 * comes after putInt and leaves those bytes as written.
	 */
	public static byte[] intToByteArray(int integer) {
		ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
		buff.putInt(integer);
		buff.order(ByteOrder.BIG_ENDIAN);
		return buff.array();
	}

	/**
	 * Reads the last four bytes big-endian and left-pads shorter input with zeros: {0x01, 0x02}
	 * gives 258, and {1, 2, 3, 4, 5} uses {2, 3, 4, 5}.
	 */
	public static int byteArrayToInt(byte[] bytes) {
		ByteBuffer buff = null;
		byte[] newBytes = null;
		int len = (Integer.SIZE / Byte.SIZE);

		buff = ByteBuffer.allocate(len);
		newBytes = new byte[len];

		for (int i = 0; i < len; i++)
		{
			if (bytes.length + (i) < len)
				newBytes[i] = 0;
			else
				newBytes[i] = bytes[bytes.length + (i) - len];
		}

		buff = ByteBuffer.wrap(newBytes);
		buff.order(ByteOrder.BIG_ENDIAN);
		return buff.getInt();
	}

	/**
	 *
	 * 현재 시간을 2000년 기준의 초 단위 값으로 리턴한다.
	 * (1년은 365일, 1달은 30일로 계산)
	 *
	 * @return 기준이 되는 시간을 더해서 리턴
	 *
	 */
	public static int getTime() {

		Calendar calendar = Calendar.getInstance();
		int y4 = calendar.get(Calendar.YEAR);
		int m2 = calendar.get(Calendar.MONTH)+1;
		int d2 = calendar.get(Calendar.DAY_OF_MONTH);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		int ss = calendar.get(Calendar.SECOND);


		int m = 60;
		int h = 3600;

		// A moment 1 year, 1 month, 2 days, 4 h, 5 min and 6 s past the base gives 31536000 +
		// 2592000 + 172800 + 14400 + 300 + 6 = 34315506. Month and day count from 1, hence the
		// minus ones.
		int i = ((y4 - 2000) * 31536000) + ((m2-1) * 2592000) + ((d2-1) * 86400) + (hh * h) + (mm * m) + ss;

		return i;
	}

	public static void getCurrentDate(byte[] pszDate) {

		getCurrentDate(pszDate, 0);
	}

	/**
	 * Writes today's date in the default time zone as yyyyMMdd plus a terminator, which needs 9
	 * bytes from nLoc.
	 */
	public static void getCurrentDate(byte[] pszDate, int nLoc) {

		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		writeDateString(cal, pszDate, nLoc);
	}

	private static void writeDateString(Calendar cal, byte[] pszDate, int nLoc) {
		StringBuffer sb = new StringBuffer(14);
		int nTemp;

		nTemp = cal.get(Calendar.YEAR);
		sb.append(nTemp);

		// Calendar months count from 0, hence the plus one. A leading '0' keeps month and day two
		// digits wide when they are below 10.
		nTemp = cal.get(Calendar.MONTH) + 1;
		if (nTemp < 10) {
			sb.append('0');
		}
		sb.append(nTemp);

		nTemp = cal.get(Calendar.DATE);
		if (nTemp < 10) {
			sb.append('0');
		}
		sb.append(nTemp);

		// yyyyMMdd 8자리 복사 후 종료 문자 설정
		BYTENCPY(pszDate, nLoc, sb.toString().getBytes(), 0, 8);
		pszDate[nLoc + 9 - 1] = 0;
	}

	/**
	 * nTime is milliseconds since the epoch, the unit GET_SECONDS returns.
	 */
	public static void getDate(long nTime, byte[] pszDate) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		Date date = new Date(nTime);
		cal.setTime(date);

		writeDateString(cal, pszDate, 0);
	}

	/**
	 * Returns milliseconds, the same unit TIME_DAY and TIME_HOUR produce, so their results can be
	 * added to it directly.
	 */
	public static long GET_SECONDS() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		Date date = cal.getTime();
		// 밀리초를 초로 변경하려면 1,000 으로 나눈다.
		return (date.getTime());
	}

	/** @brief: 지정한 day 에 해당하는 시간 값을 얻을 때 사용   */
	public static long TIME_DAY(int day) {
		// Casting to long before multiplying keeps the product in long arithmetic; 30 days is
		// 2592000000 ms, past the int maximum.
		return (long)day * 24L * 60L * 60L * 1000L;
	}

	/** @brief: 지정한 hour에 해당하는 시간 값을 얻을 때 사용 */
	public static long TIME_HOUR(int hour) {
		return (long)hour * 60L * 60L * 1000L;
	}

	/**
	* EUC-KR 문자열을 UTF-8 로 변환한 String으로 만든다.
	*
	* @param src EUC-KR 문자열이 담긴 byte배열
	* @return String으로 변환된 문자열. 변환할 수 없는 경우 null을 리턴한다.
	*/
	public static final String newStringUTF8(byte[] src,int srart,int length) {
		String s = null;
		try {
			// Decodes the range as EUC-KR, re-encodes the text as UTF-8 and decodes those bytes
			// with the platform default charset. The result therefore matches the EUC-KR text only
			// when that default is UTF-8. An unsupported encoding name yields null.
			String strsub = new String(src, srart, length, "euc-kr");
			String str = new String(strsub.getBytes("utf-8"));
			s = str.trim();
		} catch (UnsupportedEncodingException uee) {
		}
		return s;
	}

	public static final int encodingUTF8andInteger(byte[] src,int srart,int length) throws Exception {
			int num = 0;
			// Decodes with the platform default charset and trims. Text that is not all digits,
			// including text with a leading '-', gives 0, while all-digit text beyond int range
			// makes parseInt throw NumberFormatException to the caller.
			String str  = new String(src,srart,length).trim();

			if(isDigit(str)){
				num = Integer.parseInt(str);
			}
		return num;
	}

	public static final int byteArrayToEuckrWithSpace(String src, byte[] dst, int offset, int length)
			throws UnsupportedEncodingException {
		if ((length == 0) || (src == null)) {
			return 0;
		}

		// Writes the EUC-KR bytes into a space-padded field through STRNCPYToSpace and always
		// returns length; null text or a zero length writes nothing.
		byte[] temp = src.getBytes("euc-kr");
		STRNCPYToSpace(dst, offset, temp, 0, length);
		return length;
	}

	/**
	 * 입력받은 str이 모두 숫자인지 체크한다.
	 * @param str
	 * @return 모두 숫자이면 true. 그외는 모두 false
	 */
	public static boolean isDigit(String str) {
		boolean isDigit = false;
		char[] c = str.toCharArray();

		// An empty string returns false, but a null one throws NullPointerException at toCharArray
		// before reaching this check.
		if (str.equals("")) {
			return false;
		} else {
			for (int i=0; i < c.length; i++) {
				if (Character.isDigit(c[i])) {
					isDigit = true;
				} else {
					isDigit = false;
					break;
				}
			}
		}
		return isDigit;
	}

	/**
	 * 지정한 개월 감산한 년월 ( YYYYMM ) 을 반환한다.
	 * @param _subtraction
	 * @return
	 */
	public static String getYearMonthDay ( int _subtraction ) {
		// Starts from the current year and month and steps back one month per count, wrapping from
		// 1 to 12 and decrementing the year. Month 3 minus 5 gives month 10 of the previous year,
		// returned as yyyyMM. A count of zero or less returns the current month.
		int nYear 		= Util.ATOI ( Util.getYearMonthDay( "yyyy" ) );
		int nMonth 		= Util.getDateType (1);

		boolean isRun 	= true;

		for(int nRun = 0; isRun && nRun < _subtraction; ++nRun) {

			if(nMonth > 1) {
				--nMonth;
			} else {
				nMonth = 12;
				--nYear;
			}

		}

		String 	strCheckDate = Integer.toString( nYear );

		if ( nMonth < 10 ) strCheckDate += "0";

		strCheckDate += Integer.toString( nMonth );

		return strCheckDate;
	}


	/**
	 * yyyy  : 연도를 숫자형태로 출력 예) 2009 HH  : 24시간제의 시간 hh  : 12시간제의 시간 a   : 오전,오후 표시 = AM 또는
	 * PM S   : 밀리세컨드 s   : 초
	 * @param _strType
	 * @return
	 */
	public static String getYearMonthDay ( String _strType ) {
		// Formats the current time with the given SimpleDateFormat pattern, using the default time
		// zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat( _strType );
		Date currentTime = new Date();
		return formatter.format( currentTime );

	}

	/**
	 * 현재일자(yyyyMMdd)에서 nType 에 해당하는 두 자리를 숫자로 반환 (1: 월, 2: 일)
	 *
	 * @param nType
	 * @return
	 */
	public static int getDateType ( int nType ) {
		int nData          				= 0;
		byte[] pData 				= new byte[2];
		String strCheckDate     = getYearMonthDay ( "yyyyMMdd" );

		if ( strCheckDate != null ) {
			MEMSET(pData, 0, (byte)0x20, 2);
			// In yyyyMMdd, offset nType * 2 + 2 picks the month at index 4 for nType 1 and the day
			// at index 6 for nType 2. ATOI then reads "08" as 8.
			System.arraycopy( strCheckDate.getBytes(), nType*2+2, pData, 0, 2);
			nData = Util.ATOI ( pData );
		}
		return nData;
	}


	/**
	 * MoneyString 숫자형태의 30000 을 거래금액 30,000 원 형태로 변형해서 반환
	 *
	 * @param mMoney
	 * @return
	 */
	public static String getMoneyString ( int mMoney ) {
		return getMoneyString(mMoney, "거래금액 ");
	}

	/**
	 * MoneyString 숫자형태의 30000 을 strHeaderData 30,000 원 형태로 변형해서 반환
	 *
	 * @param mMoney
	 * @return
	 */
	public static String getMoneyString ( int mMoney, String strHeaderData ) {
		return getMoneyString(mMoney, strHeaderData, " 원");
	}

	/**
	 * MoneyString 숫자형태의 30000 을 strHeaderData 30,000 strFooterData 형태로 변형해서 반환
	 *
	 * @param mMoney
	 * @return
	 */
	public static String getMoneyString ( int mMoney, String strHeaderData, String strFooterData ) {
		StringBuffer sb 	= new StringBuffer();
		double	num 		= mMoney;
		// "#,##0" groups thousands and prints zero as "0", using the default locale's symbols.
		// With the default header and footer, 30000 gives the header, "30,000" and " 원".
		DecimalFormat   df  = new DecimalFormat ( "#,##0" );
		sb.append ( strHeaderData );
		sb.append ( df.format ( num ) );
		sb.append ( strFooterData );

		return sb.toString ();

	}

	/**
	 * 주어진 문자열을 nSize 길이로 자르거나 0 으로 채워 Byte 배열로 반환한다.
	 * <p>nSize 가 0 이하이면 null 을 반환한다.
	 *
	 * @param szData 			Byte 배열로 변환될 대상
	 * @param nSize  			변환될 Byte 사이즈
	 * @return 				반환된 Byte 배열
	 * @throws IOException 	Stream error
	 *
	 */
	public static byte[] getByteString ( String szData, int nSize ) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		byte[] buff = null;

		int nLen = 0;

		if ( nSize > 0 ) {
			if(szData == null) {
				nLen = 0;
			} else {
				nLen=szData.getBytes().length;
			}

			// Length is counted in bytes of the encoded data, which is cut at nSize bytes. The
			// rest is filled with 0 bytes, and null data gives nSize zero bytes.
			if ( nLen > nSize )  {
				nLen = nSize;
			}

			if(szData != null) {
				baos.write ( szData.getBytes(), 0, nLen );
			}

			for( ; nLen < nSize; nLen++ ) {
				baos.write ( 0 );
			}

			buff = baos.toByteArray ();

			baos.close ();
		}

		return buff;
	}

	/**
	 * 	한글을 2 byte 로 계산하여 문자열의 byte 길이를 계산한다.
	 */
	public static int getByteStringLen(byte[] strData){

		return getByteStringLen(new String(strData) );
	}

	/**
	 * Counts each char in the Hangul syllable range '가' to '힣' as 2 and every other char as 1, so
	 * "가A" gives 3; the rule does not follow any real encoding's byte length.
	 */
	public static int getByteStringLen(String strData){

		int strLen = 0;

		for( int i = 0; i< strData.length(); i++ )
		{
			// 한글 범위
			char c = strData.charAt(i);
			if( '가'<= c && c<= '힣'){
				strLen +=2;
			}
			else{
				strLen++;
			}
		}
		return strLen;
	}


	/**
	 * The three counters only split the total. Any char outside the Hangul range adds 1 whether or
	 * not it falls in 'A'..'z', so the sum equals getByteStringLen for the same text.
	 */
	public static final int getByteSizeToComplex(String str){
		int en = 0;
		int ko = 0;
		int etc = 0;
		char[] string = str.toCharArray();

		for (int i = 0; i < string.length; i++) {
			if (( string[i] >= 'A') && (string[i] <= 'z')){
				en++;
			}
			else if (( string[i] >= '가') && (string[i] <= '힣')){
				ko += 2;
			}
			else  {
				etc++;
			}
		}
		return en + ko + etc;
	}

	/**
	 * Byte 배열을 Hex String 형태로 변환
	 * @param b
	 * @return
	 */
	public static String getHexString(byte[] b){
	  String result = "";
	  for (int i=0; i < b.length; i++) {
	    // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, leaving two
	    // lowercase digits: 0x0A becomes "10a", then "0a".
	    result +=
	          Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
	  }
	  return result;
	}

	/**
	 * Byte 를 Hex String 문자형태로 반환 1 byte  쓰이는 반환 만들어놓은 함수
	 * @param b
	 * @return
	 */
	public static String getHexChar(byte b){
		return Integer.toString( ( b & 0xff ) + 0x100, 16).substring( 1 );
	}

	public static String getRandom(){
		String randomNum = "";

		Random r = new Random();
		// Draws a value from 0 to 99999999 and left-pads it with '0' to 8 digits, so 42 becomes
		// "00000042".
		randomNum = "" + r.nextInt(100000000);

		if(randomNum.length() != 8){
			int addNum = 8 - randomNum.length();

			if(addNum > 0){
				for (int i = 0; i < addNum; i++)
				{
					randomNum = "0" + randomNum;
				}
			}
			else {
				return randomNum;
			}
		}

		return randomNum;
	}

	/**
	 * MD5 Hash 값 생성
	 * @param input
	 * @return
	 */
	public static byte[] makeHashMD5(String input) {

		byte[] md5encrypt = null;

		// Null or empty input gives null. Otherwise the text is encoded with the platform default
		// charset, and the 16-byte digest is returned. A failure prints the stack trace and
		// returns null.
		if(input == null || input.length() == 0) return null;

		try{

			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(input.getBytes());
			md5encrypt = md5.digest();

		} catch (Exception e) {
			 e.printStackTrace();
		}

		return md5encrypt;

	}

	/**
	 * MD5 Hash 값 생성
	 * @param input
	 * @return
	 */
	public static byte[] makeHashMD5(byte[] input) {

		byte[] md5encrypt = null;

		if(input == null || input.length == 0) return null;

		try{

			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(input);
			md5encrypt = md5.digest();

		} catch (Exception e) {
			 e.printStackTrace();
		}

		return md5encrypt;

	}

	/**
	 * Hex String 형태의 String 을 Byte 배열로  반환
	 * @param s
	 * @return
	 */
	public static byte[] hexStringToByteArray(String s) {
	    // Unlike HexToBytes, an odd length throws StringIndexOutOfBoundsException on the last
	    // pair. Non-hex characters are not rejected: Character.digit returns -1 for them, and that
	    // value is folded into the byte.
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}

	/**
	 * 바이트배열을 16진수 문자열로 변환
	 * @param b
	 * @return
	 */
	public static String byteArrayToHexString(byte[] b){
		// Gives the same output as getHexString, two lowercase digits per byte; an empty array
		// gives "".
		String result = "";
		for (int i=0; i < b.length; i++) {
		  result +=
		        Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
		}
		return result;
	}
}
