package com.nortevia.xecure.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.browser.TBrowser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /** Launched as the launcher does, the resource-update dialog (first start) or the splash ends in TBrowser. */
    @Test
    public void launcherIntentReachesTBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartScreen.class.getName(), launch.getComponent().getClassName());

        // first start: the core's resources are written behind the resource-update dialog
        StartScreen start = Robolectric.buildActivity(StartScreen.class, launch).setup().get();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.resource_initialize),
                ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        Intent next = awaitNextStarted(start, 60000);
        assertEquals(TBrowser.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertFalse(update.isShowing());

        // next start: resources are current, so only the splash runs
        ShadowDialog.reset();
        start = Robolectric.buildActivity(StartScreen.class, launch).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(TBrowser.class.getName(), awaitNextStarted(start, 60000).getComponent().getClassName());
    }

    /** Runs the main looper until the activity has started another one (its splash thread does it). */
    static Intent awaitNextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }
}
