/*
 * Feeds hand-built byte records to the membership, ticket and coupon parsers and checks the
 * decoded fields. The record helper builds each input from hex fields and fixed-width padded text,
 * so each record's byte layout can be read straight off its field list. In the cases checked, the
 * parsers return null for a record starting with FF or one too short to hold all fields.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import kr.co.cymetor.utils.BinaryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileTouchRecordTest {

    /** Concatenates hex fields and text fields padded to their size ("text|size|pad"). */
    private static byte[] record(String... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String f : fields) {
            // A field with no '|' is hex; otherwise it is text, its byte width and its pad
            // character. For example, "GOLD CLUB|20| " gives 9 text bytes followed by 11 spaces.
            String[] t = f.split("\\|");
            if (t.length == 1) {
                out.writeBytes(BinaryUtil.parseHexString(f));
            } else {
                byte[] b = new byte[Integer.parseInt(t[1])];
                Arrays.fill(b, (byte) t[2].charAt(0));
                // Copies t[0].length() characters' worth of bytes, which matches the encoded size
                // only for single-byte text, as every text here is; text longer than the width
                // would throw.
                System.arraycopy(t[0].getBytes(), 0, b, 0, t[0].length());
                out.writeBytes(b);
            }
        }
        return out.toByteArray();
    }

    /**
     * Dates are compared as formatted strings, so only the fields in the given pattern are
     * checked.
     */
    private static String date(java.util.Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }

    @Test
    public void membershipRecord() {
        // partner, affiliate, track2 "number d YYMM CVC" packed, status, name (space padded), rfu
        MobileTouchMembership m = MobileTouchMembership.getParsingMembershipObject(record(
                "0102", "1234567890123456d2512345ffffffffffffffff", "00", "GOLD CLUB|20| ", "00"));
        // The leading "0102" holds partner 01 and affiliate 02, so the partner ID reads as 1.
        assertEquals(1, m.getPartnerID());
        assertEquals("1234567890123456", m.getMemNumber());
        // The track 2 field "1234567890123456d2512345" splits into 16 digits of number, the d
        // separator, 2512 as YYMM and 345 as CVC; the ff bytes fill the rest of the field.
        assertEquals("2512", date(m.getExpireDate(), "yyMM"));
        assertEquals("345", m.getMemCVC());
        assertEquals("GOLD CLUB", m.getMemebershipName());
        // an empty name gets the default one; a deleted (FF) or short record gives null
        assertEquals("SmartPay 멤버십", MobileTouchMembership.getParsingMembershipObject(record(
                "0102", "1234567890123456d2512345ffffffffffffffff", "00", "00000000000000000000000000000000000000000000")).getMemebershipName());
        assertNull(MobileTouchMembership.getParsingMembershipObject(record("FF02")));
        assertNull(MobileTouchMembership.getParsingMembershipObject(record("0102", "1234")));
    }

    @Test
    public void ticketRecord() {
        // The fields are, in order: partner and affiliate; a ten-byte field; the 6-byte number and
        // 40-byte name, both NUL-padded; the place as hex text; the YYMMDDHHmm date; value 3; an
        // eight-byte field; the 16-digit ID; eight zero bytes; status 1; and a trailing byte.
        MobileTouchTicket t = MobileTouchTicket.getParsingTicketObject(record(
                "0102", "00000000000000000001", "A12345|6|\0", "MOVIE|40|\0", "48414C4C",
                "2512251930", "03", "0000000000000A07", "1234567812345678", "0000000000000000", "01", "00"));
        assertEquals("A12345", t.getTicketNumber());
        assertEquals("MOVIE", t.getTicketName());
        assertEquals("HALL", t.getPlace());
        assertEquals("2512251930", date(t.getTicketDate(), "yyMMddHHmm"));
        assertEquals(3, t.getTicketValue());
        assertEquals("1234567812345678", t.getTicketID());
        assertEquals(1, t.getStatus());
        // Two bytes after the header are far shorter than a ticket record, so the parser gives
        // null.
        assertNull(MobileTouchTicket.getParsingTicketObject(record("0102", "0000")));
    }

    @Test
    public void couponRecord() {
        // The date field 2501010025123123 packs start 25010100 and end 25123123, both as YYMMDDHH.
        // The digits 00010000 read as decimal give base payment 10000, and 05 gives a usable count
        // of 5.
        MobileTouchCoupon c = MobileTouchCoupon.getParsingCouponObject(record(
                "0102", "00000000000000000001", "12345678901234567890", "0000", "2501010025123123",
                "COFFEE|20| ", "001000", "000001", "00010000", "00", "05", "ABCDEF", "0000"));
        assertEquals("12345678901234567890", c.getCouponID());
        assertEquals("25010100", date(c.getStartDate(), "yyMMddHH"));
        assertEquals("25123123", date(c.getEndDate(), "yyMMddHH"));
        assertEquals("COFFEE", c.getCouponName());
        assertEquals("001000", c.getDiscountInfo());
        assertEquals(10000L, c.getBasePaymentPee());
        assertEquals(5, c.getCanUsingCnt());
        assertNull(MobileTouchCoupon.getParsingCouponObject(record("FF02")));
    }
}
