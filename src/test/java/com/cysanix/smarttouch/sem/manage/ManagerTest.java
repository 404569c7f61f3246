/*
 * Checks the USIM and applet management components together on one bed. Each component has its own
 * Connection, so result indices count separately per component. USIM info and the applet list come
 * back through usimConn, and lock and unlock outcomes through appletConn. The life cycle read from
 * the list shows the effect of each lock step.
 */
package com.cysanix.smarttouch.sem.manage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cysanix.smarttouch.sem.SEMTestBed;
import com.cysanix.smarttouch.sem.SEMTestBed.Connection;
import com.cysanix.smarttouch.sem.standin.SemServers;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    private static final String AID = "A0000000030001";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the life cycle of the first applet in a list result; the card holds only AID here, so
     * the first entry is that applet.
     */
    @SuppressWarnings("unchecked")
    private static String lifeCycle(Object list) {
        return ReflectionHelpers.getField(((List<STAppletInfo>) list).get(0), "applet_life_cycle");
    }

    @Test
    public void usimInfoAppletListLockUnlock() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(USIM.COMPONENT_ID, Applet.COMPONENT_ID), AID)) {
            bed.servers.catalog.put(AID, new SemServers.CatalogEntry("Pay", "CS_APP", "1.0", "Issuer"));
            bed.card.install(AID, "1.0");
            USIM usim = USIM.getInstance(context);
            Applet applet = Applet.getInstance(context);
            Connection usimConn = new Connection(), appletConn = new Connection();
            assertEquals("MGR_USIM:50", SEMTestBed.initialize(usim, SEMTestBed.NOP_KEY, usimConn));
            assertEquals("MGR_APPLET:50", SEMTestBed.initialize(applet, SEMTestBed.NOP_KEY, appletConn));

            // the profile is found by ICCID[6..11)
            usim.getUsimInfo();
            STUsimCardInfo info = (STUsimCardInfo) usimConn.result(0).getData();
            assertEquals("12345", ReflectionHelpers.getField(info, "cpf_id"));

            applet.requestLockApplet(AID, "1.0");
            assertEquals(APIResultCode.SUCCESS, appletConn.result(0).getResultCode());
            usim.getAppletListByAll();
            // After a lock the list shows 83 for the applet; after the unlock it shows 07 again.
            assertEquals("83", lifeCycle(usimConn.result(1).getData()));
            applet.requestUnLockApplet(AID, "1.0");
            assertEquals(APIResultCode.SUCCESS, appletConn.result(1).getResultCode());
            usim.getAppletListByAll();
            assertEquals("07", lifeCycle(usimConn.result(2).getData()));

            // the rights do not name this AID
            applet.requestLockApplet("A0000000049999", "1.0");
            // This is the third result on appletConn, since each lock or unlock request adds
            // exactly one.
            assertEquals(APIResultCode.ERROR_AID_PERMISSION_FAIL, appletConn.result(2).getResultCode());
            usim.finalize();
            applet.finalize();
        }
    }
}
