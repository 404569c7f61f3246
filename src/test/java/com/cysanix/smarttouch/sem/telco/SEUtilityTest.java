/*
 * Exercises the static helpers in two parts. The server-type switch must reach the bed's servers
 * as a staging flag on the next applet request. The agent checks test whether the separate agent
 * package is installed and whether its version is older than a required major.minor. Packages are
 * installed through the shadow package manager, and each installAgent call replaces the agent
 * version seen by later checks.
 */
package com.cysanix.smarttouch.sem.telco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cysanix.smarttouch.sem.SEMTestBed;
import com.cysanix.smarttouch.sem.SEMTestBed.Connection;
import com.cysanix.smarttouch.sem.applet.Info;
import com.cysanix.smarttouch.sem.standin.SemServers;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SEUtilityTest {

    private static final String AID = "A0000000030001";

    private final Context context = RuntimeEnvironment.getApplication();

    private void installAgent(String versionName) {
        PackageInfo agent = new PackageInfo();
        agent.packageName = "com.cysanix.seio";
        agent.versionName = versionName;
        shadowOf(context.getPackageManager()).installPackage(agent);
    }

    @Test
    public void serverTypeReachesTheServers() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(Info.COMPONENT_ID), AID)) {
            bed.servers.catalog.put(AID, new SemServers.CatalogEntry("Pay", "CS_APP", "1.2", "Issuer"));
            Info info = Info.getInstance(context);
            Connection conn = new Connection();
            SEMTestBed.initialize(info, SEMTestBed.NOP_KEY, conn);
            // The setting outlives this call, so the finally block turns it back off even when an
            // assertion fails, keeping other tests on the default servers.
            assertTrue(SEUtility.setServerType(context, true));
            try {
                info.getAppletVersion(AID);
                assertEquals("1.2", conn.result(0).getData());
                // The last request the servers logged is the one getAppletVersion made after the
                // switch.
                assertTrue(bed.servers.requests.get(bed.servers.requests.size() - 1).contains("staging=Y"));
            } finally {
                SEUtility.setServerType(context, false);
                info.finalize();
            }
        }
    }

    @Test
    public void agentInstallStateAndUpgradeNeed() {
        // With no agent package installed, the upgrade check still answers true.
        assertFalse(SEUtility.isInstalledSeioAgent(context));
        assertTrue(SEUtility.isNeedUpgradeSEIOAgent(context, 1, 3));
        installAgent("1.2");
        assertTrue(SEUtility.isInstalledSeioAgent(context));
        // Version 1.2 against a required 1.3 has the same major and a lower minor, so an upgrade
        // is needed; 1.3.7 then passes because its third part does not lower it.
        assertTrue(SEUtility.isNeedUpgradeSEIOAgent(context, 1, 3));
        installAgent("1.3.7");
        assertFalse(SEUtility.isNeedUpgradeSEIOAgent(context, 1, 3));
        // a higher major is current whatever its minor; a one-part version has minor 0
        installAgent("2.0");
        assertFalse(SEUtility.isNeedUpgradeSEIOAgent(context, 1, 5));
        installAgent("1");
        assertTrue(SEUtility.isNeedUpgradeSEIOAgent(context, 1, 5));
        assertEquals(context.getPackageName(), SEUtility.getPackageName(context));
    }
}
