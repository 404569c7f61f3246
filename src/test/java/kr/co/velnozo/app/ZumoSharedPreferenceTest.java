/*
 * Runs a GCM registration through JPPLib and checks that the id it reports to a handler equals the
 * one GCMRegistrar holds and the one stored in the JPP_GCM_Property preference file. The result
 * arrives as a Message on a main-looper handler, so the test pumps that looper until it lands.
 */
package kr.co.velnozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gcm.GCMRegistrar;

import java.time.Duration;

import kr.co.gartetix.jpp.android.JPPLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZumoSharedPreferenceTest {

    /** GCM registration: GCMIntentService stores the id through the named-file form, JPPLib reads it. */
    @Test
    public void registrationIdReachesJppThroughTheNamedFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Message[] result = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                result[0] = Message.obtain(msg);
            }
        };

        JPPLib.getInstance().registGcm(handler, true);
        // Up to 3000 rounds of 20 ms sleep plus 200 ms of looper time, about a minute of wall
        // clock, while registration runs off the main thread.
        for (int i = 0; i < 3000 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        assertNotNull(result[0]);
        assertEquals(JPPLib.GCM_REGIST_REQUEST, result[0].arg1);
        // arg1 carries the request kind, and arg2 of 0 marks success.
        assertEquals(0, result[0].arg2);
        String registrationId = GCMRegistrar.getRegistrationId(context);
        // Rejects an empty or very short id.
        assertTrue(registrationId.length() >= 50);
        assertEquals(registrationId, result[0].obj);
        assertEquals(registrationId, ZumoSharedPreference.getString(context, "JPP_GCM_Property", "prefGCMRegsterID"));
    }
}
