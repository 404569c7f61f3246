package com.nortevia.xecure.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nortevia.xecure.ui.browser.TBrowser;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /** Launched as the launcher does, the splash (or the resource-update dialog) ends in TBrowser. */
    @Test
    public void launcherIntentReachesTBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartScreen.class.getName(), launch.getComponent().getClassName());

        StartScreen start = Robolectric.buildActivity(StartScreen.class, launch).setup().get();
        Intent next = awaitNextStarted(start, 10000);
        assertEquals(TBrowser.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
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
