/*
 * Opens the screens behind the certificate manager's menu, settings, PC import and API test, each
 * from an intent built with the extras its caller sends, and checks the views each one fills. A
 * shared eight-field certificate record supplies what the screens display. Two screens do
 * background work: the detail screen checks the certificate and the PC import contacts a relay.
 * For those the test polls the main looper until the result appears.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.sample.R;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /** A full record as the certificate list hands it to its menu: state … issuer(4), to(6), subject(7). */
    private static final String[] CERT = {"0", "3", "01A2", "sha256WithRSA", "CN=Test CA,O=test", "2024-01-01", "2030-01-01", "CN=user,O=test"};

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Setting the class on the intent makes it name the screen, as an intent from a real
        // caller would.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void okButtonShown(Activity screen) {
        // The screen's simple name is the assertion message, so a failure points to the screen
        // whose OK button is missing.
        assertEquals(screen.getClass().getSimpleName(), View.VISIBLE, screen.findViewById(R.id.top_right_button).getVisibility());
    }

    // The screens behind the certificate manager's menu, the settings, the PC import
    // and the API test, built as their callers start them, show the views they fill.
    @Test
    public void screensBehindTheMenusShowTheirViews() throws Exception {
        XecureSmartCertDetailInfo detail = open(XecureSmartCertDetailInfo.class,
                new Intent().putExtra("parsed_xdetail_data_key", CERT).putExtra("cert_location_key", 101));
        assertEquals(CERT[7], text(detail, R.id.main_msg));
        // The detail list has one row fewer than the record has fields.
        assertEquals(CERT.length - 1, detail.getListAdapter().getCount());
        // Waits for the background check to fill sub_msg1: at most 6000 rounds, each advancing the
        // looper by 100 ms and sleeping 10 ms of real time.
        for (int i = 0; i < 6000 && text(detail, R.id.sub_msg1).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // CERT is in no store, so the core's check reports it (a stored one: XecureSmartCertMgrUserTest)
        assertEquals(detail.getString(R.string.cert_detail_info_error_decorated), text(detail, R.id.sub_msg1));

        Intent vid = new Intent().putExtra("xecure_smart_verify_vid_media_id_key", 101).putExtra("xecure_smart_verify_vid_data_key", CERT);
        XecureSmartVerifyVid verify = open(XecureSmartVerifyVid.class, vid);
        okButtonShown(verify);
        assertEquals(CERT[7], text(verify, R.id.main_msg));
        // The two sub-lines show the issuer (CERT[4]) and the expiry date (CERT[6]) after their
        // labels.
        assertEquals("발급자 : " + CERT[4], text(verify, R.id.sub_msg1));
        assertEquals("만료일 : " + CERT[6], text(verify, R.id.sub_msg2));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.password_input_view).getVisibility());
        assertTrue(verify.findViewById(R.id.vid_edittext) instanceof EditText);

        Intent change = new Intent().putExtra("xecure_smart_changepw_media_id_key", 101).putExtra("xecure_smart_changepw_data_key", CERT);
        XecureSmartChangePassword password = open(XecureSmartChangePassword.class, change);
        okButtonShown(password);
        assertTrue(password.findViewById(R.id.new_password_confirm_edittext) instanceof EditText);
        // The password-mismatch alert stays hidden until something has been typed.
        assertEquals(View.GONE, password.findViewById(R.id.new_password_check_alert_textview).getVisibility());

        // Source media 101 and destination media 1401 are passed under the names the move screen
        // reads.
        Intent move = new Intent().putExtra("mSrcMediaID", 101).putExtra("mDstMediaID", 1401).putExtra("sign_cert_password_selected_cert_data_key", CERT);
        okButtonShown(open(XecureSmartMoveCertificateToAppData.class, move));

        Intent card = new Intent().putExtra("sign_cert_password_selected_cert_data_key", CERT).putExtra("copy_cert_src_media_id_key", 101);
        CopyCertToICCard copy = open(CopyCertToICCard.class, card);
        okButtonShown(copy);
        assertTrue(copy.findViewById(R.id.iccard_pin_edittext) instanceof EditText);

        XecureSmartVerifyRoot root = open(XecureSmartVerifyRoot.class, new Intent().putExtra("verify_root_cert_subject_rdn_key", CERT[4]));
        assertEquals(CERT[4], text(root, R.id.cert_subject_rdn));

        // deleting a token (401) certificate asks for the token PIN; Cancel leaves
        PKCS11Password pin = open(PKCS11Password.class, new Intent().putExtra("callback", "none"));
        pin.findViewById(R.id.input_password_cancel_btn).performClick();
        // Cancel finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
        assertTrue(pin.isFinishing());

        okButtonShown(open(PKCS11PasswordChange.class, new Intent()));

        // the PC import asks the relay for a number; with no relay listening it ends with the network error
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The relay address is read from this system property, pointing the PC import at the dead
        // port.
        System.setProperty("ks.hsanet.relay", "127.0.0.1:" + closed.getLocalPort());
        try {
            XecureSmartCertMgrCopy pc = open(XecureSmartCertMgrCopy.class, new Intent().putExtra("vid_key", "8001011234567"));
            okButtonShown(pc);
            // The countdown layout stays invisible, since no transfer number has arrived to count
            // down.
            assertEquals(View.INVISIBLE, pc.findViewById(R.id.rest_time_layout).getVisibility());
            // Polls until the screen finishes after its failed relay request, using the same
            // limits as the detail screen's wait.
            for (int i = 0; i < 6000 && !pc.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertEquals(11, shadowOf(pc).getResultIntent().getIntExtra("xecure_smart_result_key", -1));
        } finally {
            // The property is cleared even if an assertion fails, so later tests go back to the
            // default relay.
            System.clearProperty("ks.hsanet.relay");
        }

        // XSSSignatureWithByteArray's password window, with the short record of its certificate
        Intent sign = new Intent().putExtra("call_mode_key", "call_mode_sign").putExtra("sign_cert_password_media_id_key", 101)
                .putExtra("sign_cert_password_selected_cert_data_key", new String[] {"0", "", "CN=user,O=test", "CA", "2030-01-01"});
        // The password window is given the short record; its heading shows only the CN value of
        // the subject at index 2, which is "user".
        SignCertPasswordWindow window = open(SignCertPasswordWindow.class, sign);
        okButtonShown(window);
        assertEquals("user", text(window, R.id.main_msg));
        assertTrue(window.findViewById(R.id.password_edittext) instanceof EditText);
    }
}
