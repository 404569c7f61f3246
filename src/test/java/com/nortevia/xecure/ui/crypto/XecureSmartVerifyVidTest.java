package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.nortevia.sample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XecureSmartVerifyVidTest {

    /** The two sub lines name the issuer and the expiry date, each with its own value. */
    @Test
    public void subLinesPairIssuerAndExpiryWithTheirLabels() {
        Intent aStart = new Intent(RuntimeEnvironment.getApplication(), XecureSmartVerifyVid.class);
        aStart.putExtra(XecureSmartVerifyVid.mSelectedCertDataKey, new String[] {"0", "3", "0a1b", "sha256RSA",
                "CA One", "2026-01-01", "2027-01-01", "cn=user,o=org"});
        XecureSmartVerifyVid aScreen = Robolectric.buildActivity(XecureSmartVerifyVid.class, aStart).setup().get();

        assertEquals("cn=user,o=org", ((TextView) aScreen.findViewById(R.id.main_msg)).getText().toString());
        assertEquals("발급자 : CA One", ((TextView) aScreen.findViewById(R.id.sub_msg1)).getText().toString());
        assertEquals("만료일 : 2027-01-01", ((TextView) aScreen.findViewById(R.id.sub_msg2)).getText().toString());
    }
}
