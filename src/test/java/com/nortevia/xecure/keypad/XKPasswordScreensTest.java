/*
 * Robolectric tests for two XK password screens: the certificate manager's password change and the
 * sign/export password window. Each screen is built from an Intent carrying the extras its callers
 * send. okWithNothingTyped presses the top-right button, checks that the screen stayed open, and
 * returns the description text. One test expects the empty-input message when nothing is typed.
 * The other imports a generated certificate under media 1401, types a wrong password on each
 * screen, checks the error, then presses again and expects the empty-input message.
 */
package com.nortevia.xecure.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecurekeypad.XKEditText;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XKPasswordScreensTest {

    @After
    public void resetFlags() {
        // The flags are static, so they are reset after each test to keep full view and encryption
        // modes out of other tests.
        EnvironmentConfig.mXecureKeypadFullViewUsage = false;
        EnvironmentConfig.mXecureKeypadEncryptionUsage = false;
    }

    private static String okWithNothingTyped(Class<? extends Activity> screenClass, Intent intent) {
        return okWithNothingTyped(Robolectric.buildActivity(screenClass, intent).setup().get());
    }

    /**
     * The screen must stay open to ask again; the caller compares the returned description text
     * with the expected message.
     */
    private static String okWithNothingTyped(Activity screen) {
        screen.findViewById(R.id.top_right_button).performClick();
        assertFalse(screen.isFinishing());
        return ((TextView) screen.findViewById(R.id.top_desc_text)).getText().toString();
    }

    // The certificate manager's "change password" and the sign / export password window, as their
    // callers start them, read their XK fields (full view, sealed) and ask again when nothing was typed.
    @Test
    public void nothingTypedAsksForInput() {
        EnvironmentConfig.mXecureKeypadFullViewUsage = true;
        EnvironmentConfig.mXecureKeypadEncryptionUsage = true;
        String nothing = RuntimeEnvironment.getApplication().getString(R.string.plugin_input_nothing);
        // The change screen takes an eight-element row and the sign window a five-element one,
        // each holding the same subject DN at a different position.
        String[] cert = {"0", "", "", "", "CA", "", "2030-01-01", "CN=user,O=test"};

        Intent change = new Intent(RuntimeEnvironment.getApplication(), XecureSmartChangePasswordWithXK.class);
        change.putExtra("xecure_smart_changepw_media_id_key", 101);
        change.putExtra("xecure_smart_changepw_data_key", cert);
        assertEquals(nothing, okWithNothingTyped(XecureSmartChangePasswordWithXK.class, change));

        Intent sign = new Intent(RuntimeEnvironment.getApplication(), SignCertPasswordWindowWithXK.class);
        sign.putExtra("call_mode_key", "call_mode_sign");
        sign.putExtra("sign_cert_password_media_id_key", 101);
        sign.putExtra("sign_cert_password_selected_cert_data_key", new String[] {"0", "", "CN=user,O=test", "CA", "2030-01-01"});
        assertEquals(nothing, okWithNothingTyped(SignCertPasswordWindowWithXK.class, sign));
    }

    // After a wrong password the XK windows clear the keypad's input with the field: 확인 again asks
    // for input instead of checking the old input once more (and using up a try).
    @Test
    public void wrongPasswordClearsTheKeypadInput() throws Exception {
        EnvironmentConfig.mXecureKeypadFullViewUsage = true;
        String user = "CN=user()0001,O=testca,C=KR";
        String[] files = TestCerts.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), user, 5L, "pass1234!");
        // importCert must return 0; both screens then get the same media ID 1401 and the imported
        // certificate's subject DN.
        assertEquals(0, CertMgr.getInstance().importCert(1401, null, null, null, files[0], files[1], null, null));

        Intent change = new Intent(RuntimeEnvironment.getApplication(), XecureSmartChangePasswordWithXK.class);
        change.putExtra("xecure_smart_changepw_media_id_key", 1401);
        change.putExtra("xecure_smart_changepw_data_key", new String[] {"0", "", "", "", "CA", "", "2030-01-01", user});
        Intent sign = new Intent(RuntimeEnvironment.getApplication(), SignCertPasswordWindowWithXK.class);
        sign.putExtra("call_mode_key", "call_mode_sign");
        sign.putExtra("sign_cert_password_media_id_key", 1401);
        sign.putExtra("sign_cert_password_selected_cert_data_key", new String[] {"0", "", user, "CA", "2030-01-01"});
        // One loop body serves both screens because the activity class is taken from each Intent's
        // component.
        for (Intent intent : new Intent[] {change, sign}) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            // This password differs from "pass1234!", the one the imported key is encrypted with.
            RequestCertificateWithXKTest.type((XKEditText) screen.findViewById(R.id.password_edittext), "wrong123!");
            screen.findViewById(R.id.top_right_button).performClick();
            TextView desc = (TextView) screen.findViewById(R.id.top_desc_text);
            assertEquals("인증서 암호가 올바르지 않습니다.", desc.getText().toString());
            // If the keypad still held "wrong123!", this press would check it again and spend a
            // try instead of showing the empty-input message.
            assertEquals(screen.getString(R.string.plugin_input_nothing), okWithNothingTyped(screen));
        }
    }
}
