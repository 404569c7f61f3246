/*
 * Runs the PC certificate imports reached from TBrowser's slide menu against relay servers on the
 * loopback interface, whose PC side the test controls. Each test presses a menu button, builds the
 * screen that was started, and drives it while polling the main looper. It then checks what was
 * stored and hands the screen's result to TBrowser to read the message shown. The relays are
 * created before each test and stopped after it. The keypad flags are restored after each test
 * because they are static and shared.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.sample.server.HsaRelayServer;
import com.nortevia.sample.server.IcrpRelayServer;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.keypad.RequestCertificateWithXKTest;
import com.nortevia.xecure.keypad.XecureSmartCertMgrInputVIDWithXK;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecurekeypad.XKEditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The PC imports from TBrowser's slide menu, against the loopback relays with their PC side. */
@RunWith(RobolectricTestRunner.class)
public class XecureSmartCertMgrCopyTest {

    private static final String USER = "CN=Hong Gildong()0003,OU=personal,O=testca,C=KR";

    /**
     * A new pair of relays is created for each test; the address-override test drives the simple
     * import's relay request against its own socket.
     */
    private HsaRelayServer mHsa;
    private IcrpRelayServer mIcrp;
    private TBrowser mBrowser;
    /**
     * The raw certificate and key files that the PC side sends; assertStored expects the store to
     * hold exactly these bytes.
     */
    private byte[] mCert, mKey;

    @Before
    public void setUp() throws Exception {
        mHsa = new HsaRelayServer();
        mIcrp = new IcrpRelayServer();
        // Writes the test user's certificate and key with serial 3 and a known password.
        String[] files = TestCerts.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pc"), USER, 3, "pass1234!");
        mCert = Files.readAllBytes(Paths.get(files[0]));
        mKey = Files.readAllBytes(Paths.get(files[1]));
        mBrowser = Robolectric.buildActivity(TBrowser.class).setup().get();
    }

    @After
    public void tearDown() {
        mHsa.stop();
        mIcrp.stop();
        // Restores the defaults, since relayRefusesAnUnknownVid changes both flags and
        // EnvironmentConfig is static.
        EnvironmentConfig.mBasicKeyUsage = true;
        EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
    }

    /**
     * Up to 6000 rounds of a 10 ms sleep followed by a main-looper drain, about 60 seconds; on
     * timeout it returns quietly and the caller's next assertion fails.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Presses the slide-menu button with this label; the screen it started for result. */
    public static IntentForResult press(TBrowser browser, String label) {
        ViewGroup menu = (ViewGroup) browser.findViewById(R.id.client_sm_panel_menu).findViewById(R.id.menu_layout);
        // Buttons are matched by their content description, and every matching button is clicked.
        for (View button : ((XGridMenuView) menu.getChildAt(0)).getMenuItems())
            if (label.equals(String.valueOf(button.getContentDescription())))
                button.performClick();
        // The plain started-activity record is drained before the for-result record is read.
        shadowOf(browser).getNextStartedActivity();
        return shadowOf(browser).getNextStartedActivityForResult();
    }

    /** Hands the screen's result to TBrowser as for the started intent; the message it shows. */
    public static String resultShown(TBrowser browser, IntentForResult started, Activity screen) {
        // The result is handed to TBrowser under the intent it started, so the request code
        // matches the pending request.
        shadowOf(browser).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The copy screen the VID form started; ends after the number (and, with the PC sending, the certificate). */
    private XecureSmartCertMgrCopy copy(Activity input, boolean pcSends) throws Exception {
        Intent next = shadowOf(input).getNextStartedActivity();
        // The VID form forwards its result, so the copy screen answers TBrowser directly, and
        // callers pass the copy screen, not the form, to resultShown.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        XecureSmartCertMgrCopy copy = Robolectric.buildActivity(XecureSmartCertMgrCopy.class, next).setup().get();
        // Stops waiting when the screen finishes on an error or when it shows a transfer number.
        until(() -> copy.isFinishing() || shown(copy, R.id.cnum).length() > 0);
        if (pcSends) {
            // Strips the label to get the bare number, and the PC side sends under it; true means
            // the relay accepted it.
            assertTrue(mHsa.pcSends(shown(copy, R.id.cnum).replace("인증번호 : ", "")));
            copy.findViewById(R.id.top_right_button).performClick();
            until(copy::isFinishing);
        }
        return copy;
    }

    // 인증서가져오기: the VID form refuses a short VID, a 13-digit one gets a transfer number, the PC sends under it,
    // and the certificate lands on the SD card and in the list; TBrowser shows the success.
    @Test
    public void importByVidStoresWhatThePcSent() throws Exception {
        // The PC side is registered with the relay under the test's VID, with the certificate and
        // key it will send.
        mHsa.pcWaits(TestCerts.IDN, mCert, mKey);
        IntentForResult started = press(mBrowser, "인증서가져오기");
        assertEquals(72600, started.requestCode);
        XecureSmartCertMgrInputVID input = Robolectric.buildActivity(XecureSmartCertMgrInputVID.class, started.intent).setup().get();
        ((TextView) input.findViewById(R.id.vid_edittext)).setText(TestCerts.IDN.substring(1));
        input.findViewById(R.id.top_right_button).performClick();
        assertEquals(input.getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid), shown(input, R.id.top_desc_text));
        assertFalse(input.isFinishing());

        ((TextView) input.findViewById(R.id.vid_edittext)).setText(TestCerts.IDN);
        input.findViewById(R.id.top_right_button).performClick();
        XecureSmartCertMgrCopy copy = copy(input, true);

        assertStored();
        // The temporary key file in the app's files directory is removed once the certificate is
        // stored.
        assertFalse(new File(copy.getFilesDir(), "temp/SignPri.key").exists());
        assertEquals(mBrowser.getString(R.string.xecure_smart_cert_mgr_copy_ok), resultShown(mBrowser, started, copy));
    }

    // The XK form takes the VID on its keypad; a VID no PC waits under ends in the relay's wrong-VID error.
    @Test
    public void relayRefusesAnUnknownVid() throws Exception {
        // With the basic keypad off and the normal-view XK keypad on, the menu starts the XK
        // variant of the VID form.
        EnvironmentConfig.mBasicKeyUsage = false;
        EnvironmentConfig.mXecureKeypadNormalViewUsage = true;
        IntentForResult started = press(mBrowser, "인증서가져오기");
        XecureSmartCertMgrInputVIDWithXK input = Robolectric.buildActivity(XecureSmartCertMgrInputVIDWithXK.class, started.intent).setup().get();
        // XKEditText takes input through its own keypad, so the VID is typed through the helper
        // rather than with setText.
        RequestCertificateWithXKTest.type((XKEditText) input.findViewById(R.id.vid_edittext), TestCerts.IDN);
        input.findViewById(R.id.top_right_button).performClick();
        // No PC is registered with the relay in this test, so the copy screen finishes with an
        // error and nothing is sent.
        XecureSmartCertMgrCopy copy = copy(input, false);
        // The relay's refusal arrives as code 10 under TBrowser's result key.
        assertEquals(10, shadowOf(copy).getResultIntent().getIntExtra(TBrowser.mOperationResultKey, -1));
        assertEquals(mBrowser.getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid), resultShown(mBrowser, started, copy));
    }

    // 간편 가져오기: the relay's number is shown, the PC sends under it, and OK stores and lists the certificate.
    @Test
    public void simpleImportStoresWhatThePcSent() throws Exception {
        IntentForResult started = press(mBrowser, "간편 가져오기");
        assertEquals(72700, started.requestCode);
        XecureSmartCertMgrCopySimple simple = Robolectric.buildActivity(XecureSmartCertMgrCopySimple.class, started.intent).setup().get();
        // The simple import shows the relay's number without a VID form in front of it.
        until(() -> shown(simple, R.id.simple_cnum).length() > 0);
        assertTrue(mIcrp.pcSends(shown(simple, R.id.simple_cnum).replace("인증번호 : ", ""), mCert, mKey));
        simple.findViewById(R.id.top_right_button).performClick();
        until(simple::isFinishing);

        assertStored();
        assertEquals(mBrowser.getString(R.string.xecure_smart_cert_mgr_copy_ok), resultShown(mBrowser, started, simple));
    }

    // 간편 가져오기 opens while the relay still works on the number, and shows the number when it comes.
    @Test
    public void simpleImportOpensBeforeTheNumberComes() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // A one-connection server on a free loopback port takes the place of the relay.
        try (ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("ks.icrp.relay", "127.0.0.1:" + relay.getLocalPort());
            new Thread(() -> {
                try (Socket phone = relay.accept()) {
                    // Reads the screen's request line before answering, so the exchange follows
                    // the order the screen expects.
                    new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    answer.await(5, TimeUnit.SECONDS);
                    // The answer line carries the number after the SC200 prefix, and the screen
                    // shows it after its label.
                    phone.getOutputStream().write("SC200 12345678\n".getBytes(StandardCharsets.UTF_8));
                } catch (IOException | InterruptedException e) {
                    // the test has ended
                }
            }).start();
            IntentForResult started = press(mBrowser, "간편 가져오기");
            XecureSmartCertMgrCopySimple simple = Robolectric.buildActivity(XecureSmartCertMgrCopySimple.class, started.intent).setup().get();
            // The number view is empty right after setup, so the screen opened without waiting for
            // the relay.
            assertEquals("", shown(simple, R.id.simple_cnum));
            answer.countDown();
            until(() -> shown(simple, R.id.simple_cnum).length() > 0);
            assertEquals("인증번호 : 12345678", shown(simple, R.id.simple_cnum));
            // Receiving the number does not finish the screen; it waits for the PC to send.
            assertFalse(simple.isFinishing());
        }
    }

    private void assertStored() {
        // The stored certificate and key on media 101 must match the bytes the PC side sent
        // exactly.
        assertArrayEquals(mCert, CoreWrapper.getExportRawSignCert(101, USER));
        assertArrayEquals(mKey, CoreWrapper.getExportRawSignKey(101, USER));
        // A tree query on media 101 with search 0 and an empty value must list the test user.
        assertTrue(CertMgr.getInstance().getCertTree(101, 2, 0, 5, "", null).contains(USER));
    }
}
