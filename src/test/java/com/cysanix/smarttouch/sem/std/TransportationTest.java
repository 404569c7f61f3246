/*
 * Tests the transit components on a card that holds a prepaid purse applet, with a post-pay ADF
 * also granted. It reads the balance with and without rights, then enables and queries the purse.
 * The post-pay card goes through issue, configuration, main selection, enable and delete, and
 * finally the purse is locked. All Transportation results go to one Connection, so result(0) to
 * result(8) follow the order of the requests.
 */
package com.cysanix.smarttouch.sem.std;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cysanix.smarttouch.sem.SEMTestBed;
import com.cysanix.smarttouch.sem.SEMTestBed.Connection;
import com.cysanix.smarttouch.sem.standin.SemServers;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;

import java.util.Arrays;
import java.util.List;

import kr.co.cymetor.utils.BinaryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransportationTest {

    private static final String TMONEY = "D4100000030001", ADF = "A000000452000101";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void balancePostPayEnableLockIssueDelete() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(Transportation.COMPONENT_ID), TMONEY, ADF)) {
            bed.servers.catalog.put(TMONEY, new SemServers.CatalogEntry("T-money", "TRANS", "1.0", "Transit"));
            bed.servers.catalog.put(ADF, new SemServers.CatalogEntry("Post-pay", "TRANS", "1.0", "Bank"));
            // getBalance reads the four balance bytes 00003A98 as 15000. Record 4 holds a 26-byte
            // entry: the 5 bytes shown plus 21 zero bytes.
            bed.card.install(TMONEY, "1.0").data.put("balance", BinaryUtil.parseHexString("00003A98"));
            bed.card.applet(TMONEY).records.put(4, new byte[][] {BinaryUtil.parseHexString("0100003A98" + "00".repeat(21))});
            Transportation trans = Transportation.getInstance(context);
            Connection conn = new Connection();
            assertEquals("STD_TRP:50", SEMTestBed.initialize(trans, SEMTestBed.NOP_KEY, conn));

            assertEquals(15000, trans.getBalance(Transportation.TYPE_OF_TMONEY));
            assertEquals(-1, trans.getBalance(Transportation.TYPE_OF_CACHBEE));      // not on the card: 6A82
            assertTrue(trans.getTranitpassYn());
            // the balance without rights
            TransportationWithoutRight twr = TransportationWithoutRight.getInstance(context);
            // This nop key is not in the servers' rights, yet the component still connects and
            // reads the same balance and record.
            assertEquals("STD_TWR:50", SEMTestBed.initialize(twr, "nop-without-rights", new Connection()));
            assertEquals(15000, twr.getBalance(TransportationWithoutRight.TYPE_OF_TMONEY));
            // readRecordPurse(1) returns the entry stored under key 4; only its first five bytes
            // are compared.
            assertEquals("0100003A98", BinaryUtil.toHexString(twr.readRecordPurse(1), 0, 5));
            twr.finalize();

            trans.requestTransportationEnable(Transportation.TYPE_OF_TMONEY);
            assertEquals(APIResultCode.SUCCESS, conn.result(0).getResultCode());
            trans.requestIsTransIssued(TMONEY);
            // After enabling, the issued query for the purse answers 0F.
            assertEquals("0F", conn.result(1).getData());
            trans.requestTransportationList();
            // The transport list has one entry while only the purse is installed.
            assertEquals(1, ((List<?>) conn.result(2).getData()).size());

            // a post-pay card: issued, configured, made main, enabled, deleted
            trans.requestIssueTransportation(ADF);
            assertEquals(APIResultCode.SUCCESS, conn.result(3).getResultCode());
            ConfigDFParamData config = new ConfigDFParamData();
            config.setADFAID(ADF);
            trans.requestSetConfigDF(config);
            assertEquals(APIResultCode.SUCCESS, conn.result(4).getResultCode());
            // After configuration the ADF is the only post-pay card, and the main post-pay card
            // stays null until setPostPayTransportation.
            assertArrayEquals(new String[] {ADF}, trans.getPostPayTransList());
            assertNull(trans.getMainPostPayTrans());
            assertTrue(trans.setPostPayTransportation(ADF));
            assertEquals(ADF, trans.getMainPostPayTrans());
            trans.requestEnableTransportation(ADF);
            assertEquals(APIResultCode.SUCCESS, conn.result(5).getResultCode());
            trans.requestDeletePostPay(ADF);
            assertEquals(APIResultCode.SUCCESS, conn.result(6).getResultCode());
            // With no post-pay card left, the list is null rather than an empty array.
            assertNull(trans.getPostPayTransList());

            trans.requestLockTransportation(TMONEY);
            assertEquals(APIResultCode.SUCCESS, conn.result(7).getResultCode());
            // Once the purse is locked, its balance reads -1, as for an applet that is not on the
            // card.
            assertEquals(-1, trans.getBalance(Transportation.TYPE_OF_TMONEY));
            // only the transit operator's own app may lock its purse
            trans.requestLockTmoney();
            assertEquals(APIResultCode.ERROR_INVALID_PACKAGE, conn.result(8).getResultCode());
            trans.finalize();
        }
    }
}
