package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.nortevia.xecure.usim.UsimCertJobsTest.menu;
import static com.nortevia.xecure.usim.UsimCertJobsTest.select;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import com.nortevia.sample.R;
import com.nortevia.sample.server.TestCaServer;
import com.nortevia.sample.server.TokenAuthServer;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.XecureSmart;
import com.soldarix.mobiletoken.auth.MTKAuth;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.CopyCertToICCard;
import com.nortevia.xecure.ui.crypto.InputPinWindow;
import com.nortevia.xecure.ui.crypto.SignCertSelectWindow;
import com.nortevia.xecure.ui.crypto.TestICCardRequestCertificate;
import com.nortevia.xecure.ui.transkey.CopyCertToICCardWithTranskey;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.util.XDetailData;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import kr.or.alvivik.mobiletoken_lib.device_control.TokenControl;
import kr.or.alvivik.smartcard.StandInSecurityToken;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** The IC-card jobs of the certificate app with an NFC security token held to the phone and its issuer's auth server. */
@RunWith(RobolectricTestRunner.class)
public class ICCardJobsTest {

    static final String PIN = "11111111", PASSWORD = "pass1234!", USER = "CN=Kim Token()0001,OU=personal,O=testca,C=KR";

    StandInSecurityToken token;
    TokenAuthServer auth;
    TestCaServer ca;

    @Before
    public void phoneWithNfc() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        token = new StandInSecurityToken(PIN);
        auth = new TokenAuthServer();
        auth.register(token.csn(), token.issuerKey());
        System.setProperty("mtkauth.server.url", auth.url());
        ca = new TestCaServer();
        ca.start();
    }

    @After
    public void stopServer() {
        System.clearProperty("mtkauth.server.url");
        EnvironmentConfig.mBasicKeyUsage = true;
        EnvironmentConfig.mMTransKeyUsage = false;
        auth.stop();
        ca.stop();
    }

    /** A 2048-bit certificate of the test CA on the SD card, under PASSWORD. */
    X509Certificate onSdCard(String ref) throws Exception {
        ca.register(ref, "auth" + ref, USER);
        assertEquals(0, new CMPMgr().requestCertificateEx(ca.port(), "127.0.0.1", 101, ref, "auth" + ref, 0, PASSWORD.getBytes(), 0, "", ""));
        byte[] der = CoreWrapper.getExportRawSignCert(101, USER);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** The token touched to the screen: the tag intent its foreground dispatch delivers. */
    static void touch(ActivityController<?> screen, Tag tag) {
        screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 1: the user tab's "copy to IC card" entry (904) pushes the app's test certificate to the touched token;
    // the tab then reads the token (903) and lists it with its fields.
    @Test
    public void userTabPushesTheTestCertificateAndListsTheToken() throws Exception {
        ActivityController<XecureSmartCertMgrUser> screen = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible();
        XecureSmartCertMgrUser tab = screen.get();
        select((Spinner) tab.findViewById(R.id.select_media), "ICCARD에 테스트 인증서 복사");
        touch(screen, token.tag());
        assertNotNull(token.certificate(1));
        touch(screen, token.tag());
        assertEquals(1, tab.getListView().getAdapter().getCount());
        XDetailData row = (XDetailData) tab.getListView().getAdapter().getItem(0);
        assertEquals("3F0DB2", row.getValue(6));
    }

    /**
     * The SD-card list's first certificate, its menu "copy to IC card", its password and this PIN typed, then the tag
     * touched: the screen's closing message (null when it shows none), answered with OK.
     */
    String copyToIcCard(XecureSmartCertMgrUser tab, String pin, Tag tag) {
        select((Spinner) tab.findViewById(R.id.select_media), "SDCard");
        menu(tab, 0, "IC카드로 인증서 복사");
        Intent started = shadowOf(tab).getNextStartedActivityForResult().intent;
        ActivityController<CopyCertToICCard> copy = Robolectric.buildActivity(CopyCertToICCard.class, started).setup();
        ((EditText) copy.get().findViewById(R.id.password_edittext)).setText(PASSWORD);
        ((EditText) copy.get().findViewById(R.id.iccard_pin_edittext)).setText(pin);
        copy.get().findViewById(R.id.top_right_button).performClick();
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        touch(copy, tag);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        if (done == before)
            return null;
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tab).receiveResult(started, shadowOf(copy.get()).getResultCode(), shadowOf(copy.get()).getResultIntent());
        return shadowOf(done).getMessage().toString();
    }

    // Job 2: an SD-card certificate's menu "copy to IC card": its password and the token PIN, then the token touched;
    // the certificate and its key go to the token (mutual authentication with the auth server on the way), with the
    // basic and the TransKey form, and the tab's IC-card entry lists them.
    @Test
    public void copyToIcCardStoresTheCertificateAndKeyOnTheToken() throws Exception {
        X509Certificate cert = onSdCard("7001");
        XecureSmartCertMgrUser tab = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible().get();
        assertTrue(copyToIcCard(tab, PIN, token.tag()).startsWith("0000|1"));
        assertTrue(Arrays.equals(cert.getEncoded(), token.certificate(1)));

        // The TransKey form as far as it runs: its keypad cannot take input here, so the password is handed to the
        // screen as TransKeyUtil hands it; the same certificate goes to the token's next slot.
        EnvironmentConfig.mBasicKeyUsage = false;
        EnvironmentConfig.mMTransKeyUsage = true;
        menu(tab, 0, "IC카드로 인증서 복사");
        ActivityController<CopyCertToICCardWithTranskey> tk = Robolectric.buildActivity(CopyCertToICCardWithTranskey.class,
                shadowOf(tab).getNextStartedActivityForResult().intent).setup();
        tk.get().setTransKeyResult(0, PASSWORD.getBytes());
        ((EditText) tk.get().findViewById(R.id.iccard_pin_edittext)).setText(PIN);
        tk.get().findViewById(R.id.top_right_button).performClick();
        touch(tk, token.tag());
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("0000|2"));
        assertTrue(Arrays.equals(cert.getEncoded(), token.certificate(2)));

        XecureSmartCertMgrUser listed = icCardTab().get();
        assertEquals(2, listed.getListView().getAdapter().getCount());
        assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), ((XDetailData) listed.getListView().getAdapter().getItem(0)).getValue(6));
    }

    // The rules on the way to the token: a wrong PIN is refused with the tries left (0F03, shown with the count); five
    // wrong PINs block the token, which then refuses the right one too (0F05). A token the auth server does not know
    // is refused there (server error) before anything is written; a tag without the token applet does not connect.
    @Test
    public void pinTriesUnknownTokenAndOtherTagsAreRefused() throws Exception {
        onSdCard("7006");
        XecureSmartCertMgrUser tab = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible().get();
        StandInSecurityToken stranger = new StandInSecurityToken(PIN);
        assertTrue(copyToIcCard(tab, PIN, stranger.tag()).startsWith((int) MTKAuth.TOKENAUTH_SERVER_COMM_ERROR + "|"));
        assertNull(stranger.certificate(1));
        assertNull(copyToIcCard(tab, PIN, StandInSecurityToken.tag(new byte[] {4, 3, 2, 1})));
        assertEquals("NFC 보안토큰 연결 실패", ShadowToast.getTextOfLatestToast());

        String refused = copyToIcCard(tab, "22222222", token.tag());
        assertTrue(refused, refused.startsWith("0F03|") && refused.endsWith("|4"));
        for (int i = 3; i >= 0; i--)
            assertTrue(copyToIcCard(tab, "22222222", token.tag()).endsWith("|" + i));
        assertTrue(copyToIcCard(tab, PIN, token.tag()).startsWith("0F05|"));
        assertNull(token.certificate(1));
    }

    /** The SD card's certificate of USER copied to the token (as job 2 copies it); the certificate. */
    X509Certificate onToken(String ref) throws Exception {
        X509Certificate cert = onSdCard(ref);
        String[] row = new String[20];
        row[7] = USER;
        assertTrue(new ICCardMgr().copyCertToICCard(IsoDep.get(token.tag()), PIN.getBytes(), new XDetailData(row, 0), PASSWORD.getBytes(),
                101, (byte) 18, (byte) 64, (byte) 1, "203.0.113.10", 39002).startsWith("0000|"));
        return cert;
    }

    // Job 4: a page's SignDataCMS, the IC card chosen in the selection window and the token touched, its certificate
    // picked and the PIN typed: the card signs, and the signature the page gets carries the text and verifies against
    // the token's certificate.
    @Test
    public void signDataCmsSignsOnTheIcCard() throws Exception {
        X509Certificate cert = onToken("7002");
        Field instance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        final XecureSmart bridge = (XecureSmart) shadowOf((WebView) browser.findViewById(R.id.browser)).getJavascriptInterface("XecureWeb");
        FutureTask<String> page = new FutureTask<String>(() -> bridge.SignDataCMS("gate.example:443:8080", "", "pay 100", 0, "", 3));
        new Thread(page).start();

        ActivityController<SignCertSelectWindow> select = Robolectric.buildActivity(SignCertSelectWindow.class, next()).setup().visible();
        SignCertSelectWindow window = select.get();
        select((Spinner) window.findViewById(R.id.select_media), "ICCARD");
        touch(select, token.tag());
        assertEquals(1, window.getListView().getAdapter().getCount());
        shadowOf(window.getListView()).performItemClick(0);
        Intent started = shadowOf(window).getNextStartedActivityForResult().intent;
        InputPinWindow pin = Robolectric.buildActivity(InputPinWindow.class, started).setup().get();
        ((EditText) pin.findViewById(R.id.password_edittext)).setText(PIN);
        pin.findViewById(R.id.top_right_button).performClick();
        shadowOf(window).receiveResult(started, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(page.get(60, TimeUnit.SECONDS)));
        assertEquals("pay 100", new String((byte[]) signed.getSignedContent().getContent(), "UTF-8"));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
    }

    Intent next() throws InterruptedException {
        Intent started;
        long end = System.currentTimeMillis() + 60000;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            Thread.sleep(10);
        return started;
    }

    /** The user tab with its IC-card entry chosen and the token touched: the token's list. */
    ActivityController<XecureSmartCertMgrUser> icCardTab() {
        ActivityController<XecureSmartCertMgrUser> screen = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible();
        select((Spinner) screen.get().findViewById(R.id.select_media), "ICCARD");
        touch(screen, token.tag());
        return screen;
    }

    // Job 3: the middle one of the token's three certificates, its menu "delete from IC card" and the confirmation:
    // that certificate, its key and R value are cleared and the token lists the other two.
    @Test
    public void deleteFromIcCardThroughTheTokenMenu() throws Exception {
        X509Certificate first = onToken("7003");
        onToken("7013");
        X509Certificate last = onToken("7023");
        XecureSmartCertMgrUser tab = icCardTab().get();
        assertEquals(3, tab.getListView().getAdapter().getCount());
        menu(tab, 1, "IC카드 인증서 삭제");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter listed = icCardTab().get().getListView().getAdapter();
        assertEquals(2, listed.getCount());
        assertEquals(first.getSerialNumber().toString(16).toUpperCase(), ((XDetailData) listed.getItem(0)).getValue(6));
        assertEquals(last.getSerialNumber().toString(16).toUpperCase(), ((XDetailData) listed.getItem(1)).getValue(6));
    }

    // Job 5: a page's RequestICCertificate, the token touched to the request screen: the key pair is made on the
    // token, the test CA issues its certificate for the registered subject, it is pushed to the token with its R
    // value and the token lists it.
    @Test
    public void requestIcCertificateMakesTheKeyOnTheToken() throws Exception {
        ca.register("7005", "auth7005", USER);
        Field instance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        final XecureSmart bridge = (XecureSmart) shadowOf((WebView) browser.findViewById(R.id.browser)).getJavascriptInterface("XecureWeb");
        FutureTask<Integer> page = new FutureTask<Integer>(() -> bridge.RequestICCertificate(ca.port(), "127.0.0.1", "7005", "auth7005", 0));
        new Thread(page).start();

        ActivityController<TestICCardRequestCertificate> request = Robolectric.buildActivity(TestICCardRequestCertificate.class, next()).setup();
        touch(request, token.tag());
        for (long end = System.currentTimeMillis() + 30000; !request.get().isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) page.get(60, TimeUnit.SECONDS));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(token.certificate(1)));
        assertEquals(new X500Name(USER), new X500Name(cert.getSubjectX500Principal().getName()));
        cert.verify(new JcaX509CertificateConverter().getCertificate(ca.root()).getPublicKey());
        assertEquals(1, icCardTab().get().getListView().getAdapter().getCount());
    }

    // The test certificate's push (904) to a slot that already holds a certificate replaces it: the token still
    // counts one certificate.
    @Test
    public void pushToAFilledSlotKeepsTheCount() throws Exception {
        byte[] der = onSdCard("7008").getEncoded();
        TokenControl card = new TokenControl(IsoDep.get(token.tag()));
        assertTrue(card.Connect());
        Bundle request = new Bundle(), response = new Bundle();
        request.putString("REQUEST_ACTION", "VERIFY_PIN");
        request.putByteArray("PIN", PIN.getBytes());
        card.Transmit(request, response);
        request.putString("REQUEST_ACTION", "PUSH_CERTIFICATE");
        request.putInt("CERTIFICATE_INDEX", 1);
        request.putByte("CERTIFICATE_TYPE", (byte) 1);
        request.putInt("CERTIFICATE_LENGTH", der.length);
        request.putByteArray("CERTIFICATE", der);
        for (int i = 0; i < 2; i++) {
            card.Transmit(request, response);
            assertEquals("0000", response.getString("RESULT_CODE"));
        }
        request.putString("REQUEST_ACTION", "GET_CERTIFICATE_LIST");
        card.Transmit(request, response);
        assertEquals(1, response.getInt("CERT_COUNT"));
        card.Disconnect();
    }
}
