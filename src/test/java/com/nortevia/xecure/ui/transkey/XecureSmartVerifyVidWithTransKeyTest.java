/*
 * Checks that the TransKey owner-check screen, for token medium 401, asks PKCS11Password for the
 * PIN under request 90000 and relays that answer's result code as its own before finishing.
 */
package com.nortevia.xecure.ui.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.crypto.PKCS11Password;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class XecureSmartVerifyVidWithTransKeyTest {

    /** Media 401 asks the token PIN first (request 90000); its answer 100 is passed on and closes the screen. */
    @Test
    public void tokenPinAnswerReachesTheCaller() {
        Intent aStart = new Intent(RuntimeEnvironment.getApplication(), XecureSmartVerifyVidWithTransKey.class);
        aStart.putExtra(XecureSmartVerifyVidWithTransKey.mMediaIDKey, 401);
        // An eight-entry selected-certificate array; the screen reads its certificate fields from
        // here.
        aStart.putExtra(XecureSmartVerifyVidWithTransKey.mSelectedCertDataKey, new String[] {"0", "3", "0a1b", "sha256RSA",
                "CA One", "2026-01-01", "2027-01-01", "cn=user,o=org"});
        XecureSmartVerifyVidWithTransKey aScreen = Robolectric.buildActivity(XecureSmartVerifyVidWithTransKey.class, aStart).setup().get();
        // Whatever the screen starts for a result during setup is drained, so the next read sees
        // only the PIN request.
        shadowOf(aScreen).getNextStartedActivityForResult();

        // Field 1 receives the ID number bytes as the pad would hand them over.
        aScreen.setTransKeyResult(1, "8001011234567".getBytes());
        aScreen.findViewById(R.id.top_right_button).performClick();
        IntentForResult aPin = shadowOf(aScreen).getNextStartedActivityForResult();
        assertEquals(PKCS11Password.class.getName(), aPin.intent.getComponent().getClassName());
        assertEquals(90000, aPin.requestCode);

        // The arbitrary code 100 is not RESULT_OK; the screen must pass it on unchanged, with a
        // null intent.
        shadowOf(aScreen).receiveResult(aPin.intent, 100, null);
        assertTrue(aScreen.isFinishing());
        assertEquals(100, shadowOf(aScreen).getResultCode());
    }
}
