/*
 * Drives the sample test screen end to end against a local gateway whose address the screen reads
 * from two system properties set before launch. Each test types into the screen, clicks a button
 * and waits in shown(), which sleeps and idles the main looper because the screen's workers finish
 * on other threads. The sign test also walks the certificate selection and password windows by
 * hand, passing the password window's result back to the selection. The link test calls the
 * WebView client directly.
 */
package com.nortevia.sample.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.sample.server.XgateServer;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.ui.crypto.SignCertSelectWindow;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The test screen, started by its manifest entry, against the loopback gateway (settings xgate.demo.addr / xgate.demo.url). */
@RunWith(RobolectricTestRunner.class)
public class CSTestChildTest {

    Application app;
    XgateServer gate;
    CSTestChild screen;

    @Before
    public void screenAgainstTheGateway() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gate = new XgateServer();
        // These are set before the activity is built so the screen sees the gateway, and cleared
        // in stopGateway so later tests do not inherit them.
        System.setProperty("xgate.demo.addr", gate.xaddr());
        System.setProperty("xgate.demo.url", gate.url());
        Intent start = new Intent().setClassName(app, "com.nortevia.sample.test.CSTestChild");
        // Resolving the intent first proves the manifest declares the screen, not just that the
        // class exists.
        assertNotNull(app.getPackageManager().resolveActivity(start, 0));
        screen = Robolectric.buildActivity(CSTestChild.class, start).setup().get();
    }

    @After
    public void stopGateway() {
        System.clearProperty("xgate.demo.addr");
        System.clearProperty("xgate.demo.url");
        gate.stop();
    }

    /** Idles the screen until the view shows a text (its workers run on real threads). */
    String shown(int id) throws InterruptedException {
        TextView view = (TextView) screen.findViewById(id);
        // Up to 12000 rounds of 5 ms, about a minute, before returning whatever text there is,
        // which may still be empty.
        for (int i = 0; i < 12000 && view.getText().length() == 0; i++) {
            Thread.sleep(5);
            // Idling runs posted main-thread work, such as a worker's update of the view's text.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    /** Its block button: BlockEncEx of the message, the HTTP GET to the demo page behind the gateway, BlockDec of the answer. */
    @Test
    public void blockButtonShowsTheGatewaysAnswer() throws Exception {
        ((EditText) screen.findViewById(R.id.test_msg_et)).setText("hello");
        screen.findViewById(R.id.test_block_btn).performClick();
        assertEquals("received abc=hello", shown(R.id.test_result_tv));
        String cipher = shown(R.id.test_cipher_msg_tv);
        assertTrue(cipher, cipher.length() > 0 && !cipher.contains("hello"));
        // The gateway records requests in order; the first carries the demo page path and, as
        // text, the message in abc= form.
        assertEquals("/XecureDemo/jsp/xecure_test/other_iphone_response_xml.jsp", gate.received.get(0).path);
        assertEquals("abc=hello", gate.received.get(0).text());
    }

    /** Its sign button: SignDataCMS with a certificate of one of its CAs, chosen and opened; VerifySignedData's text shown. */
    @Test
    public void signButtonShowsTheVerifiedText() throws Exception {
        String user = "CN=Hong Gildong()0001,OU=personal,O=demo,C=KR";
        // TestCerts writes the user's certificate files under a demo CA, and importCert must
        // return 0 so the selection window has a certificate to offer.
        String[] files = TestCerts.write(new File(app.getCacheDir(), "in"), "CN=Nortevia Demo CA,O=demo,C=KR", user, 7L, "pass1234!");
        assertEquals(0, CertMgr.getInstance().importCert(1401, null, null, null, files[0], files[1], null, null));
        ((EditText) screen.findViewById(R.id.test_msg_et)).setText("transfer 1000");
        screen.findViewById(R.id.test_sign_data_btn).performClick();

        Intent started = null;
        // The sign flow opens the selection window from a worker, so the next started activity is
        // polled for up to about a minute.
        for (int i = 0; i < 12000 && (started = shadowOf(app).getNextStartedActivity()) == null; i++)
            Thread.sleep(5);
        assertEquals(SignCertSelectWindow.class.getName(), started.getComponent().getClassName());
        // The window is built, set up, made visible and then idled, so its list adapter is filled
        // before item 0 is clicked.
        SignCertSelectWindow select = Robolectric.buildActivity(SignCertSelectWindow.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(select.getListView()).performItemClick(0);
        started = shadowOf(select).getNextStartedActivity();
        SignCertPasswordWindow window = Robolectric.buildActivity(SignCertPasswordWindow.class, started).setup().get();
        ((EditText) window.findViewById(R.id.password_edittext)).setText("pass1234!");
        window.findViewById(R.id.top_right_button).performClick();
        // Robolectric does not deliver the password window's result on its own, so its result code
        // and intent are fed back to the selection by hand; only then does signing continue.
        shadowOf(select).receiveResult(started, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());

        assertEquals("transfer 1000", shown(R.id.test_verified_data));
    }

    /** A link on the demo server loads in the screen's bridged WebView; a link to another site opens outside. */
    @Test
    public void linksOffTheDemoServerOpenOutside() {
        WebView web = (WebView) screen.findViewById(R.id.test_browser);
        // Returning true means the client handled the URL itself: a demo-server URL is loaded into
        // the same WebView and starts no activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, gate.url() + "/XecureDemo/sign.html"));
        assertEquals(gate.url() + "/XecureDemo/sign.html", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());

        // An outside URL is also handled, but through an ACTION_VIEW intent, which leaves the last
        // loaded URL unchanged.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/news.html"));
        assertEquals(gate.url() + "/XecureDemo/sign.html", shadowOf(web).getLastLoadedUrl());
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://www.example.org/news.html", outside.getDataString());
    }
}
