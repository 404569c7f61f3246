package com.nortevia.xecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.nortevia.xecure.ui.crypto.SignMessageConfirm;
import com.nortevia.xecure.util.XDetailData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JS bridge's signing and verification jobs, from a worker thread as a page calls them, each window answered. */
@RunWith(RobolectricTestRunner.class)
public class XecureSmartSignTest {

    static final String USER = "CN=Hong Gildong()0001,OU=personal,O=testca,C=KR";
    static final String PASSWORD = "pass1234!";

    Application app;
    XecureSmart bridge;
    X509Certificate cert;

    /** The bridge as TBrowser registers it ("XecureWeb"), and a user certificate in app data. */
    @Before
    public void browserAndCertificate() throws Exception {
        Field instance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        bridge = (XecureSmart) shadowOf((WebView) browser.findViewById(R.id.browser)).getJavascriptInterface("XecureWeb");
        String[] files = TestCerts.write(new File(app.getCacheDir(), "in"), USER, 0x1001L, PASSWORD);
        assertEquals(0, CertMgr.getInstance().importCert(1401, null, null, null, files[0], files[1], null, null));
        cert = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(Files.readAllBytes(new File(files[0]).toPath())));
    }

    static FutureTask<String> call(Callable<String> page) {
        FutureTask<String> task = new FutureTask<String>(page);
        new Thread(task).start();
        return task;
    }

    Intent next() throws InterruptedException {
        Intent started;
        long end = System.currentTimeMillis() + 5000;
        while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            Thread.sleep(10);
        return started;
    }

    /** Confirms the message the confirm window shows. */
    String confirm() throws Exception {
        Intent started = next();
        assertEquals(SignMessageConfirm.class.getName(), started.getComponent().getClassName());
        SignMessageConfirm window = Robolectric.buildActivity(SignMessageConfirm.class, started).setup().get();
        String shown = ((android.widget.TextView) window.findViewById(R.id.SignMsgTextView)).getText().toString();
        window.findViewById(R.id.top_right_button).performClick();
        return shown;
    }

    /** The selection window opened for the call; its first row chosen, and its password window started. */
    SignCertSelectWindow select() throws Exception {
        Intent started = next();
        assertEquals(SignCertSelectWindow.class.getName(), started.getComponent().getClassName());
        SignCertSelectWindow select = Robolectric.buildActivity(SignCertSelectWindow.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(select.getListView()).performItemClick(0);
        return select;
    }

    /** Types each password in turn into the plain password window and hands its answer to the selection window. */
    void password(SignCertSelectWindow select, String... passwords) {
        Intent started = shadowOf(select).getNextStartedActivity();
        SignCertPasswordWindow window = Robolectric.buildActivity(SignCertPasswordWindow.class, started).setup().get();
        for (String password : passwords) {
            ((EditText) window.findViewById(R.id.password_edittext)).setText(password);
            window.findViewById(R.id.top_right_button).performClick();
        }
        shadowOf(select).receiveResult(started, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
    }

    /** SignDataCMS as a page calls it, answered with the right password after a wrong one. */
    String signThroughWindows(final String data, final int option) throws Exception {
        FutureTask<String> page = call(() -> bridge.SignDataCMS("gate.example:443:8080", "Test CA Class 1", data, option, "", 3));
        if ((option & 1) != 0)
            assertEquals(data, confirm());
        password(select(), "wrong123!", PASSWORD);
        return page.get(5, TimeUnit.SECONDS);
    }

    static CMSSignedData verifiedBy(X509Certificate cert, String signed) throws Exception {
        CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(signed));
        for (SignerInformation signer : cms.getSignerInfos())
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        return cms;
    }

    // Job 1: the page's text, confirmed, signed with the chosen certificate after its password: a CMS
    // SignedData with the text inside, the signing time, and a signature that holds.
    @Test
    public void signDataCMSSignsTheTextWithTheChosenCertificate() throws Exception {
        String signed = signThroughWindows("이체 100원", 1);
        CMSSignedData cms = verifiedBy(cert, signed);
        assertEquals("이체 100원", new String((byte[]) cms.getSignedContent().getContent(), "UTF-8"));
        SignerInformation signer = cms.getSignerInfos().iterator().next();
        assertNotNull(signer.getSignedAttributes().get(CMSAttributes.signingTime));
        assertEquals(0, bridge.LastErrCode());
    }

    // Cancel at the confirm or the selection window ends in 10000006, three wrong passwords in 10000013.
    @Test
    public void cancelAndWrongPasswordEndWithTheirCodes() throws Exception {
        FutureTask<String> page = call(() -> bridge.SignDataCMS("gate", "Test CA Class 1", "pay", 1, "", 3));
        Robolectric.buildActivity(SignMessageConfirm.class, next()).setup().get().finish();
        assertEquals("", page.get(5, TimeUnit.SECONDS));
        assertEquals(10000006, bridge.LastErrCode());

        page = call(() -> bridge.SignDataCMSWithSerial("gate", "Test CA Class 1", "1001", 1, "pay", 0, "", 3));
        Robolectric.buildActivity(SignCertSelectWindow.class, next()).setup().get().finish();
        assertEquals("", page.get(5, TimeUnit.SECONDS));
        assertEquals(10000006, bridge.LastErrCode());

        page = call(() -> bridge.SignDataCMS("gate", "Test CA Class 1", "pay", 0, "", 3));
        password(select(), "wrong1!", "wrong2!", "wrong3!");
        assertEquals("", page.get(5, TimeUnit.SECONDS));
        assertEquals(10000013, bridge.LastErrCode());
        assertEquals("인증서 암호가 올바르지 않습니다.", bridge.LastErrMsg());
    }

    // Job 3: a signature made by job 1 verifies back to its text, its signer's record is the
    // certificate's, and a signature with one byte changed is refused.
    @Test
    public void verifySignedDataGivesTheTextBackAndRefusesAChangedSignature() throws Exception {
        String signed = signThroughWindows("계약 동의", 0);
        assertEquals("계약 동의", bridge.VerifySignedData(signed, 0, ""));
        XDetailData signer = new XDetailData(bridge.GetCertInfo(signed, 0, 0), XDetailData.TYPE_CERT);
        assertEquals(USER, signer.getValue(XDetailData.CERT_KEY.SUBJECT_RDN));
        assertEquals("1001", signer.getValue(XDetailData.CERT_KEY.SERIAL));

        byte[] der = Base64.getDecoder().decode(signed);
        der[der.length - 5] ^= 1;
        assertEquals("", bridge.VerifySignedData(Base64.getEncoder().encodeToString(der), 0, ""));
        assertEquals(10000301, bridge.LastErrCode());
    }
}
