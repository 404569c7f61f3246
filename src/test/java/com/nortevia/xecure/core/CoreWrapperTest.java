/*
 * Loads the core, checks it reports a version with no error, then sets an error code and reads
 * back its code and a message containing 암호.
 */
package com.nortevia.xecure.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreWrapperTest {

    @Test
    public void loadsAndReadsBackAnError() {
        CoreWrapper.load();
        assertFalse(CoreWrapper.getVersion().isEmpty());
        assertEquals(0, CoreWrapper.lastErrCode());

        CoreWrapper.setError(10000013);
        assertEquals(10000013, CoreWrapper.lastErrCode());
        assertTrue(CoreWrapper.lastErrMsg().contains("암호"));

        // resetError clears both the code and the message, so the stale 10000013 is no longer
        // read.
        CoreWrapper.resetError();
        assertEquals(0, CoreWrapper.lastErrCode());
        assertEquals("", CoreWrapper.lastErrMsg());
    }
}
