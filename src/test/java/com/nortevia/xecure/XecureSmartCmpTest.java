package com.nortevia.xecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nortevia.sample.R;
import com.nortevia.sample.server.TestCaServer;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.keypad.RequestCertificateWithXK;
import com.nortevia.xecure.keypad.RequestCertificateWithXKTest;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.CMPProgressDialog;
import com.nortevia.xecure.ui.crypto.RequestCertificate;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.ui.crypto.SignCertSelectWindow;
import com.nortevia.xecure.ui.crypto.XecureSmartCertDetailInfo;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.ui.crypto.XecureSmartChangePassword;
import com.nortevia.xecure.ui.crypto.XecureSmartConfig;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecurekeypad.XKEditText;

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
        EnvironmentConfig.mBasicKeyUsage = true;
        EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
        EnvironmentConfig.mXecureKeypadEncryptionUsage = false;
    }

    private static <T> FutureTask<T> start(Callable<T> aCall) {
        FutureTask<T> aTask = new FutureTask<T>(aCall);
        new Thread(aTask).start();
        return aTask;
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent aStarted;
        long aEnd = System.currentTimeMillis() + 60000;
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
        for (int i = 0; i < 3000 && !aProgress.isFinishing(); i++) {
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

    /** Job 1's path: the CA registers the user, RequestCertificate asks for the new password and runs the CMP request. */
    private X509Certificate request(String aRefNum) throws Exception {
        mCa.register(aRefNum, "ABCD-EFGH-IJKL", USER);
        FutureTask<Integer> aCall = start(() -> mWeb.RequestCertificate(mCa.port(), "127.0.0.1", aRefNum, "ABCD-EFGH-IJKL", 1));
        enterNewPassword(PASSWORD, PASSWORD);
        runProgress();
        assertEquals(0, (int) aCall.get(60, TimeUnit.SECONDS));
        return stored(1401, PASSWORD);
    }

    /** Starts a renew or revoke call's certificate selection and picks the (only) stored certificate. */
    private SignCertSelectWindow select() throws Exception {
        Intent aStarted = awaitStarted();
        assertEquals(SignCertSelectWindow.class.getName(), aStarted.getComponent().getClassName());
        SignCertSelectWindow aSelect = Robolectric.buildActivity(SignCertSelectWindow.class, aStarted).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, aSelect.getListView().getAdapter().getCount());
        shadowOf(aSelect.getListView()).performItemClick(0);
        return aSelect;
    }

    /** The password window the selection opened, filled in and confirmed; its answer goes back to the selection. */
    private void answer(SignCertSelectWindow aSelect, Class<? extends Activity> aWindowClass, String... aTexts) {
        Intent aStarted = shadowOf(aSelect).getNextStartedActivity();
        assertEquals(aWindowClass.getName(), aStarted.getComponent().getClassName());
        Activity aWindow = Robolectric.buildActivity(aWindowClass, aStarted).setup().get();
        int[] aFields = {R.id.password_edittext, R.id.new_password_edittext, R.id.new_password_confirm_edittext};
        for (int i = 0; i < aTexts.length; i++)
            ((EditText) aWindow.findViewById(aFields[i])).setText(aTexts[i]);
        aWindow.findViewById(R.id.top_right_button).performClick();
        shadowOf(aSelect).receiveResult(aStarted, shadowOf(aWindow).getResultCode(), shadowOf(aWindow).getResultIntent());
    }

    /** The certificate manager showing app data. */
    private XecureSmartCertMgrUser manager() {
        XecureSmartCertMgrUser aManager = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) aManager.findViewById(R.id.select_media)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        return aManager;
    }

    // Job 1: the issued certificate lands in app data (the medium the request window returns), opened by the new
    // password, and is listed in the certificate manager under app data.
    @Test
    public void requestedCertificateLandsInTheMediumAndIsListed() throws Exception {
        request("20261215001");
        ListView aList = manager().getListView();
        assertEquals(1, aList.getAdapter().getCount());
        assertEquals("Park Minsu()0004", ((TextView) aList.getAdapter().getView(0, null, aList).findViewById(R.id.main_msg)).getText().toString());
    }

    // Job 1 on the XK keypad with sealed input: RequestCertificateEx opens the XK request window, whose sealed
    // password and random value reach the core, which opens them and stores the certificate under that password.
    @Test
    public void requestWithTheXKKeypad() throws Exception {
        EnvironmentConfig.mBasicKeyUsage = false;
        EnvironmentConfig.mXecureKeypadNormalViewUsage = true;
        EnvironmentConfig.mXecureKeypadEncryptionUsage = true;
        mCa.register("20261215004", "ABCD-EFGH-IJKL", USER);
        FutureTask<Integer> aCall = start(() -> mWeb.RequestCertificateEx(mCa.port(), "127.0.0.1", "20261215004", "ABCD-EFGH-IJKL", 1, 0, "", ""));
        Intent aStarted = awaitStarted();
        assertEquals(RequestCertificateWithXK.class.getName(), aStarted.getComponent().getClassName());
        Activity aWindow = Robolectric.buildActivity(RequestCertificateWithXK.class, aStarted).setup().get();
        RequestCertificateWithXKTest.type((XKEditText) aWindow.findViewById(R.id.password_edittext), PASSWORD);
        RequestCertificateWithXKTest.type((XKEditText) aWindow.findViewById(R.id.password_confirm_edittext), PASSWORD);
        aWindow.findViewById(R.id.top_right_button).performClick();
        runProgress();
        assertEquals(0, (int) aCall.get(60, TimeUnit.SECONDS));
        stored(1401, PASSWORD);
    }

    // Job 2: ReissueCertificate with a new reference number and authorisation code replaces the certificate by one
    // for the same subject with a new key, under the password given for it.
    @Test
    public void reissueReplacesTheCertificate() throws Exception {
        X509Certificate aOld = request("20261215001");
        mCa.register("20261215003", "MNOP-QRST-UVWX", USER);
        FutureTask<Integer> aCall = start(() -> mWeb.ReissueCertificate(mCa.port(), "127.0.0.1", "20261215003", "MNOP-QRST-UVWX", 1));
        enterNewPassword("wxyz9876!abc", "wxyz9876!abc");
        runProgress();
        assertEquals(0, (int) aCall.get(60, TimeUnit.SECONDS));
        X509Certificate aNew = stored(1401, "wxyz9876!abc");
        assertNotEquals(aOld.getSerialNumber(), aNew.getSerialNumber());
        assertNotEquals(aOld.getPublicKey(), aNew.getPublicKey());
        assertEquals(1, CertMgr.getInstance().getCertTree(1401, 2, 0, 5, "", "").split("\t\n").length);
    }

    // Job 3: RenewCertificate selects the certificate, the renew window takes the old and new password, and the
    // CA's renewed certificate (new key) replaces the old one under the new password.
    @Test
    public void renewalReplacesTheCertificate() throws Exception {
        X509Certificate aOld = request("20261215001");
        FutureTask<Integer> aCall = start(() -> mWeb.RenewCertificate(mCa.port(), "127.0.0.1", 1, 3));
        answer(select(), XecureSmartChangePassword.class, PASSWORD, "wxyz9876!abc", "wxyz9876!abc");
        runProgress();
        assertEquals(0, (int) aCall.get(60, TimeUnit.SECONDS));
        X509Certificate aNew = stored(1401, "wxyz9876!abc");
        assertNotEquals(aOld.getSerialNumber(), aNew.getSerialNumber());
        assertNotEquals(aOld.getPublicKey(), aNew.getPublicKey());
        assertEquals(10000013, CertMgr.getInstance().verifyPassword(1401, 14, USER, PASSWORD));
    }

    // Job 4: RevokeCertificate selects the certificate and its password; the CA revokes it. With revocation checking
    // on in the settings, the detail screen shows it revoked (the core asks the CA); off, it shows it valid.
    @Test
    public void revokedCertificateShowsRevoked() throws Exception {
        X509Certificate aCert = request("20261215001");
        FutureTask<Integer> aCall = start(() -> mWeb.RevokeCertificate(mCa.port(), "127.0.0.1", 1, 1, 1, 3));
        answer(select(), SignCertPasswordWindow.class, PASSWORD);
        assertEquals(0, (int) aCall.get(60, TimeUnit.SECONDS));
        assertTrue(mCa.isRevoked(aCert.getSerialNumber()));

        ToggleButton aCheck = (ToggleButton) Robolectric.buildActivity(XecureSmartConfig.class).setup().get()
                .findViewById(R.id.verify_cert_destroy_config_btn);
        for (boolean aOn : new boolean[] {false, true}) {
            if (aCheck.isChecked() != aOn)
                aCheck.performClick();
            XecureSmartCertMgrUser aManager = manager();
            shadowOf(aManager.getListView()).performItemClick(0);
            XSlideMenuPanel aPanel = (XSlideMenuPanel) aManager.findViewById(R.id.xslide_panel_menu);
            ((XGridMenuView) ((LinearLayout) aPanel.findViewById(R.id.menu_layout)).getChildAt(0)).getMenuItems().get(0).performClick();
            Activity aDetail = Robolectric.buildActivity(XecureSmartCertDetailInfo.class, shadowOf(aManager).getNextStartedActivity()).setup().get();
            ImageView aIcon = (ImageView) aDetail.findViewById(R.id.icon);
            for (int i = 0; i < 6000 && shadowOf(aIcon.getDrawable()).getCreatedFromResId() == R.drawable.indeterminate_spinner; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            assertEquals(aOn ? R.drawable.cert_verify_revoke : R.drawable.cert_verify_ok, shadowOf(aIcon.getDrawable()).getCreatedFromResId());
        }

        // the CA refuses to renew a revoked certificate
        FutureTask<Integer> aRenew = start(() -> mWeb.RenewCertificate(mCa.port(), "127.0.0.1", 1, 3));
        answer(select(), XecureSmartChangePassword.class, PASSWORD, "wxyz9876!abc", "wxyz9876!abc");
        runProgress();
        assertEquals(-1, (int) aRenew.get(60, TimeUnit.SECONDS));
        assertEquals(10000503, mWeb.LastErrCode());
    }

    // A wrong authorisation code or an unknown reference number: the CA refuses and the call reports its code;
    // closing the password window cancels the request (10000010) before the CA is asked, closing the renewal's
    // certificate selection the renewal (10000007).
    @Test
    public void refusedAndCancelledRequests() throws Exception {
        mCa.register("20261215002", "ABCD-EFGH-IJKL", USER);
        for (final String[] aCodes : new String[][] {{"20261215002", "WRONG-CODE"}, {"20261299999", "ABCD-EFGH-IJKL"}}) {
            FutureTask<Integer> aCall = start(() -> mWeb.RequestCertificate(mCa.port(), "127.0.0.1", aCodes[0], aCodes[1], 1));
            enterNewPassword(PASSWORD, PASSWORD);
            runProgress();
            assertEquals(-1, (int) aCall.get(60, TimeUnit.SECONDS));
            assertEquals(10000502, mWeb.LastErrCode());
            assertEquals("참조번호 또는 인가코드가 올바르지 않습니다.", mWeb.LastErrMsg());
        }

        FutureTask<Integer> aCall = start(() -> mWeb.RequestCertificate(mCa.port(), "127.0.0.1", "20261215002", "ABCD-EFGH-IJKL", 1));
        Robolectric.buildActivity(RequestCertificate.class, awaitStarted()).setup().get().finish();
        assertEquals(-1, (int) aCall.get(60, TimeUnit.SECONDS));
        assertEquals(10000010, mWeb.LastErrCode());
        assertEquals("", CertMgr.getInstance().getCertTree(1401, 2, 0, 5, "", ""));

        FutureTask<Integer> aRenew = start(() -> mWeb.RenewCertificate(mCa.port(), "127.0.0.1", 1, 3));
        Robolectric.buildActivity(SignCertSelectWindow.class, awaitStarted()).setup().get().finish();
        assertEquals(-1, (int) aRenew.get(60, TimeUnit.SECONDS));
        assertEquals(10000007, mWeb.LastErrCode());
    }
}
