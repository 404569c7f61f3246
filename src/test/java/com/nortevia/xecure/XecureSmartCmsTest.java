/*
 * Drives the JavaScript bridge under Robolectric the way a page would. Each bridge call runs on
 * its own worker thread through call(). Meanwhile the test thread waits with next() for the window
 * that call starts, builds it from the captured Intent, fills and clicks its views, and for
 * password windows feeds the result back to the selection window that started them. Outputs are
 * then checked with BouncyCastle: signatures are verified against the imported certificate, and
 * envelopes are opened with its decrypted private key or with the envelope password. Every test
 * starts from a fresh bridge singleton with one imported user certificate, and the keypad tests
 * restore the static EnvironmentConfig flags they change.
 */
package com.nortevia.xecure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.ui.crypto.SignCertSelectWindow;
import com.nortevia.xecure.keypad.SignCertPasswordWindowWithXK;
import com.nortevia.xecure.ui.crypto.SignMessageConfirm;
import com.nortevia.xecure.ui.crypto.XecureSmartConfig;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecurekeypad.XKKeypadFullView;
import com.nortevia.xecurekeypad.XKKeypadView;
import com.nortevia.xecurekeypad.XKKeypadViewTest;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrPublic;
import com.nortevia.xecure.ui.crypto.XecureSmartInputVID;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecure.ui.crypto.EnvelopInputPassword;
import com.nortevia.xecure.util.XDetailData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.PasswordRecipient;
import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JS bridge's signing, verification and envelope jobs, from a worker thread as a page calls them, each window answered. */
@RunWith(RobolectricTestRunner.class)
public class XecureSmartCmsTest {

    /**
     * Subject DN of the certificate that setup writes and imports; it is compared with the signer
     * record and used with HasCertificate.
     */
    static final String USER = "CN=Hong Gildong()0001,OU=personal,O=testca,C=KR";
    /**
     * Protects USER's key file; it is typed into the password windows and also decrypts the key
     * here for the BouncyCastle checks.
     */
    static final String PASSWORD = "pass1234!";
    /**
     * Subject DN that importOther writes; used by the two-signer, delete and wrong-key tests.
     */
    static final String OTHER = "CN=Kim Cheolsu()0002,OU=personal,O=testca,C=KR";
    /**
     * Passed by instance to every decryptor and recipient through setProvider, rather than looked
     * up by name.
     */
    static final BouncyCastleProvider BC = new BouncyCastleProvider();

    Application app;
    /**
     * Fetched from the browser's WebView in setup, never constructed directly; tests call it from
     * worker threads or, where no window opens, straight from the test thread.
     */
    XecureSmart bridge;
    /**
     * USER's certificate parsed from the written file, independently of CertMgr; used for
     * verification and as the page's PEM.
     */
    X509Certificate cert;
    /**
     * USER's private key decrypted in setup; it opens envelopes the bridge addresses to cert.
     */
    PrivateKey key;

    /** The bridge as TBrowser registers it ("XecureWeb"), and a user certificate in app data. */
    @Before
    public void browserAndCertificate() throws Exception {
        // The bridge is a singleton held in this static field; clearing it before the browser is
        // built makes TBrowser register a new instance, instead of the one an earlier test left
        // with its error code and settings.
        Field instance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // setup() runs the activity's create path, which is where the interface gets registered on
        // the WebView.
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        bridge = (XecureSmart) shadowOf((WebView) browser.findViewById(R.id.browser)).getJavascriptInterface("XecureWeb");
        // files[0] is the certificate file and files[1] the encrypted key file, as the reads below
        // use them; serial 0x1001 is what later calls pass as the string "1001".
        String[] files = TestCerts.write(new File(app.getCacheDir(), "in"), USER, 0x1001L, PASSWORD);
        // importCert returns 0 on success; 1401 is passed unchanged in every import in this class.
        assertEquals(0, CertMgr.getInstance().importCert(1401, null, null, null, files[0], files[1], null, null));
        cert = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(Files.readAllBytes(new File(files[0]).toPath())));
        // The key file is an encrypted PKCS#8 structure, so PASSWORD must decrypt it before
        // JcaPEMKeyConverter can turn it into a PrivateKey.
        key = new JcaPEMKeyConverter().getPrivateKey(new PKCS8EncryptedPrivateKeyInfo(Files.readAllBytes(new File(files[1]).toPath()))
                .decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(PASSWORD.toCharArray())));
    }

    /** A second user certificate (password other123!), listed after the first. */
    X509Certificate importOther() throws Exception {
        // Written under a separate "other" directory so its files do not replace USER's files in
        // "in"; the returned certificate lets tests verify this signer's own signature.
        String[] files = TestCerts.write(new File(app.getCacheDir(), "other"), OTHER, 0x2002L, "other123!");
        assertEquals(0, CertMgr.getInstance().importCert(1401, null, null, null, files[0], files[1], null, null));
        return (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(Files.readAllBytes(new File(files[0]).toPath())));
    }

    /**
     * The bridge call blocks until its windows are answered, so it must not run on the test thread
     * that answers them. get() on the returned task yields the call's string, or rethrows the
     * call's exception wrapped in ExecutionException.
     */
    static FutureTask<String> call(Callable<String> page) {
        FutureTask<String> task = new FutureTask<String>(page);
        new Thread(task).start();
        return task;
    }

    /**
     * The worker thread starts its window some time after call() returns, so this polls the
     * application's started-activity queue every 10 ms. It returns null after 60 seconds; callers
     * then fail with a NullPointerException at getComponent().
     */
    Intent next() throws InterruptedException {
        Intent started;
        long end = System.currentTimeMillis() + 60000;
        while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            Thread.sleep(10);
        return started;
    }

    /** Confirms the message the confirm window shows. */
    String confirm() throws Exception {
        // Fails here when the bridge opened another window first, for example when the confirm bit
        // was clear.
        Intent started = next();
        assertEquals(SignMessageConfirm.class.getName(), started.getComponent().getClassName());
        // Building from the captured Intent gives the window the extras the bridge sent, so the
        // text read below is the bridge's message.
        SignMessageConfirm window = Robolectric.buildActivity(SignMessageConfirm.class, started).setup().get();
        String shown = ((android.widget.TextView) window.findViewById(R.id.SignMsgTextView)).getText().toString();
        // The top-right button is the confirm action; the shown text is returned so callers can
        // compare it with the text the page passed.
        window.findViewById(R.id.top_right_button).performClick();
        return shown;
    }

    SignCertSelectWindow select() throws Exception {
        // Row 0 is USER's certificate, the first one imported.
        return select(0);
    }

    /** The selection window opened for the call; a row chosen, and its password window started. */
    SignCertSelectWindow select(int row) throws Exception {
        Intent started = next();
        assertEquals(SignCertSelectWindow.class.getName(), started.getComponent().getClassName());
        // visible() attaches the window and idling the main looper lets the list fill; without
        // both, performItemClick finds no row to click.
        SignCertSelectWindow select = Robolectric.buildActivity(SignCertSelectWindow.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts the password window from the selection window, which is why password()
        // reads the selection window's queue and not the application's.
        shadowOf(select.getListView()).performItemClick(row);
        return select;
    }

    /** Types each password in turn into the plain password window and hands its answer to the selection window. */
    void password(SignCertSelectWindow select, String... passwords) {
        // Read from the selection window's shadow because that window, not the application,
        // started the password window.
        Intent started = shadowOf(select).getNextStartedActivity();
        SignCertPasswordWindow window = Robolectric.buildActivity(SignCertPasswordWindow.class, started).setup().get();
        // Checked once, before any password is typed; every caller of this helper passes the CA
        // name "Test CA Class 1".
        assertEquals("발급자 : Test CA Class 1", ((android.widget.TextView) window.findViewById(R.id.sub_msg1)).getText().toString());
        // All passwords go into the same window: a wrong one leaves it open for the next try. With
        // one wrong and then PASSWORD the signing succeeds, and three wrong ones end with 10000013
        // in the cancel test.
        for (String password : passwords) {
            ((EditText) window.findViewById(R.id.password_edittext)).setText(password);
            window.findViewById(R.id.top_right_button).performClick();
        }
        // Robolectric does not pass results between activities by itself; handing the password
        // window's result code and Intent to the selection window is what lets the blocked bridge
        // call go on.
        shadowOf(select).receiveResult(started, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
    }

    /** SignDataCMS as a page calls it, answered with the right password after a wrong one. */
    String signThroughWindows(final String data, final int option) throws Exception {
        // The first and last two arguments are passed as they stand; option is the only argument
        // the callers vary.
        FutureTask<String> page = call(() -> bridge.SignDataCMS("gate.example:443:8080", "Test CA Class 1", data, option, "", 3));
        // Bit 0 of option requests the confirm window: option 1 shows it, while 0 and 65536 have
        // the bit clear and go straight to selection.
        if ((option & 1) != 0)
            assertEquals(data, confirm());
        // One wrong password before the right one, so every signing made through this helper also
        // covers a retry.
        password(select(), "wrong123!", PASSWORD);
        return page.get(60, TimeUnit.SECONDS);
    }

    /** Answers the envelope password window. */
    void envelopePassword(String password) throws Exception {
        // Started by the bridge through the application rather than for result by another window,
        // so no receiveResult is needed afterwards.
        Intent started = next();
        assertEquals(EnvelopInputPassword.class.getName(), started.getComponent().getClassName());
        EnvelopInputPassword window = Robolectric.buildActivity(EnvelopInputPassword.class, started).setup().get();
        ((EditText) window.findViewById(R.id.input_password_edittext)).setText(password);
        // The OK button answers the blocked bridge call directly.
        window.findViewById(R.id.input_password_ok_btn).performClick();
    }

    /** DeEnvelopData of an envelope to the stored certificate: the certificate of its serial chosen, its password typed. */
    String deEnvelopeThroughWindows(final String enveloped) throws Exception {
        // No password argument is given, so the bridge asks for the certificate and its password
        // through the selection and password windows.
        FutureTask<String> page = call(() -> bridge.DeEnvelopData("gate", "Test CA Class 1", enveloped, 0, "", "", 3));
        password(select(), PASSWORD);
        return page.get(60, TimeUnit.SECONDS);
    }

    /**
     * Takes the first recipient info only. The Recipient decides how it opens, by private key or
     * by password, and a non-matching one makes getContent throw.
     */
    static String open(String enveloped, Recipient recipient) throws Exception {
        RecipientInformation info = new CMSEnvelopedData(Base64.getDecoder().decode(enveloped)).getRecipientInfos().getRecipients().iterator().next();
        return new String(info.getContent(recipient), "UTF-8");
    }

    static String pem(X509Certificate cert) throws Exception {
        // MIME Base64 breaks the body into lines of 76 characters, giving the usual PEM layout for
        // the page's certificate arguments.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded()) + "\n-----END CERTIFICATE-----";
    }

    /** Answers the ID number window. */
    void inputVid(String idn) throws Exception {
        // The ID window is started through the application like the confirm window, so next()
        // finds it.
        Intent started = next();
        assertEquals(XecureSmartInputVID.class.getName(), started.getComponent().getClassName());
        XecureSmartInputVID window = Robolectric.buildActivity(XecureSmartInputVID.class, started).setup().get();
        ((EditText) window.findViewById(R.id.vid_edittext)).setText(idn);
        // Confirming hands the typed number back to the blocked call.
        window.findViewById(R.id.top_right_button).performClick();
    }

    /** The key's random value a signature carries (signed attribute randomNum). */
    static byte[] randomIn(CMSSignedData cms) {
        // Only the first signer is read; a signature without this attribute leaves random null and
        // the next line throws.
        Attribute random = cms.getSignerInfos().iterator().next().getSignedAttributes().get(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"));
        // getBytes returns the octets of the BIT STRING, which tests compare with the value inside
        // GetVidInfo.
        return DERBitString.getInstance(random.getAttrValues().getObjectAt(0)).getBytes();
    }

    /** GetVidInfo opened with the key of the certificate it was enveloped to: { ID number, random value }. */
    ASN1Sequence vidInfo() throws Exception {
        // Called after a VID signing that named pem(cert) as the page's certificate, so USER's
        // private key can open the envelope.
        RecipientInformation info = new CMSEnvelopedData(Base64.getDecoder().decode(bridge.GetVidInfo())).getRecipientInfos().getRecipients().iterator().next();
        ASN1Sequence vid = ASN1Sequence.getInstance(info.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(BC)));
        // Element 0 must be TestCerts.IDN; callers read element 1 as the random value.
        assertEquals(TestCerts.IDN, DERPrintableString.getInstance(vid.getObjectAt(0)).getString());
        return vid;
    }

    /**
     * Works only on attached signatures; for detached data getSignedContent is null and this
     * throws.
     */
    static String content(CMSSignedData cms) throws Exception {
        return new String((byte[]) cms.getSignedContent().getContent(), "UTF-8");
    }

    /**
     * Checks every signer against the one certificate, so it suits single-signer data only; the
     * two-signer test looks up each signer by its own certificate.
     */
    static CMSSignedData verifiedBy(X509Certificate cert, String signed) throws Exception {
        CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(signed));
        for (SignerInformation signer : cms.getSignerInfos())
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        return cms;
    }

    // Job 1: the page's text, confirmed, signed with the chosen certificate after its password: a CMS
    // SignedData with the text inside, the signing time, and a signature that holds; with option
    // 65536 the text is left out (detached) and the signature holds over it.
    @Test
    public void signDataCMSSignsTheTextWithTheChosenCertificate() throws Exception {
        // Option 1 means signThroughWindows also checks that the confirm window showed this exact
        // text.
        String signed = signThroughWindows("이체 100원", 1);
        CMSSignedData cms = verifiedBy(cert, signed);
        assertEquals("이체 100원", content(cms));
        SignerInformation signer = cms.getSignerInfos().iterator().next();
        // The signing time is a signed attribute, so the signature also covers it.
        assertNotNull(signer.getSignedAttributes().get(CMSAttributes.signingTime));
        // A successful call leaves the error code at 0.
        assertEquals(0, bridge.LastErrCode());

        // 65536 has bit 0 clear, so this signing goes straight to selection with no confirm
        // window.
        byte[] detached = Base64.getDecoder().decode(signThroughWindows("이체 200원", 65536));
        assertNull(new CMSSignedData(detached).getSignedContent());
        // A detached signature is checked by parsing it together with the original text as UTF-8
        // bytes; other bytes would fail verify.
        assertTrue(new CMSSignedData(new CMSProcessableByteArray("이체 200원".getBytes("UTF-8")), detached)
                .getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
    }

    // Cancel at the confirm or the selection window ends in 10000006, three wrong passwords in 10000013.
    @Test
    public void cancelAndWrongPasswordEndWithTheirCodes() throws Exception {
        FutureTask<String> page = call(() -> bridge.SignDataCMS("gate", "Test CA Class 1", "pay", 1, "", 3));
        // Finishing the window without clicking counts as cancel: the page receives an empty
        // string and code 10000006.
        Robolectric.buildActivity(SignMessageConfirm.class, next()).setup().get().finish();
        assertEquals("", page.get(60, TimeUnit.SECONDS));
        assertEquals(10000006, bridge.LastErrCode());

        // Naming the serial "1001" still opens the selection window, and finishing it cancels with
        // the same code as the confirm window.
        page = call(() -> bridge.SignDataCMSWithSerial("gate", "Test CA Class 1", "1001", 1, "pay", 0, "", 3));
        Robolectric.buildActivity(SignCertSelectWindow.class, next()).setup().get().finish();
        assertEquals("", page.get(60, TimeUnit.SECONDS));
        assertEquals(10000006, bridge.LastErrCode());

        // Option 0 skips the confirm window, so the first window is selection.
        page = call(() -> bridge.SignDataCMS("gate", "Test CA Class 1", "pay", 0, "", 3));
        // Three wrong passwords in one window use up the tries.
        password(select(), "wrong1!", "wrong2!", "wrong3!");
        assertEquals("", page.get(60, TimeUnit.SECONDS));
        assertEquals(10000013, bridge.LastErrCode());
        // The message is the user-facing text for a wrong certificate password.
        assertEquals("인증서 암호가 올바르지 않습니다.", bridge.LastErrMsg());
    }

    // Job 3: a signature made by job 1 verifies back to its text, its signer's record is the
    // certificate's (labelled by its own index constants), and a signature with one byte changed is refused.
    @Test
    public void verifySignedDataGivesTheTextBackAndRefusesAChangedSignature() throws Exception {
        String signed = signThroughWindows("계약 동의", 0);
        // A good signature returns its embedded text.
        assertEquals("계약 동의", bridge.VerifySignedData(signed, 0, ""));
        // GetCertInfo's result is parsed as a certificate record so fields can be read by the
        // XDetailData key constants.
        XDetailData signer = new XDetailData(bridge.GetCertInfo(signed, 0, 0), XDetailData.TYPE_CERT);
        assertEquals(USER, signer.getValue(XDetailData.CERT_KEY.SUBJECT_RDN));
        // Serial 0x1001 is reported as the hex text "1001".
        assertEquals("1001", signer.getValue(XDetailData.CERT_KEY.SERIAL));
        // The key label comes from XDetailData's own table, not from the bridge.
        assertEquals("주체 대체 이름", signer.getKeyText(XDetailData.CERT_KEY.SUBJECT_ALT_NAME));
        assertEquals("IdentifyData: Owner", signer.getValue(XDetailData.CERT_KEY.SUBJECT_ALT_NAME));

        byte[] der = Base64.getDecoder().decode(signed);
        // Flipping the low bit of one byte near the end changes the signed data while it stays
        // parseable, so the failure is reported as 10000301 with an empty result.
        der[der.length - 5] ^= 1;
        assertEquals("", bridge.VerifySignedData(Base64.getEncoder().encodeToString(der), 0, ""));
        assertEquals(10000301, bridge.LastErrCode());
    }

    // Job 4: an envelope to the page's PEM, to a stored certificate (chosen in the selection window)
    // and under a password (typed in the envelope window) each opens in BouncyCastle with the key or
    // password, and DeEnvelopData opens each back as getEnvelopeTypeAndCertSerial reads its type.
    @Test
    public void envelopesOpenWithTheStoredKeyOrThePassword() throws Exception {
        // A PEM recipient given by the page needs no window, so this runs straight on the test
        // thread; option 1 here means certificate-based, as the password case uses 0.
        String toPem = bridge.EnvelopData("gate", "Test CA Class 1", "비밀 1", 1, "", pem(cert), "", 0, "", 3);
        assertEquals("비밀 1", open(toPem, new JceKeyTransEnvelopedRecipient(key).setProvider(BC)));
        // Opening needs the matching stored certificate, which deEnvelopeThroughWindows chooses at
        // row 0.
        assertEquals("비밀 1", deEnvelopeThroughWindows(toPem));

        // With no PEM the selection window picks the stored certificate; only select() is answered
        // because enveloping needs the public certificate and no password.
        FutureTask<String> page = call(() -> bridge.EnvelopData("gate", "Test CA Class 1", "비밀 2", 1, "", "", "", 0, "", 3));
        select();
        String toStored = page.get(60, TimeUnit.SECONDS);
        assertEquals("비밀 2", open(toStored, new JceKeyTransEnvelopedRecipient(key).setProvider(BC)));
        assertEquals("비밀 2", deEnvelopeThroughWindows(toStored));

        // Option 0 with an empty password makes the bridge ask for one in the envelope password
        // window.
        page = call(() -> bridge.EnvelopData("gate", "Test CA Class 1", "비밀 3", 0, "", "", "", 0, "", 3));
        envelopePassword("envpass12");
        String underPassword = page.get(60, TimeUnit.SECONDS);
        // PKCS5_SCHEME2_UTF8 turns the password into key-derivation bytes as UTF-8; the bridge's
        // envelope opens with this scheme.
        assertEquals("비밀 3", open(underPassword, new JcePasswordEnvelopedRecipient("envpass12".toCharArray())
                .setProvider(BC).setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8)));
        // No password argument again, so the same envelope window is answered once more to open
        // it.
        page = call(() -> bridge.DeEnvelopData("gate", "Test CA Class 1", underPassword, 0, "", "", 3));
        envelopePassword("envpass12");
        assertEquals("비밀 3", page.get(60, TimeUnit.SECONDS));
    }

    // A wrong envelope password, another certificate's key and cancel at each envelope window are refused.
    @Test
    public void envelopeErrorPaths() throws Exception {
        // Passing the password as an argument opens no window, so these calls run on the test
        // thread.
        String underPassword = bridge.EnvelopData("gate", "ca", "비밀", 0, "envpass12", "", "", 0, "", 3);
        assertEquals("", bridge.DeEnvelopData("gate", "ca", underPassword, 0, "wrongpass", "", 3));
        assertEquals(10000302, bridge.LastErrCode());

        importOther();
        // SignEnvelopMgr is used directly; its failure still sets the bridge's LastErrCode, as the
        // next assertion shows.
        String toUser = new SignEnvelopMgr().envelopeDataWithCert("비밀", 1, "1401", USER);
        // OTHER's key with its correct password cannot open an envelope made for USER, so it fails
        // with the same code as a wrong password.
        assertEquals("", new SignEnvelopMgr().deEnvelopeDataWithCert(toUser, 1401, OTHER, "other123!".getBytes()));
        assertEquals(10000302, bridge.LastErrCode());

        FutureTask<String> page = call(() -> bridge.EnvelopData("gate", "ca", "비밀", 0, "", "", "", 0, "", 3));
        // Cancelling the envelope window gives 10000011, a different code from the 10000006 of
        // signing windows.
        Robolectric.buildActivity(EnvelopInputPassword.class, next()).setup().get().findViewById(R.id.input_password_cancel_btn).performClick();
        assertEquals("", page.get(60, TimeUnit.SECONDS));
        assertEquals(10000011, bridge.LastErrCode());
        page = call(() -> bridge.EnvelopData("gate", "Test CA Class 1", "비밀", 1, "", "", "", 0, "", 3));
        // Finishing the selection window during enveloping gives the enveloping cancel code as
        // well.
        Robolectric.buildActivity(SignCertSelectWindow.class, next()).setup().get().finish();
        assertEquals("", page.get(60, TimeUnit.SECONDS));
        assertEquals(10000011, bridge.LastErrCode());
    }

    // Job 2 (VID): SignDataWithVID asks the ID number after the password; the signature carries the
    // key's random value, and option 4 envelopes ID number and random value to the page's certificate
    // (GetVidInfo). SignDataWithVID_Serial with the ID number the page set (SetIDNum, option 8) is
    // refused when it is not the owner's (10000016).
    @Test
    public void signDataWithVidCarriesTheOwnersRandomValue() throws Exception {
        // Option 4 makes the bridge envelope the ID number and random value to the PEM given here,
        // which vidInfo then opens with USER's key.
        FutureTask<String> page = call(() -> bridge.SignDataWithVID("gate", "Test CA Class 1", "본인 확인", pem(cert), 4, "", 3));
        password(select(), PASSWORD);
        // The ID window comes after the password window, so the order of these helpers matters.
        inputVid(TestCerts.IDN);
        CMSSignedData cms = verifiedBy(cert, page.get(60, TimeUnit.SECONDS));
        // The random value signed into the signature must equal the one in the envelope.
        assertArrayEquals(randomIn(cms), DERBitString.getInstance(vidInfo().getObjectAt(1)).getBytes());

        // Option 8 uses this page-set number instead of opening the ID window, so no inputVid
        // follows; this number is not the owner's, and the call is refused with 10000016.
        assertEquals(0, bridge.SetIDNum("8001012345678"));
        page = call(() -> bridge.SignDataWithVID_Serial("gate", "Test CA Class 1", "1001", 1, "본인 확인", pem(cert), 8, "", 3));
        password(select(), PASSWORD);
        assertEquals("", page.get(60, TimeUnit.SECONDS));
        assertEquals(10000016, bridge.LastErrCode());
    }

    // Job 2 (file info): SignFileInfo signs "file info|search hash" (over the chosen certificate's
    // issuer, serial and the file hash); SignFileInfoWithVID also asks the ID number and envelopes it.
    @Test
    public void signFileInfoSignsTheFileInfoWithItsSearchHash() throws Exception {
        // The expected content is the page's file info, a '|', then the search hash computed from
        // issuer plus "$1001" and the page's hash "ab12".
        String expected = "report.pdf|2048|" + XUtil.getSearchHashValue(TestCerts.ISSUER + "$1001", "ab12");
        FutureTask<String> page = call(() -> bridge.SignFileInfo("gate", "Test CA Class 1", "report.pdf|2048", "ab12", 0, "", 3, ""));
        password(select(), PASSWORD);
        assertEquals(expected, content(verifiedBy(cert, page.get(60, TimeUnit.SECONDS))));

        // The VID variant takes the page's PEM, so its ID envelope is again opened with USER's
        // key.
        page = call(() -> bridge.SignFileInfoWithVID("gate", "Test CA Class 1", "report.pdf|2048", "ab12", 0, "", 3, "", pem(cert), ""));
        password(select(), PASSWORD);
        inputVid(TestCerts.IDN);
        CMSSignedData cms = verifiedBy(cert, page.get(60, TimeUnit.SECONDS));
        assertEquals(expected, content(cms));
        assertArrayEquals(randomIn(cms), DERBitString.getInstance(vidInfo().getObjectAt(1)).getBytes());
    }

    // Job 2 (several signatures): SignDataAdd shows the signed text and adds the second certificate's
    // signature beside the first; MultiSignData signs each item and asks for the certificate once
    // (sec_option 0x200 keeps it); MultiSignDataVID signs its last item with the ID number.
    @Test
    public void signDataAddAndMultiSign() throws Exception {
        final String signed = signThroughWindows("공동 계약", 0);
        X509Certificate other = importOther();
        // SignDataAdd takes the first signature; option 1 shows the text read from inside it for
        // confirmation.
        FutureTask<String> page = call(() -> bridge.SignDataAdd("gate", "Test CA Class 1", signed, 1, "", 3));
        assertEquals("공동 계약", confirm());
        // Row 1 is OTHER, imported after USER.
        password(select(1), "other123!");
        CMSSignedData both = new CMSSignedData(Base64.getDecoder().decode(page.get(60, TimeUnit.SECONDS)));
        assertEquals("공동 계약", content(both));
        assertEquals(2, both.getSignerInfos().size());
        // Each signer is found by issuer and serial of its own certificate and verified with it,
        // since verifiedBy cannot check two signers.
        for (X509Certificate signer : new X509Certificate[] {cert, other})
            assertTrue(both.getSignerInfos().get(new org.bouncycastle.cms.jcajce.JcaSignerId(signer))
                    .verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer)));

        // Three items split on "|" get one signature each, returned joined with "|".
        page = call(() -> bridge.MultiSignData("gate", "Test CA Class 1", "a|b|c", "|", 0, "", 3));
        password(select(), PASSWORD);
        // split takes a regular expression, so "|" has to be escaped.
        String[] items = page.get(60, TimeUnit.SECONDS).split("\\|");
        assertEquals(3, items.length);
        for (int i = 0; i < 3; i++)
            assertEquals("abc".substring(i, i + 1), content(verifiedBy(cert, items[i])));
        // No second window was started, so one password answered all three items.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Option 12 combines bits 4 and 8 used above; the ID number is passed in the call, so no
        // ID window opens.
        page = call(() -> bridge.MultiSignDataVID("gate", "Test CA Class 1", "x|y", pem(cert), TestCerts.IDN, "|", 12, "", 3));
        password(select(), PASSWORD);
        items = page.get(60, TimeUnit.SECONDS).split("\\|");
        assertEquals(2, items.length);
        // Only the last item, "y", carries the random value checked against GetVidInfo.
        CMSSignedData last = verifiedBy(cert, items[1]);
        assertEquals("y", content(last));
        assertArrayEquals(randomIn(last), DERBitString.getInstance(vidInfo().getObjectAt(1)).getBytes());
    }

    // Job 5: the page's store and utility calls: a hash, a CA certificate put from its URL showing in
    // the Public tab under the converted issuer name, deleting by issuer + serial and by subject DN,
    // the HW info enveloped to the page's certificate, the external path, attributes, errors (bad and
    // too-long arguments), version.
    @Test
    public void storeAndUtilityCalls() throws Exception {
        // The expected value is computed independently: SHA-256 of the UTF-8 text as upper-case
        // hex, which the bridge returns for argument 32.
        assertEquals(org.bouncycastle.util.encoders.Hex.toHexString(java.security.MessageDigest.getInstance("SHA-256")
                .digest("해시".getBytes("UTF-8"))).toUpperCase(), bridge.HashData("해시", 32));
        // Argument 7 is refused with the empty result and 10000111.
        assertEquals("", bridge.HashData("해시", 7));
        assertEquals(10000111, bridge.LastErrCode());
        assertEquals("입력값이 올바르지 않습니다.", bridge.LastErrMsg());
        // An empty first argument is refused as bad input.
        assertEquals("", bridge.FileUpload("", "/up", "", "host", 80, "in.txt", ""));
        assertEquals(10000111, bridge.LastErrCode());
        // new char[513] is 513 NUL characters; replacing them gives 513 'x's, which is refused as
        // too long with 10000112.
        assertEquals("", bridge.FileUpload(new String(new char[513]).replace('\0', 'x'), "/up", "", "host", 80, "in.txt", ""));
        assertEquals(10000112, bridge.LastErrCode());
        assertEquals("입력값의 길이가 너무 깁니다.", bridge.LastErrMsg());

        java.security.KeyPair root = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // A certificate for "Test Sub CA" issued by "Test Root" and signed with root's key,
        // carrying root's public key; it is valid for one day and a critical basic-constraints
        // extension marks it a CA with path length 0.
        org.bouncycastle.cert.X509v3CertificateBuilder ca = new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(
                new org.bouncycastle.asn1.x500.X500Name("CN=Test Root,O=testca,C=KR"), java.math.BigInteger.ONE, new java.util.Date(),
                new java.util.Date(System.currentTimeMillis() + 86400000L), new org.bouncycastle.asn1.x500.X500Name("CN=Test Sub CA,O=testca,C=KR"), root.getPublic())
                .addExtension(org.bouncycastle.asn1.x509.Extension.basicConstraints, true, new org.bouncycastle.asn1.x509.BasicConstraints(0));
        File caFile = new File(app.getCacheDir(), "subca.der");
        Files.write(caFile.toPath(), ca.build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").build(root.getPrivate())).getEncoded());
        // The issuer conversion is set before the certificate is put, so the Public tab shows the
        // converted issuer name.
        assertEquals(0, bridge.SetIssuerConvertTable("Test Root", "테스트 루트", "", 0));
        // The certificate's location is given as a file: URI string.
        assertEquals(0, bridge.PutCACert("Test Sub CA", caFile.toURI().toString()));
        XecureSmartCertMgrPublic tab = Robolectric.buildActivity(XecureSmartCertMgrPublic.class).setup().get();
        // The tab lists exactly one certificate, the one just put.
        assertEquals(1, tab.getListView().getAdapter().getCount());
        android.view.View row = tab.getListView().getAdapter().getView(0, null, tab.getListView());
        assertEquals("Test Sub CA", ((android.widget.TextView) row.findViewById(R.id.main_msg)).getText().toString());
        assertTrue(((android.widget.TextView) row.findViewById(R.id.sub_msg1)).getText().toString().contains("테스트 루트"));

        importOther();
        assertTrue(bridge.HasCertificate(USER));
        // Deleting by issuer and the serial text "1001" removes USER's certificate, while OTHER
        // remains for the next step.
        assertEquals(0, bridge.DeleteCertificate(TestCerts.ISSUER, "1001"));
        assertEquals(false, bridge.HasCertificate(USER));
        assertEquals(0, bridge.DeleteCertificateWithSubjectDN(OTHER));
        assertEquals(false, bridge.HasCertificate(OTHER));

        String hw = bridge.GetHWInfo(0);
        // The hardware info is a 40-character string.
        assertEquals(40, hw.length());
        // GetUserHWInfo envelopes that same string to the page's certificate, so USER's key opens
        // it.
        assertEquals(hw, open(bridge.GetUserHWInfo(0, pem(cert)), new JceKeyTransEnvelopedRecipient(key).setProvider(BC)));
        // The directory is never created; the check is only that the path set is returned
        // unchanged.
        String sdcard = new File(app.getCacheDir(), "sd").getPath();
        bridge.SetExternalPath(sdcard);
        assertEquals(sdcard, bridge.GetExternalPath());
        bridge.SetAttribute("sec_desc", "결제");
        assertEquals("결제", bridge.GetAttribute("sec_desc"));
        // The bridge reports the same version as CoreWrapper.
        assertEquals(com.nortevia.xecure.core.CoreWrapper.getVersion(), bridge.getVersion());
    }

    /** Types on an XK keypad window, switching to its symbols for a character not shown. */
    static void typeOnKeypad(Activity keypad, String text) throws Exception {
        // The keys are looked up by label under the window's content root.
        final android.view.View content = keypad.findViewById(android.R.id.content);
        // Waits until the keypad has drawn its keys; typing before that would find no "a" key.
        XKKeypadViewTest.idleUntil(() -> XKKeypadViewTest.keyLabelled(content, "a") != null);
        for (char c : text.toCharArray()) {
            android.view.View key = XKKeypadViewTest.keyLabelled(content, String.valueOf(c));
            // A character missing from the current layout triggers one switch to the symbol
            // layout; if it is still missing, key stays null and performClick throws.
            if (key == null) {
                XKKeypadViewTest.keyLabelled(content, "특수문자 전환").performClick();
                key = XKKeypadViewTest.keyLabelled(content, String.valueOf(c));
            }
            key.performClick();
        }
    }

    // Job 7: with the XK keypad chosen in the settings (normal view; full view with the sealed
    // password), SignDataCMS's password goes through the XK field's keypad window and the signature
    // is the same CMS SignedData as with the basic keypad.
    @Test
    public void signDataCMSWithTheXKKeypad() throws Exception {
        try {
            // Two rounds, normal view then full view; only the full-view round sets the encryption
            // flag.
            for (int view : new int[] {R.id.select_xkkeytype_normalview, R.id.select_xkkeytype_fullview}) {
                EnvironmentConfig.mXecureKeypadEncryptionUsage = view == R.id.select_xkkeytype_fullview;
                ((android.widget.RadioGroup) Robolectric.buildActivity(XecureSmartConfig.class).setup().get()
                        .findViewById(R.id.keypad_use_second_selector)).check(view);
                // Empties the queue of windows from the settings screen and the previous round, so
                // next() in select() finds this round's selection window.
                while (shadowOf(app).getNextStartedActivity() != null)
                    ; // the screens of the round before
                FutureTask<String> page = call(() -> bridge.SignDataCMS("gate", "Test CA Class 1", "XK 서명", 0, "", 3));
                SignCertSelectWindow select = select();
                // With the XK keypad chosen, the selection window starts the XK password window
                // for result.
                Intent started = shadowOf(select).getNextStartedActivityForResult().intent;
                final SignCertPasswordWindowWithXK window = Robolectric.buildActivity(SignCertPasswordWindowWithXK.class, started).setup().visible().get();
                // Drops the windows the password window started during setup, so the one read
                // after the click is the keypad.
                while (shadowOf(window).getNextStartedActivityForResult() != null)
                    ; // the windows started so far
                // Clicking the field opens the keypad window.
                window.findViewById(R.id.password_edittext).performClick();
                // The keypad starts asynchronously, so this peeks until it appears and then takes
                // it.
                XKKeypadViewTest.idleUntil(() -> shadowOf(window).peekNextStartedActivityForResult() != null);
                Intent keypadIntent = shadowOf(window).getNextStartedActivityForResult().intent;
                // Full view must open XKKeypadFullView and normal view XKKeypadView.
                Class<? extends Activity> keypad = view == R.id.select_xkkeytype_fullview ? XKKeypadFullView.class : XKKeypadView.class;
                assertEquals(keypad.getName(), keypadIntent.getComponent().getClassName());
                typeOnKeypad(Robolectric.buildActivity(keypad, keypadIntent).setup().get(), PASSWORD);
                // Confirms once, after the whole password is typed on the keypad.
                window.findViewById(R.id.top_right_button).performClick();
                // The result goes back through the selection window exactly as with the basic
                // keypad.
                shadowOf(select).receiveResult(started, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
                assertEquals("XK 서명", content(verifiedBy(cert, page.get(60, TimeUnit.SECONDS))));
            }
        } finally {
            // The static flags outlive the test, so restoring them keeps later tests on the basic
            // keypad.
            EnvironmentConfig.mBasicKeyUsage = true;
            EnvironmentConfig.mXecureKeypadFullViewUsage = EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
            EnvironmentConfig.mXecureKeypadEncryptionUsage = false;
        }
    }

    // SignDataWithVID_Serial with the XK keypad's sealed password (full view) and the owner's ID
    // number set by the page: the text is signed.
    @Test
    public void signDataWithVidSerialWithTheSealedXKPassword() throws Exception {
        try {
            // Only the full view is used here, with the encryption flag set before the settings
            // window is built.
            EnvironmentConfig.mXecureKeypadEncryptionUsage = true;
            ((android.widget.RadioGroup) Robolectric.buildActivity(XecureSmartConfig.class).setup().get()
                    .findViewById(R.id.keypad_use_second_selector)).check(R.id.select_xkkeytype_fullview);
            // The owner's ID number set with option 8: no ID window opens and the signing
            // succeeds, unlike the refused number in the VID test.
            assertEquals(0, bridge.SetIDNum(TestCerts.IDN));
            FutureTask<String> page = call(() -> bridge.SignDataWithVID_Serial("gate", "Test CA Class 1", "1001", 1, "본인 확인", pem(cert), 8, "", 3));
            SignCertSelectWindow select = select();
            // The XK password window is started for result by the selection window.
            Intent started = shadowOf(select).getNextStartedActivityForResult().intent;
            final SignCertPasswordWindowWithXK window = Robolectric.buildActivity(SignCertPasswordWindowWithXK.class, started).setup().visible().get();
            // Drops the windows started during setup so the next one taken is the keypad.
            while (shadowOf(window).getNextStartedActivityForResult() != null)
                ; // the windows started so far
            window.findViewById(R.id.password_edittext).performClick();
            XKKeypadViewTest.idleUntil(() -> shadowOf(window).peekNextStartedActivityForResult() != null);
            // The full-view keypad is expected directly, without checking its class name.
            typeOnKeypad(Robolectric.buildActivity(XKKeypadFullView.class, shadowOf(window).getNextStartedActivityForResult().intent).setup().get(), PASSWORD);
            window.findViewById(R.id.top_right_button).performClick();
            shadowOf(select).receiveResult(started, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
            assertEquals("본인 확인", content(verifiedBy(cert, page.get(60, TimeUnit.SECONDS))));
        } finally {
            // Restores the static keypad flags whether or not the test passed.
            EnvironmentConfig.mBasicKeyUsage = true;
            EnvironmentConfig.mXecureKeypadFullViewUsage = EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
            EnvironmentConfig.mXecureKeypadEncryptionUsage = false;
        }
    }
}
