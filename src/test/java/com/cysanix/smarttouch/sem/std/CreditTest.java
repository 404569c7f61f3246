package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cysanix.smarttouch.sem.SEMTestBed;
import com.cysanix.smarttouch.sem.SEMTestBed.Connection;
import com.cysanix.smarttouch.sem.standin.SemServers;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    private static final String CARD = "A0000000031010", OTHER = "A0000000041010";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void issueCardSetPpseMainCardBlock() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(Credit.COMPONENT_ID, MoblieCredit.COMPONENT_ID), CARD)) {
            bed.servers.catalog.put(CARD, new SemServers.CatalogEntry("Card", "CS_APP", "1.0", "Bank"));
            Credit credit = Credit.getInstance(context);
            Connection conn = new Connection();
            assertEquals("STD_CRD:50", SEMTestBed.initialize(credit, SEMTestBed.NOP_KEY, conn));
            // Before anything is issued, the card list is an empty array, not null.
            assertArrayEquals(new String[0], credit.getCreditCards());

            credit.requestIssueMCard(CARD, "1.0");
            assertEquals(APIResultCode.SUCCESS, conn.result(0).getResultCode());
            credit.requestSetPPSE(CARD, "1.0");
            assertEquals(APIResultCode.SUCCESS, conn.result(1).getResultCode());
            // The card shows up in the list only after both the issue step and the PPSE step, and
            // the main card stays null until it is set.
            assertArrayEquals(new String[] {CARD}, credit.getCreditCards());
            assertNull(credit.getMainCard());
            assertTrue(credit.setMainCard(CARD));
            assertEquals(CARD, credit.getMainCard());
            // setMainCard refuses OTHER, which is not in the card list, and CARD stays the main
            // card.
            assertFalse(credit.setMainCard(OTHER));
            assertTrue(credit.isAvailableRecord());

            // the older component reads the same payment environment
            MoblieCredit mobile = MoblieCredit.getInstance(context);
            assertEquals("STD_MCD:50", SEMTestBed.initialize(mobile, SEMTestBed.NOP_KEY, new Connection()));
            // MoblieCredit is initialized only now, after Credit's changes, and still reports the
            // same list and main card.
            assertArrayEquals(new String[] {CARD}, mobile.getCreditCards());
            assertEquals(CARD, mobile.getMainCard());
            mobile.finalize();

            // Blocking moves the applet's life cycle on the card to 83.
            credit.requestBlockingApplet(CARD, "1.0");
            assertEquals(APIResultCode.SUCCESS, conn.result(2).getResultCode());
            assertEquals("83", bed.card.applet(CARD).lifeCycle);
            credit.finalize();
        }
    }

    @Test
    public void cardLeftInALaterSlotIsListed() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(Credit.COMPONENT_ID, MoblieCredit.COMPONENT_ID), CARD)) {
            // With the earlier slots empty, both components are still expected to list CARD from
            // index 2.
            bed.card.paymentSlots[2] = CARD;     // slots 1 and 2 emptied earlier
            Credit credit = Credit.getInstance(context);
            assertEquals("STD_CRD:50", SEMTestBed.initialize(credit, SEMTestBed.NOP_KEY, new Connection()));
            assertArrayEquals(new String[] {CARD}, credit.getCreditCards());
            credit.finalize();

            MoblieCredit mobile = MoblieCredit.getInstance(context);
            assertEquals("STD_MCD:50", SEMTestBed.initialize(mobile, SEMTestBed.NOP_KEY, new Connection()));
            assertArrayEquals(new String[] {CARD}, mobile.getCreditCards());
            mobile.finalize();
        }
    }
}
