/*
 * Runs the certificate-sharing screens under Robolectric against a relay server created fresh for
 * each test and stopped after it, with the test's certificate and password-encrypted key written
 * to a cache folder before TBrowser is built. The export tests import those files into the store,
 * press the browser's menu entry and walk the started intents by hand: the export list, then the
 * password window, then the export screen, whose shown code the relay's pcTakes uses to hand the
 * certificate and key to the PC side. Results travel back by feeding each child's result code and
 * intent into its parent with receiveResult, and resultShown reads what TBrowser then displays.
 * The import test goes the other way: the screen shows a code, pcSends pushes the files under it,
 * and the store is read back.
 */
package com.nortevia.xecure.certshare;

import static com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopyTest.press;
import static com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopyTest.resultShown;
import static com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopyTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.sample.server.CertShareRelayServer;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Certificate sharing from TBrowser's slide menu, against the loopback relay with the PC on its far side. */
@RunWith(RobolectricTestRunner.class)
public class CertShareTest {

    private static final String USER = "CN=user,O=testca,C=KR";
    private static final String PASSWORD = "pass1234!";

    private CertShareRelayServer mRelay;
    private TBrowser mBrowser;
    /**
     * mFiles[0] holds the certificate file and mFiles[1] the password-encrypted key file, as the
     * tests read them.
     */
    private String[] mFiles;

    @Before
    public void setUp() throws Exception {
        mRelay = new CertShareRelayServer();
        // Written before TBrowser is built, so the files exist by the time a test imports or sends
        // them.
        mFiles = TestCerts.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pc"), USER, 7, PASSWORD);
        mBrowser = Robolectric.buildActivity(TBrowser.class).setup().get();
    }

    @After
    public void stopRelay() {
        // Each test creates its own relay in setUp, so each one is stopped here.
        mRelay.stop();
    }

    /**
     * Joins the text of the given TextViews in the order of the ids; the screens split their code
     * over three fields, so passing all three gives the whole code, while passing only the last
     * one serves as a sign that the code has arrived.
     */
    private static String code(Activity screen, int... ids) {
        StringBuilder code = new StringBuilder();
        for (int id : ids)
            code.append(((TextView) screen.findViewById(id)).getText());
        return code.toString();
    }

    /** The SD card's certificate chosen in the export list, its password typed; the list with its password window. */
    private Object[] chooseAndType(IntentForResult started, String... passwords) {
        // Opened with the intent TBrowser started, the list must hold exactly the one imported
        // certificate, so the click on row 0 picks it.
        SelectExportCertListWithCertShare list = Robolectric.buildActivity(SelectExportCertListWithCertShare.class, started.intent).setup().get();
        assertEquals(1, list.getListView().getCount());
        shadowOf(list.getListView()).performItemClick(0);
        IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        // The mode extra is checked so the window below is built in the certificate-share export
        // mode rather than another of its modes.
        assertEquals(SignCertPasswordWindow.mCallModeExportCertificateByCertShare, asked.intent.getStringExtra(SignCertPasswordWindow.mCallModeKey));
        SignCertPasswordWindow window = Robolectric.buildActivity(SignCertPasswordWindow.class, asked.intent).setup().get();
        // Each password is typed and confirmed in turn, so passing three strings gives the same
        // window three tries.
        for (String password : passwords) {
            ((TextView) window.findViewById(R.id.password_edittext)).setText(password);
            window.findViewById(R.id.top_right_button).performClick();
        }
        // Callers index this array: 0 is the list, 1 the intent it started for result, 2 the
        // password window.
        return new Object[] {list, asked, window};
    }

    // PC로 인증서 내보내기: the certificate chosen with its password goes to the relay under the code shown; the PC
    // taking it gets the certificate and a key that opens with the password, and TBrowser shows the export done.
    @Test
    public void exportGoesToThePcUnderTheShownCode() throws Exception {
        // A return of 0 from importCert means the certificate and key went into the store, which
        // the export list then shows as its single row.
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, mFiles[0], mFiles[1], null, null));
        IntentForResult started = press(mBrowser, "PC로 인증서 내보내기");
        Object[] chosen = chooseAndType(started, PASSWORD);
        SignCertPasswordWindow window = (SignCertPasswordWindow) chosen[2];
        // With the right password the window finishes and starts the export screen with
        // FLAG_ACTIVITY_FORWARD_RESULT, so the export screen's result belongs to the list rather
        // than to the finished window.
        Intent next = shadowOf(window).getNextStartedActivity();
        assertTrue(window.isFinishing());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        ExportCertWithCertShare export = Robolectric.buildActivity(ExportCertWithCertShare.class, next).setup().get();
        // until polls until the last code field has text, that is, until the relay has answered
        // with a code.
        until(() -> code(export, R.id.GetAuthenticationcode_Export3).length() > 0);
        String code = code(export, R.id.GetAuthenticationcode_Export1, R.id.GetAuthenticationcode_Export2, R.id.GetAuthenticationcode_Export3);
        assertEquals(12, code.length());

        // pcTakes plays the PC fetching under the code: taken[0] is compared with the certificate
        // file and taken[1] is decoded as an encrypted PKCS#8 key.
        byte[][] taken = mRelay.pcTakes(code);
        // The result is read only after this wait, since the export screen finishes after the PC
        // side has taken the data.
        until(export::isFinishing);
        assertArrayEquals(Files.readAllBytes(Paths.get(mFiles[0])), taken[0]);
        // Decrypting with PASSWORD shows the key left the phone protected under the password typed
        // in the window.
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) new JcaPEMKeyConverter().getPrivateKey(new PKCS8EncryptedPrivateKeyInfo(
                EncryptedPrivateKeyInfo.getInstance(taken[1])).decryptPrivateKeyInfo(
                new JceOpenSSLPKCS8DecryptorProviderBuilder().build(PASSWORD.toCharArray())));
        // Comparing the certificate's RSA modulus with the key's ties the two together: a key from
        // another certificate could still decrypt but would carry a different modulus.
        BigInteger modulus = ((RSAPublicKey) new JcaX509CertificateConverter().getCertificate(
                new X509CertificateHolder(taken[0])).getPublicKey()).getModulus();
        assertEquals(modulus, key.getModulus());

        SelectExportCertListWithCertShare list = (SelectExportCertListWithCertShare) chosen[0];
        // Delivers the export screen's result to the list as the forwarded result would arrive;
        // the list then sets its own result, whose operation result must be 22.
        shadowOf(list).receiveResult(((IntentForResult) chosen[1]).intent, shadowOf(export).getResultCode(), shadowOf(export).getResultIntent());
        assertEquals(22, shadowOf(list).getResultIntent().getIntExtra(TBrowser.mOperationResultKey, -1));
        assertEquals(mBrowser.getString(R.string.export_certificate_ok), resultShown(mBrowser, started, list));
    }

    // A wrong password three times ends the export with 23 before anything reaches the relay.
    @Test
    public void wrongPasswordsEndTheExport() throws Exception {
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, mFiles[0], mFiles[1], null, null));
        IntentForResult started = press(mBrowser, "PC로 인증서 내보내기");
        Object[] chosen = chooseAndType(started, "wrong1!", "wrong2!", "wrong3!");
        SignCertPasswordWindow window = (SignCertPasswordWindow) chosen[2];
        // Three wrong tries leave the window's result code at RESULT_PASSWD_FAIL.
        assertEquals(SignCertPasswordWindow.RESULT_PASSWD_FAIL, shadowOf(window).getResultCode());
        SelectExportCertListWithCertShare list = (SelectExportCertListWithCertShare) chosen[0];
        // The failure code goes to the list with no data intent, and the list must turn it into
        // the fail message in TBrowser.
        shadowOf(list).receiveResult(((IntentForResult) chosen[1]).intent, shadowOf(window).getResultCode(), null);
        assertEquals(mBrowser.getString(R.string.export_certificate_fail), resultShown(mBrowser, started, list));
    }

    // PC에서 인증서 가져오기: the relay's code is shown, the PC sends under it, and the certificate is stored in the
    // app data and listed; TBrowser shows the import done.
    @Test
    public void importStoresWhatThePcSentUnderTheShownCode() throws Exception {
        IntentForResult started = press(mBrowser, "PC에서 인증서 가져오기");
        ImportCertWithCertShare screen = Robolectric.buildActivity(ImportCertWithCertShare.class, started.intent).setup().get();
        // The third field filling means the relay has given this screen its code.
        until(() -> code(screen, R.id.GetAuthenticationcode_Import3).length() > 0);
        byte[] cert = Files.readAllBytes(Paths.get(mFiles[0]));
        // pcSends must succeed in putting the certificate and key bytes under the code the screen
        // shows.
        assertTrue(mRelay.pcSends(code(screen, R.id.GetAuthenticationcode_Import1, R.id.GetAuthenticationcode_Import2,
                R.id.GetAuthenticationcode_Import3), cert, Files.readAllBytes(Paths.get(mFiles[1]))));
        until(screen::isFinishing);

        // The certificate read back from store 1401 must equal the bytes the PC sent, byte for
        // byte.
        assertArrayEquals(cert, CoreWrapper.getExportRawSignCert(1401, USER));
        assertTrue(CertMgr.getInstance().getCertTree(1401, 2, 0, 5, "", null).contains(USER));
        // No SignPri.key may remain under the cache's certshare folder once the import finishes.
        assertFalse(new File(screen.getCacheDir(), "certshare/SignPri.key").exists());
        assertEquals(mBrowser.getString(R.string.xecure_smart_cert_mgr_copy_ok), resultShown(mBrowser, started, screen));
    }

    // With the relay not reachable no code comes: 34.
    @Test
    public void unreachableRelayGivesNoCode() throws Exception {
        // The relay address property is read before stop and set again after it, so whatever stop
        // does to it, the screen below is pointed at the address of a relay that is no longer
        // running.
        String closed = System.getProperty("xcs.relay");
        mRelay.stop();
        System.setProperty("xcs.relay", closed);
        // Built with no intent, since only the relay's missing answer matters here.
        ImportCertWithCertShare screen = Robolectric.buildActivity(ImportCertWithCertShare.class).setup().get();
        until(screen::isFinishing);

        // 34 is the operation result the screen must report when no code came.
        assertEquals(34, shadowOf(screen).getResultIntent().getIntExtra(TBrowser.mOperationResultKey, -1));
    }
}
