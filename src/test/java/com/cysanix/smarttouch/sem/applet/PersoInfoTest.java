package com.cysanix.smarttouch.sem.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cysanix.smarttouch.sem.SEMTestBed;
import com.cysanix.smarttouch.sem.SEMTestBed.Connection;
import com.cysanix.smarttouch.sem.standin.SemServers;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PersoInfoTest {

    private static final String AID = "A0000000030001", OTHER = "A0000000040002";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every catalog entry carries version 1.2, so an issue request for 1.2 matches the catalog
     * even when the card holds another version.
     */
    private static SemServers.CatalogEntry entry(String name) {
        return new SemServers.CatalogEntry(name, "CS_APP", "1.2", "Issuer");
    }

    @Test
    public void issueAndDeleteAppletThroughSemsAndOta() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(Perso.COMPONENT_ID), AID)) {
            bed.servers.catalog.put(AID, entry("Pay"));
            Perso perso = Perso.getInstance(context);
            Connection conn = new Connection();
            // The ":50" suffix is what Connection.onServiceConnected records, so this checks for
            // the connect callback rather than a disconnect state.
            assertEquals("APPLET_PERSO:50", SEMTestBed.initialize(perso, SEMTestBed.NOP_KEY, conn));

            // Before any issue the first-perso status reads 00; after requestIssueApplet installs
            // the applet, the same query reads 07.
            perso.getFirstPersoStatus(AID);
            assertEquals("00", conn.result(0).getData());
            perso.requestIssueApplet(AID, "1.2");
            SEMResultData issued = conn.result(1);
            assertEquals(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET, issued.getType());
            assertEquals(APIResultCode.SUCCESS, issued.getResultCode());
            assertNotNull(issued.getData());
            assertEquals("1.2", bed.card.applet(AID).version);
            assertFalse(conn.dispatches.isEmpty());
            perso.getFirstPersoStatus(AID);
            assertEquals("07", conn.result(2).getData());
            perso.postSecondPersoResult(AID);
            // The servers record the second-perso report as ICCID/AID, here
            // 89820512345678901234/A0000000030001.
            assertEquals(true, conn.result(3).getData());
            assertEquals(Arrays.asList(SEMTestBed.ICCID + "/" + AID), bed.servers.personalized);

            perso.requestDeleteApplet(AID, "1.2");
            assertEquals(APIResultCode.SUCCESS, conn.result(4).getResultCode());
            assertNull(bed.card.applet(AID));
            // The component is finished inside the try block, so this runs while the servers are
            // still up; the bed's close stops them afterwards.
            perso.finalize();
        }
    }

    @Test
    public void persoErrorPaths() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(Perso.COMPONENT_ID), AID)) {
            bed.servers.catalog.put(AID, entry("Pay"));
            bed.servers.catalog.put(OTHER, entry("Other"));
            Perso perso = Perso.getInstance(context);
            Connection conn = new Connection();
            SEMTestBed.initialize(perso, SEMTestBed.NOP_KEY, conn);

            // an AID the rights exclude
            perso.requestIssueApplet(OTHER, "1.2");
            // OTHER has a catalog entry, so this refusal comes from the rights, which name only
            // AID.
            assertEquals(APIResultCode.ERROR_AID_PERMISSION_FAIL, conn.result(0).getResultCode());
            // SEMS refuses to delete an applet that is not on the card (its error block)
            perso.requestDeleteApplet(AID, "1.2");
            assertEquals(APIResultCode.ERROR_SEMS_INTERACTION_FAIL, conn.result(1).getResultCode());
            // the card is full: the OTA script's INSTALL answers 6A84, not 9000
            bed.card.capacity = 0;
            // A capacity of 0 only affects the install step; the permission and SEMS checks for
            // AID already pass, so the failure is reported as an OTA error.
            perso.requestIssueApplet(AID, "1.2");
            assertEquals(APIResultCode.ERROR_OTA_INTERACTION_FAIL, conn.result(2).getResultCode());
            assertNull(bed.card.applet(AID));
            perso.finalize();
        }
    }

    @Test
    public void appletInfoLifeCycleVersion() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(Info.COMPONENT_ID), AID)) {
            bed.servers.catalog.put(AID, entry("Pay"));
            bed.card.install(AID, "1.0").lifeCycle = "0F";
            Info info = Info.getInstance(context);
            Connection conn = new Connection();
            assertEquals("APPLET_INFO:50", SEMTestBed.initialize(info, SEMTestBed.NOP_KEY, conn));

            // The name comes from the catalog and the life cycle from the card; the card holds
            // version 1.0, but the version check later expects the catalog's 1.2.
            info.getAppletInfo(AID);
            STAppletDetailInfo detail = (STAppletDetailInfo) conn.result(0).getData();
            assertEquals("Pay", ReflectionHelpers.getField(detail, "applet_name"));
            info.getAppletLifeCycle(AID);
            assertEquals("0F", ((STAppletStatus) conn.result(1).getData()).getAppletLifeCycle());
            info.getAppletVersion(AID);
            assertEquals("1.2", conn.result(2).getData());
            // an applet SEMS does not know: its error block
            info.getAppletInfo(OTHER);
            assertEquals(APIResultCode.ERROR_SEMS_INTERACTION_FAIL, conn.result(3).getResultCode());
            assertTrue(conn.result(3).getData() == null);
            info.finalize();
        }
    }
}
