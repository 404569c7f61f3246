/*
 * Tests, under Robolectric, that SignFileInfo and SignFileInfoWithVID with option 1 first start a
 * confirmation screen showing the file info, and return "" when that screen is closed. Each call
 * blocks until the screen ends, so it runs on its own thread. The test waits for the started
 * intent, builds the screen from it, checks its text, finishes it and only then reads the call's
 * result.
 */
package com.nortevia.xecure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.crypto.SignMessageConfirm;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XecureSmartTest {

    /** The bridge is a singleton holding the application of the test that made it: start it anew, as an app start does. */
    @Before
    public void freshBridge() throws Exception {
        // Nulling the static field makes the next getInstance call build a new instance.
        Field aInstance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        aInstance.setAccessible(true);
        aInstance.set(null, null);
    }

    /**
     * Polls every 10 ms for up to 60 seconds; on timeout it returns null, and the caller's
     * getComponent then throws a NullPointerException.
     */
    private static Intent awaitStarted(Application aApp) throws InterruptedException {
        Intent aStarted;
        long aEnd = System.currentTimeMillis() + 60000;
        while ((aStarted = shadowOf(aApp).getNextStartedActivity()) == null && System.currentTimeMillis() < aEnd)
            Thread.sleep(10);
        return aStarted;
    }

    /** With option 1 both file-info signings first show the file info to confirm; Back there gives "". */
    @Test
    public void fileInfoSigningConfirmsTheFileInfo() throws Exception {
        Application aApp = RuntimeEnvironment.getApplication();
        // Both methods get the same file info and option 1, so the same confirmation behaviour is
        // checked for each.
        for (final boolean aWithVid : new boolean[] {false, true}) {
            // Calling this on the test thread would block it, and the screen could then never be
            // driven.
            FutureTask<String> aCall = new FutureTask<String>(new Callable<String>() {
                public String call() {
                    XecureSmart aSmart = XecureSmart.getInstance();
                    return aWithVid
                            ? aSmart.SignFileInfoWithVID("gate", "ca", "report.pdf|2048", "ab12", 1, "", 3, "", "", "")
                            : aSmart.SignFileInfo("gate", "ca", "report.pdf|2048", "ab12", 1, "", 3, "");
                }
            });
            new Thread(aCall).start();

            Intent aStarted = awaitStarted(aApp);
            assertEquals(SignMessageConfirm.class.getName(), aStarted.getComponent().getClassName());
            SignMessageConfirm aConfirm = Robolectric.buildActivity(SignMessageConfirm.class, aStarted).setup().get();
            assertEquals("report.pdf|2048", ((TextView) aConfirm.findViewById(R.id.SignMsgTextView)).getText().toString());
            // Finishing without confirming acts as Back; the blocked call then returns "", waited
            // for up to 60 seconds.
            aConfirm.finish();
            assertEquals("", aCall.get(60, TimeUnit.SECONDS));
        }
    }
}
