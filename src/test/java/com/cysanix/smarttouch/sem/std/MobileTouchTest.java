package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cysanix.smarttouch.sem.SEMTestBed;
import com.cysanix.smarttouch.sem.SEMTestBed.Connection;
import com.cysanix.smarttouch.sem.standin.MobileTouchRecords;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;

import java.util.Arrays;

import kr.co.cymetor.utils.BinaryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileTouchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void membershipsCouponsTicketsIssuedReadAndDeleted() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(MobileTouch.COMPONENT_ID, Royalty.COMPONENT_ID, Ticket.COMPONENT_ID))) {
            // Partners are granted as type and code; the later ptcode 01 requests match these
            // grants, while 09 does not.
            bed.servers.rights.get(SEMTestBed.NOP_KEY).partners.addAll(Arrays.asList("MBS:01", "TKT:01"));
            Royalty royalty = Royalty.getInstance(context);
            Ticket ticket = Ticket.getInstance(context);
            MobileTouch touch = MobileTouch.getInstance(context);
            Connection royaltyConn = new Connection(), ticketConn = new Connection();
            assertEquals("STD_RYT:50", SEMTestBed.initialize(royalty, SEMTestBed.NOP_KEY, royaltyConn));
            assertEquals("STD_TKT:50", SEMTestBed.initialize(ticket, SEMTestBed.NOP_KEY, ticketConn));
            assertEquals("STD_MBT:50", SEMTestBed.initialize(touch, SEMTestBed.NOP_KEY, new Connection()));
            // no mobile-touch applet on the card yet: its SELECT answers 6A82
            assertFalse(royalty.isAppletIssued());
            // Installing the applet makes isAppletIssued true, and filling coupon record 0
            // directly gives getCouponByAll data without any issue request.
            MobileTouchRecords.install(bed.card).records.get(MobileTouchRecords.COUPON)[0] = BinaryUtil.parseHexString(
                    "0102000000000000000000011234567890123456789000002501010025123123" + "434F46464545" + "20".repeat(14)
                    + "001000000001000100000005ABCDEF0000");
            assertTrue(ticket.isAppletIssued());

            MembershipIssueData membership = new MembershipIssueData();
            membership.setPtcode("01");
            membership.setFsercode("02");
            membership.setTrackinfo("1234567890123456d2512345ffffffffffffffff");
            membership.setStatus("00");
            membership.setMsname("GOLD CLUB");
            // The issue result arrives as result 0 on royaltyConn; the membership is then read
            // back by partner code 1, which matches ptcode 01.
            royalty.requestIssueRoyalty(membership);
            assertEquals(APIResultCode.SUCCESS, royaltyConn.result(0).getResultCode());
            MobileTouchMembership read = royalty.getRoyaltyByPartner((byte) 1);
            // The expected member number is the first 16 characters of the track info.
            assertEquals("1234567890123456", read.getMemNumber());
            assertEquals("GOLD CLUB", read.getMemebershipName());
            // MobileTouch sees both the issued membership and the coupon written at install, so
            // all three components read the same applet records.
            assertEquals(1, touch.getMembershipByAll().size());
            assertEquals("COFFEE", touch.getCouponByAll().get(0).getCouponName());

            TicketIssueData issue = new TicketIssueData();
            issue.setPtcode("01");
            issue.setFsercode("02");
            issue.setFseecode("01");
            issue.setBookingno("A12345");
            issue.setTitle("MOVIE");
            issue.setPavilion("HALL");
            issue.setRunningtime("2512251930");
            issue.setType("03");
            issue.setSeatno("0A07");
            issue.setTicketid("1234567812345678");
            issue.setAuthcode("01");
            issue.setStatus("00");
            // The ticket is later looked up by partner 1 and booking number A12345, and its ID is
            // read back through MobileTouch.
            ticket.requestIssueTicket(issue);
            assertEquals(APIResultCode.SUCCESS, ticketConn.result(0).getResultCode());
            assertEquals("MOVIE", ticket.getTicket((byte) 1, "A12345").getTicketName());
            assertEquals("1234567812345678", touch.getTicketByAll().get(0).getTicketID());

            // Delete takes the partner, booking number and ticket ID; afterwards the lookup gives
            // null, and the same holds for the deleted membership.
            ticket.requestDeleteTicket((byte) 1, "A12345", "1234567812345678");
            assertEquals(APIResultCode.SUCCESS, ticketConn.result(1).getResultCode());
            assertNull(ticket.getTicket((byte) 1, "A12345"));
            royalty.requestDeleteRoyalty((byte) 1);
            assertEquals(APIResultCode.SUCCESS, royaltyConn.result(1).getResultCode());
            assertNull(royalty.getRoyaltyByPartner((byte) 1));

            // a partner the rights do not name
            membership.setPtcode("09");
            // The same membership with ptcode 09 is refused, because only partner 01 was granted.
            royalty.requestIssueRoyalty(membership);
            assertEquals(APIResultCode.ERROR_PARTNER_PERMISSION_FAIL, royaltyConn.result(2).getResultCode());
            royalty.finalize();
            ticket.finalize();
            touch.finalize();
        }
    }
}
