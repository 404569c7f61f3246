/*
 * Checks Util's byte helpers against hand-worked values: hex text both ways, integer reads in each
 * byte order at an offset, and a fixed-width byte field for Korean text.
 */
package kr.co.cymetor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

    @Test
    public void hexConversions() {
        byte[] bytes = {(byte) 0x00, (byte) 0x1a, (byte) 0xff};
        assertEquals("001aff", Util.byteArrayToHexString(bytes));
        // Encoding gives lowercase digits, and decoding accepts uppercase ones.
        assertArrayEquals(bytes, Util.hexStringToByteArray("001AFF"));
        assertEquals("ff", Util.getHexChar((byte) 0xff));
    }

    @Test
    public void bytesToIntByteOrder() {
        byte[] b = {0x12, 0x34, (byte) 0x80};
        // BytesToInt takes the first byte as least significant, so 0x12, 0x34 gives 0x3412. The
        // big-endian form gives 0x1234.
        assertEquals(0x3412, Util.BytesToInt(b, 0, 2));
        assertEquals(0x1234, Util.BytesToIntByBidEndian(b, 0, 2));
        // A lone 0x80 reads as 128, so the sign bit is not extended.
        assertEquals(0x80, Util.BytesToIntByBidEndian(b, 2, 1));
    }

    @Test
    public void byteStringKeepsTheFieldLengthForKorean() throws Exception {
        byte[] name = "홍길동".getBytes();
        // Arrays.copyOf pads with zero bytes, so the expected field is the name's default-charset
        // bytes followed by zeros up to 12.
        assertArrayEquals(java.util.Arrays.copyOf(name, 12), Util.getByteString("홍길동", 12));
    }
}
