/*
 * Checks that telco authentication confirms a resident number only when it matches the one the
 * operator side holds for the device's own phone line. The shadowed telephony service reports the
 * line number, and the bed's subscriber map ties that line to one number. Each result then arrives
 * in order on the Connection.
 */
package com.cysanix.smarttouch.sem.telco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysanix.smarttouch.sem.SEMTestBed;
import com.cysanix.smarttouch.sem.SEMTestBed.Connection;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void authTelcoUserAsksTheOperatorForThisLine() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList("TELCO_AUTH"))) {
            // Robolectric's shadow sets the number the app reads as this device's line; the
            // subscriber entry below is keyed by the same string.
            shadowOf(context.getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
            bed.servers.subscribers.put("01012345678", "8001011234567");
            Auth auth = Auth.getInstance(context);
            Connection conn = new Connection();
            assertEquals("TELCO_AUTH:50", SEMTestBed.initialize(auth, SEMTestBed.NOP_KEY, conn));

            // Each call adds one result to conn, so index 0 belongs to this matching number and
            // index 1 to the non-matching one below.
            auth.authTelcoUser("8001011234567");
            assertEquals(APIResultCode.SUCCESS, conn.result(0).getResultCode());
            assertEquals(true, conn.result(0).getData());
            auth.authTelcoUser("9001011234567");
            assertEquals(false, conn.result(1).getData());
            auth.finalize();
        }
    }
}
