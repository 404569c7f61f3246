/*
 * Checks that the info screen's description text includes the version string reported by
 * CoreWrapper.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.core.CoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XecureSmartInfoTest {

    @Test
    public void showsTheCoreVersion() {
        XecureSmartInfo aInfo = Robolectric.buildActivity(XecureSmartInfo.class).setup().get();
        String aShown = ((TextView) aInfo.findViewById(R.id.desc)).getText().toString();
        // The shown text is passed as the failure message, so a mismatch prints what the screen
        // displayed.
        assertTrue(aShown, aShown.contains(CoreWrapper.getVersion()));
    }
}
