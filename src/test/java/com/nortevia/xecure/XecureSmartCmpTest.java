package com.nortevia.xecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.sample.server.TestCaServer;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.CMPProgressDialog;
import com.nortevia.xecure.ui.crypto.RequestCertificate;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XecureSmartCmpTest {

    private static final String USER = "CN=Park Minsu()0004,OU=personal,O=cmptest,C=KR";
    private static final String PASSWORD = "abcd1234!xyz";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private TestCaServer mCa;
    private XecureSmart mWeb;

    /** The test CA, and the JS bridge as TBrowser registers it (made anew: it keeps the application that made it). */
    @Before
    public void setUp() throws Exception {
        mCa = new TestCaServer();
        mCa.start();
        Field aInstance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        aInstance.setAccessible(true);
        aInstance.set(null, null);
        TBrowser aBrowser = Robolectric.buildActivity(TBrowser.class).setup().get();
        mWeb = (XecureSmart) shadowOf((WebView) aBrowser.findViewById(R.id.browser)).getJavascriptInterface("XecureWeb");
    }

    @After
    public void tearDown() {
        mCa.stop();
    }

    private static <T> FutureTask<T> start(Callable<T> aCall) {
        FutureTask<T> aTask = new FutureTask<T>(aCall);
        new Thread(aTask).start();
        return aTask;
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent aStarted;
        long aEnd = System.currentTimeMillis() + 5000;
        while ((aStarted = shadowOf(mApp).getNextStartedActivity()) == null && System.currentTimeMillis() < aEnd)
            Thread.sleep(10);
        return aStarted;
    }

    /** Types the new password twice in the request window the call opened and confirms it. */
    private void enterNewPassword(String aPassword, String aConfirm) throws InterruptedException {
        Intent aStarted = awaitStarted();
        assertEquals(RequestCertificate.class.getName(), aStarted.getComponent().getClassName());
        Activity aWindow = Robolectric.buildActivity(RequestCertificate.class, aStarted).setup().get();
        ((EditText) aWindow.findViewById(R.id.password_edittext)).setText(aPassword);
        ((EditText) aWindow.findViewById(R.id.password_confirm_edittext)).setText(aConfirm);
        aWindow.findViewById(R.id.top_right_button).performClick();
    }

    /** Runs the progress window the call opens until its worker has reported. */
    private void runProgress() throws InterruptedException {
        Intent aStarted = awaitStarted();
        assertEquals(CMPProgressDialog.class.getName(), aStarted.getComponent().getClassName());
        Activity aProgress = Robolectric.buildActivity(CMPProgressDialog.class, aStarted).setup().get();
        for (int i = 0; i < 300 && !aProgress.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        assertTrue(aProgress.isFinishing());
    }

    /**
     * The stored certificate as the app exports it with its password: issued by the test CA for the
     * subject, with a key that signs what the certificate's key verifies.
     */
    private X509Certificate stored(int aMediaID, String aPassword) throws Exception {
        File aFile = new File(mApp.getCacheDir(), "out.p12");
        assertEquals(0, CertMgr.getInstance().exportCert(aMediaID, USER, aPassword, "export1!", aFile.getPath()));
        KeyStore aP12 = KeyStore.getInstance("PKCS12");
        try (FileInputStream aIn = new FileInputStream(aFile)) {
            aP12.load(aIn, "export1!".toCharArray());
        }
        String aAlias = aP12.aliases().nextElement();
        X509Certificate aCert = (X509Certificate) aP12.getCertificate(aAlias);
        assertEquals(mCa.root().getSubject(), X500Name.getInstance(aCert.getIssuerX500Principal().getEncoded()));
        aCert.verify(new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(mCa.root()).getPublicKey());
        Signature aSigner = Signature.getInstance("SHA256withRSA");
        aSigner.initSign((PrivateKey) aP12.getKey(aAlias, "export1!".toCharArray()));
        aSigner.update(USER.getBytes());
        byte[] aSignature = aSigner.sign();
        aSigner.initVerify(aCert);
        aSigner.update(USER.getBytes());
        assertTrue(aSigner.verify(aSignature));
        return aCert;
    }

    // Job 1: RequestCertificate asks for the new password, the progress window runs the CMP request with the
    // reference number and authorisation code, and the issued certificate lands in app data (the medium the
    // window returns), opened by the new password and listed in the certificate manager under app data.
    @Test
    public void requestedCertificateLandsInTheMediumAndIsListed() throws Exception {
        mCa.register("20261215001", "ABCD-EFGH-IJKL", USER);
        FutureTask<Integer> aCall = start(() -> mWeb.RequestCertificate(mCa.port(), "127.0.0.1", "20261215001", "ABCD-EFGH-IJKL", 1));
        enterNewPassword(PASSWORD, PASSWORD);
        runProgress();
        assertEquals(0, (int) aCall.get(5, TimeUnit.SECONDS));
        stored(1401, PASSWORD);

        XecureSmartCertMgrUser aManager = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) aManager.findViewById(R.id.select_media)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView aList = aManager.getListView();
        assertEquals(1, aList.getAdapter().getCount());
        assertEquals("Park Minsu()0004", ((TextView) aList.getAdapter().getView(0, null, aList).findViewById(R.id.main_msg)).getText().toString());
    }

    // A wrong authorisation code or an unknown reference number: the CA refuses and the call reports its code;
    // closing the password window cancels the request (10000010) before the CA is asked.
    @Test
    public void refusedAndCancelledRequests() throws Exception {
        mCa.register("20261215002", "ABCD-EFGH-IJKL", USER);
        for (final String[] aCodes : new String[][] {{"20261215002", "WRONG-CODE"}, {"20261299999", "ABCD-EFGH-IJKL"}}) {
            FutureTask<Integer> aCall = start(() -> mWeb.RequestCertificate(mCa.port(), "127.0.0.1", aCodes[0], aCodes[1], 1));
            enterNewPassword(PASSWORD, PASSWORD);
            runProgress();
            assertEquals(-1, (int) aCall.get(5, TimeUnit.SECONDS));
            assertEquals(10000502, mWeb.LastErrCode());
            assertEquals("참조번호 또는 인가코드가 올바르지 않습니다.", mWeb.LastErrMsg());
        }

        FutureTask<Integer> aCall = start(() -> mWeb.RequestCertificate(mCa.port(), "127.0.0.1", "20261215002", "ABCD-EFGH-IJKL", 1));
        Robolectric.buildActivity(RequestCertificate.class, awaitStarted()).setup().get().finish();
        assertEquals(-1, (int) aCall.get(5, TimeUnit.SECONDS));
        assertEquals(10000010, mWeb.LastErrCode());
        assertEquals("", CertMgr.getInstance().getCertTree(1401, 2, 0, 5, "", ""));
    }
}
