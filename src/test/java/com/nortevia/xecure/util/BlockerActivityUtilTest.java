/*
 * Checks that a result set on a blocker screen reaches the worker thread that started it through
 * BlockerActivityUtil. A worker thread calls startBlockerActivity inside a FutureTask. Meanwhile
 * the test thread polls Robolectric's shadow application for the started intent, builds
 * PasswordScreen from it and then either confirms a password or just finishes. PasswordScreen
 * reads its parameter in onCreate, and its finish override hands that parameter to
 * finishBlockerActivity, which ends the worker's wait.
 */
package com.nortevia.xecure.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlockerActivityUtilTest {

    /** A blocker screen as the app's password windows are written. */
    public static class PasswordScreen extends Activity {
        /**
         * Set in onCreate; ok and finish both use it, so neither may run before onCreate.
         */
        BlockerActivityResult mBlockerParam;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mBlockerParam = BlockerActivityUtil.getParam(this, getIntent());
        }

        /**
         * Puts the password bytes under "password_key", sets RESULT_OK on the parameter and then
         * resets the caller's array; the first test checks the worker still receives the original
         * bytes after this reset.
         */
        void ok(byte[] aPassword) {
            Intent aIntent = new Intent();
            aIntent.putExtra("password_key", aPassword);
            mBlockerParam.setBlockerResult(RESULT_OK, aIntent);
            XUtil.resetByteArray(aPassword);
            finish();
        }

        @Override
        public void finish() {
            // Runs before super.finish on every finish, including one with no result set, which is
            // how the back test gets RESULT_CANCELED.
            BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
            super.finish();
        }
    }

    /**
     * Runs startBlockerActivity on a new thread so the test thread stays free to find and drive
     * the screen; the task's get returns that call's result or rethrows its failure.
     */
    private FutureTask<BlockerActivityResult> startFromWorker(final Application aApp) {
        FutureTask<BlockerActivityResult> aTask = new FutureTask<BlockerActivityResult>(new Callable<BlockerActivityResult>() {
            @Override
            public BlockerActivityResult call() {
                return BlockerActivityUtil.startBlockerActivity(aApp, new Intent(aApp, PasswordScreen.class));
            }
        });
        new Thread(aTask).start();
        return aTask;
    }

    private PasswordScreen awaitScreen(Application aApp) throws InterruptedException {
        Intent aStarted;
        // The activity starts asynchronously from the worker, so the next started intent is polled
        // every 10 ms for up to 60 seconds.
        long aEnd = System.currentTimeMillis() + 60000;
        while ((aStarted = shadowOf(aApp).getNextStartedActivity()) == null && System.currentTimeMillis() < aEnd)
            Thread.sleep(10);
        // setup runs the create, start and resume steps, so onCreate has already fetched the
        // blocker parameter.
        return Robolectric.buildActivity(PasswordScreen.class, aStarted).setup().get();
    }

    @Test
    public void workerGetsWhatTheScreenSetEvenAfterTheScreenWipesIt() throws Exception {
        Application aApp = RuntimeEnvironment.getApplication();
        FutureTask<BlockerActivityResult> aTask = startFromWorker(aApp);
        PasswordScreen aScreen = awaitScreen(aApp);

        aScreen.ok("secret-pw1".getBytes());

        // Waits up to 60 seconds for the worker's call to return; a timeout throws and fails the
        // test.
        BlockerActivityResult aResult = aTask.get(60, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, aResult.getResultCode());
        // Compares against a fresh copy, because the array given to ok was reset inside it.
        assertArrayEquals("secret-pw1".getBytes(), aResult.getData().getByteArrayExtra("password_key"));
    }

    @Test
    public void backGivesCanceled() throws Exception {
        Application aApp = RuntimeEnvironment.getApplication();
        FutureTask<BlockerActivityResult> aTask = startFromWorker(aApp);
        // Back ends in finish() with no result set (Robolectric's Activity shadow would skip the override).
        awaitScreen(aApp).finish();

        BlockerActivityResult aResult = aTask.get(60, TimeUnit.SECONDS);
        // Canceled with null data is what the worker receives when finish ran with no result set.
        assertEquals(Activity.RESULT_CANCELED, aResult.getResultCode());
        assertNull(aResult.getData());
    }
}
