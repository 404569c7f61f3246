/*
 * Robolectric tests for the Perso and SEIO components. They cover initialization against the test
 * bed's rights table and the state codes it produces, TLV tag parsing in getTagInfo, SEIO refusing
 * card access before initialize, and the worker pool reporting a result through a component when
 * no server can be reached. Components come from getInstance, and the tests that initialize Perso
 * call finalize at the end.
 */
package com.cysanix.smarttouch.sem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cysanix.smarttouch.sem.applet.Perso;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.standin.SemServers;
import com.cysanix.smarttouch.sem.SEMTestBed.Connection;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToGetFirstPersoStatus;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.cymetor.utils.BinaryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SEMComponentTest {

    /**
     * The Robolectric application context used by every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initializeReachesStateTheRightsServerGrants() throws Exception {
        // The bed is created with the Perso component id and one AID string, and closed when the
        // try block ends.
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(Perso.COMPONENT_ID), "A0000000030001")) {
            // Registers the nop key "nop-seio" with rights that list only SEIO's component id, so
            // Perso is refused below.
            bed.servers.rights.put("nop-seio", new SemServers.Rights(Arrays.asList(SEIO.COMPONENT_ID),
                    Arrays.asList("A0000000030001"), new ArrayList<>()));
            Perso perso = Perso.getInstance(context);
            Connection conn = new Connection();

            // The bed's default key reports state 50 in the "APPLET_PERSO:<state>" form, and the
            // component ends up connected.
            assertEquals("APPLET_PERSO:50", SEMTestBed.initialize(perso, SEMTestBed.NOP_KEY, conn));
            assertEquals(SEMConstants.EVENT_STATE_CONNECTED, perso.getState());
            // a nopKey the server does not know: -10; rights without this component: -20
            assertEquals("APPLET_PERSO:" + SEMConstants.EVENT_STATE_GET_PERMISSION_ERROR,
                    SEMTestBed.initialize(perso, "nop-unknown", conn));
            assertEquals("APPLET_PERSO:" + SEMConstants.EVENT_STATE_COMPONENT_PERMISSION_ERROR,
                    SEMTestBed.initialize(perso, "nop-seio", conn));
            // After the last, refused initialize, an API call reports the invalid-component-state
            // code, read back through conn.result(0).
            perso.getFirstPersoStatus("A0000000030001");
            assertEquals(APIResultCode.ERROR_INVALID_COMPONENT_STATE, conn.result(0).getResultCode());
            // Releases the component singleton before the bed closes.
            perso.finalize();
        }
    }

    @Test
    public void getTagInfoReadsOneAndTwoByteTagsAndSkippedLength() {
        Perso perso = Perso.getInstance(context);
        // 6F (constructed) 0B | 4F 02 A0 01 | 5F24 81 03 25 12 31
        byte[] fci = BinaryUtil.parseHexString("6F0B4F02A0015F248103251231");

        // At offset 0 the constructed tag 6F reports hasTag and length 0x0B, which is 11, covering
        // the rest of the bytes.
        TagInfo outer = perso.getTagInfo(fci, 0);
        assertEquals("6F", outer.getTagStr());
        assertTrue(outer.getHasTag());
        assertEquals(11, outer.getLen());

        // Offset 2 comes right after 6F and its length byte. 4F is a one-byte primitive tag
        // (tagGbn 0) with a two-byte body.
        TagInfo aid = perso.getTagInfo(fci, 2);
        assertEquals("4F", aid.getTagStr());
        assertFalse(aid.getHasTag());
        assertEquals(0, aid.getTagGbn());
        assertArrayEquals(new byte[] {(byte) 0xA0, 0x01}, aid.getBody());

        // Offset 6 is 2 + 1 + 1 + 2. 5F24 is a two-byte tag (tagGbn 1), and its 81 length prefix
        // means the real length, 03, is in the next byte, which shows as skipLen.
        TagInfo expiry = perso.getTagInfo(fci, 6);
        assertEquals("5F24", expiry.getTagStr());
        assertEquals(1, expiry.getTagGbn());
        assertTrue(expiry.getSkipLen());
        assertEquals("251231", BinaryUtil.toHexString(expiry.getBody()));
    }

    @Test
    public void seioRefusesCardAccessBeforeInitialize() {
        SEIO seio = SEIO.getInstance(context);
        // Without initialize, state is 0, channel is -1, and connect and transmit both return -1.
        assertEquals(0, seio.getState());
        assertEquals(-1, seio.getChannel());
        assertEquals(-1, seio.connect());
        assertEquals(-1, seio.transmit(BinaryUtil.parseHexString("00A4000C022FE2"), new byte[2]));
    }

    @Test
    public void workerPoolHandsWorkerResultToOnResultAPI() throws Exception {
        int deadPort;
        // Binding port 0 picks a free port, and closing it leaves a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // Every server of the library (NRMS, SEMS) is reached through a proxy nobody listens on.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(deadPort));
        try {
            Perso perso = Perso.getInstance(context);
            Connection conn = new Connection();

            // The rights cannot be fetched: the component reports -10 and refuses its APIs.
            perso.initialize("appKey", "nopKey", conn);
            // idleUntil loops until the state callback has arrived.
            SEMTestBed.idleUntil(() -> !conn.states.isEmpty());
            assertEquals("APPLET_PERSO:" + SEMConstants.EVENT_STATE_GET_PERMISSION_ERROR, conn.states.get(0));
            perso.getFirstPersoStatus("A0000000030001");
            // Runs the main looper so the posted result reaches conn.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(APIResultCode.ERROR_INVALID_COMPONENT_STATE, conn.results.get(0).getResultCode());

            // A worker run by the pool reports through the component to onResultAPI.
            WorkerPoolExecutor pool = WorkerPoolExecutor.getInstance();
            // The worker runs directly on the shared pool with perso as the component that
            // receives its result; its request goes through the dead proxy and fails.
            pool.execute(new WorkerToGetFirstPersoStatus(context, "appKey", "nopKey", "8982050000000000001",
                    context.getPackageName(), Perso.COMPONENT_ID, "A0000000030001", perso));
            SEMTestBed.idleUntil(() -> conn.results.size() > 1);
            SEMResultData result = conn.results.get(1);
            assertEquals(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS, result.getType());
            assertEquals(APIResultCode.ERROR_OP_INTERACTION_FAIL, result.getResultCode());
            assertNull(result.getData());
            // The pool reports idle once the worker has finished.
            assertFalse(pool.isWorking());
            perso.finalize();
        } finally {
            // Cleared in finally so later tests are not sent through the dead proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
