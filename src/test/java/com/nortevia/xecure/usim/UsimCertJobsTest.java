package com.nortevia.xecure.usim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalleria.api.Raon_Http;
import com.dalleria.service.StandInTokenService;
import com.nortevia.sample.R;
import com.nortevia.sample.server.RaonCheckServer;
import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.core.StandInUsim;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.keypad.CopyCertToUsimWithXK;
import com.nortevia.xecure.keypad.RequestCertificateWithXKTest;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.SignCertSelectWindow;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.ui.transkey.CopyCertToUsimWithTranskey;
import com.nortevia.xecure.ui.transkey.UsimSignCertPasswordWindowWithTranskey;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecurekeypad.XKEditText;
import com.privinex.smartusim.SmartUsim;
import com.soltato.usim.smartcert3rd.StandInSmartCertService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The USIM jobs of the certificate app on a phone with a USIM, the vendors' token apps and vendor 1's check server. */
@RunWith(RobolectricTestRunner.class)
public class UsimCertJobsTest {

    static final String USER = "CN=Park Minsu()0004,OU=personal,O=testca,C=KR", PASSWORD = "pass1234!", PIN = "12345678",
            PHONE = "01012345678";

    Application app;
    StandInUsim usim;
    RaonCheckServer raon;

    /** SmartUsim's process-wide instance (and its member state) dropped, as in a fresh process. */
    static void freshSmartUsim() throws Exception {
        Field single = SmartUsim.class.getDeclaredField("mThis");
        single.setAccessible(true);
        single.set(null, null);
        UsimUtil.mSamrtUsimBindSwitch = true;
    }

    @Before
    public void phoneWithUsim() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshSmartUsim();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperatorName("SKTelecom");
        shadowOf(tm).setSimOperator("45005");
        shadowOf(tm).setLine1Number(PHONE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        raon = new RaonCheckServer();
        raon.member(PHONE, 1, "8982050000000000001");
        System.setProperty("raon.server.url", raon.url());
        usim = new StandInUsim(PIN);
        StandInTokenService.install(app, usim);
        offline(true);
    }

    /**
     * Vendor 2's servers are named at run time; HTTP(S) to any host but this machine goes to a closed loopback
     * port, so no request (nor name lookup) leaves (false: as before).
     */
    public static void offline(boolean on) throws java.io.IOException {
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        for (String scheme : new String[] {"http", "https"}) {
            if (!on) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
                continue;
            }
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    @After
    public void stopServer() throws Exception {
        freshSmartUsim();
        EnvironmentConfig.mBasicKeyUsage = true;
        EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
        EnvironmentConfig.mMTransKeyUsage = false;
        System.clearProperty("raon.server.url");
        offline(false);
        raon.stop();
    }

    /** A certificate of USER (with its key) put on the USIM. */
    X509Certificate onUsim(long serial) throws Exception {
        String[] files = TestCerts.write(new File(app.getCacheDir(), "usim" + serial), USER, serial, PASSWORD);
        byte[] der = Files.readAllBytes(new File(files[0]).toPath());
        assertTrue(usim.put(der, Files.readAllBytes(new File(files[1]).toPath()), PASSWORD.getBytes()) >= 0);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(der));
    }

    Intent next() throws InterruptedException {
        Intent started;
        long end = System.currentTimeMillis() + 60000;
        while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            Thread.sleep(10);
        return started;
    }

    public static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (text.equals(((Map<?, ?>) spinner.getAdapter().getItem(i)).get("text")))
                spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The certificate manager's user tab; with member, the vendor-1 member lookup made first (as the selection
     * window's USIM entry makes it; SmartUsim keeps the first context and the state for later screens).
     */
    static XecureSmartCertMgrUser tab(boolean member) {
        XecureSmartCertMgrUser tab = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (member)
            assertTrue(SmartUsim.getInstance(tab, tab.smartUsimListener, "www.certsample.example", "cpCode", 1).isMember());
        return tab;
    }

    /** The member's user tab with its USIM entry chosen. */
    static XecureSmartCertMgrUser usimTab() {
        XecureSmartCertMgrUser tab = tab(true);
        select((Spinner) tab.findViewById(R.id.select_media), "유심(드림)");
        return tab;
    }

    /** Taps a row of the tab's list and the button of its menu that has this description. */
    public static void menu(XecureSmartCertMgrUser tab, int row, String button) {
        shadowOf(tab.getListView()).performItemClick(row);
        LinearLayout grids = (LinearLayout) tab.findViewById(R.id.menu_layout);
        for (int i = 0; i < grids.getChildCount(); i++)
            for (ImageButton b : ((XGridMenuView) grids.getChildAt(i)).getMenuItems())
                if (button.equals(b.getContentDescription())) {
                    b.performClick();
                    return;
                }
        throw new AssertionError("no menu button " + button);
    }

    /** Types into the fields of a started screen, presses its OK button and hands its answer back to the tab. */
    <T extends android.app.Activity> T answer(XecureSmartCertMgrUser tab, Class<T> screen, int[] fields, String... texts) {
        Intent started = lastStarted = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T window = Robolectric.buildActivity(screen, started).setup().get();
        for (int i = 0; i < fields.length; i++)
            ((EditText) window.findViewById(fields[i])).setText(texts[i]);
        window.findViewById(R.id.top_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (window.isFinishing())
            shadowOf(tab).receiveResult(started, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        return window;
    }

    Intent lastStarted;

    static int resultKey(android.app.Activity window) {
        return shadowOf(window).getResultIntent().getIntExtra("xecure_smart_cert_mgr_result_key", -1);
    }

    static final int[] PIN_FIELD = {R.id.smart_password_edittext};

    // Job 1: after the member lookup, the user tab's USIM entry binds the token service and lists the certificates on
    // the USIM with their attributes. Each other entry selects its own medium (IC card 903, copy to IC card 904).
    @Test
    public void userTabListsTheUsimCertificatesAndEachEntrySelectsItsMedium() throws Exception {
        X509Certificate cert = onUsim(0x4002L);
        XecureSmartCertMgrUser tab = usimTab();
        ListView list = tab.getListView();
        assertEquals(1, list.getAdapter().getCount());
        String[] row = ((XDetailData) list.getAdapter().getItem(0)).getValueArray();
        assertEquals("0", row[XDetailData.CERT_KEY_USIM.STATE]);
        assertEquals(TestCerts.POLICY, row[XDetailData.CERT_KEY_USIM.POLICY_ID]);
        assertTrue(row[XDetailData.CERT_KEY_USIM.SUBJECT_RDN].contains("Park Minsu()0004"));
        assertTrue(row[XDetailData.CERT_KEY_USIM.ISSUER_RDN].contains("Test CA Class 1"));
        assertEquals(String.valueOf(0x4002L), row[XDetailData.CERT_KEY_USIM.SERIAL]);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(cert.getNotAfter()), row[XDetailData.CERT_KEY_USIM.TO]);

        Field media = XecureSmartCertMgrUser.class.getDeclaredField("mMediaID");
        media.setAccessible(true);
        select((Spinner) tab.findViewById(R.id.select_media), "ICCARD");
        assertEquals(903, media.get(null));
        select((Spinner) tab.findViewById(R.id.select_media), "ICCARD에 테스트 인증서 복사");
        assertEquals(904, media.get(null));
    }

    // Job 2: certificates of the SD card go to the USIM from their menu (certificate password and USIM PIN; basic and
    // XK forms; TransKey as far as it runs) and then appear in the tab's USIM list; a wrong certificate password is
    // refused by the store before the USIM, a certificate the USIM holds already by the USIM.
    @Test
    public void copyToUsimPutsTheSdCardCertificateOnTheUsim() throws Exception {
        String[] files = TestCerts.write(new File(app.getCacheDir(), "sd"), USER, 0x4003L, PASSWORD);
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, files[0], files[1], null, null));
        files = TestCerts.write(new File(app.getCacheDir(), "sd2"), "CN=Choi Jiwoo()0005,OU=personal,O=testca,C=KR", 0x400BL, PASSWORD);
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, files[0], files[1], null, null));
        XecureSmartCertMgrUser tab = tab(true);
        menu(tab, 0, "USIM 으로 인증서 복사");
        Intent started = shadowOf(tab).getNextStartedActivityForResult().intent;
        CopyCertToUsim copy = Robolectric.buildActivity(CopyCertToUsim.class, started).setup().get();
        ((EditText) copy.findViewById(R.id.smart_password_edittext)).setText(PIN);
        ((EditText) copy.findViewById(R.id.password_edittext)).setText("wrong123!");
        copy.findViewById(R.id.top_right_button).performClick();
        assertFalse(copy.isFinishing());
        assertTrue(usim.rooms().isEmpty());

        ((EditText) copy.findViewById(R.id.password_edittext)).setText(PASSWORD);
        copy.findViewById(R.id.top_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, resultKey(copy));
        assertEquals(1, usim.rooms().size());
        shadowOf(tab).receiveResult(started, shadowOf(copy).getResultCode(), shadowOf(copy).getResultIntent());

        // The XK form (normal view): both passwords typed on the XK keypad.
        EnvironmentConfig.mBasicKeyUsage = false;
        EnvironmentConfig.mXecureKeypadNormalViewUsage = true;
        menu(tab, 1, "USIM 으로 인증서 복사");
        CopyCertToUsimWithXK xk = Robolectric.buildActivity(CopyCertToUsimWithXK.class, shadowOf(tab).getNextStartedActivityForResult().intent).setup().get();
        RequestCertificateWithXKTest.type((XKEditText) xk.findViewById(R.id.smart_password_edittext), PIN);
        RequestCertificateWithXKTest.type((XKEditText) xk.findViewById(R.id.password_edittext), PASSWORD);
        xk.findViewById(R.id.top_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, resultKey(xk));

        // The TransKey form as far as it runs: its keypad cannot take input here, so the keypad's answers are handed
        // to the screen as TransKeyUtil hands them; the certificate already on the USIM is refused (result 7).
        EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
        EnvironmentConfig.mMTransKeyUsage = true;
        menu(tab, 0, "USIM 으로 인증서 복사");
        CopyCertToUsimWithTranskey tk = Robolectric.buildActivity(CopyCertToUsimWithTranskey.class, shadowOf(tab).getNextStartedActivityForResult().intent).setup().get();
        tk.setTransKeyResult(0, PIN.getBytes());
        tk.setTransKeyResult(1, PASSWORD.getBytes());
        tk.findViewById(R.id.top_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, resultKey(tk));
        assertEquals(2, usim.rooms().size());

        select((Spinner) tab.findViewById(R.id.select_media), "유심(드림)");
        assertEquals(2, tab.getListView().getAdapter().getCount());
        java.util.Set<String> serials = new java.util.HashSet<String>();
        for (int i = 0; i < 2; i++)
            serials.add(((XDetailData) tab.getListView().getAdapter().getItem(i)).getValue(XDetailData.CERT_KEY_USIM.SERIAL));
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(String.valueOf(0x4003L), String.valueOf(0x400BL))), serials);
    }

    // Jobs 3 and 5: the detail screen shows the USIM certificate's fields; the owner check with the PIN holds for the
    // right ID number and fails for another.
    @Test
    public void detailAndOwnerCheckOfAUsimCertificate() throws Exception {
        onUsim(0x4004L);
        XecureSmartCertMgrUser tab = usimTab();
        menu(tab, 0, "USIM 인증서 자세히 보기");
        UsimCertSeeDetailInfo detail = Robolectric.buildActivity(UsimCertSeeDetailInfo.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.main_msg)).getText().toString().endsWith("cn=Park Minsu()0004"));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < detail.getListView().getAdapter().getCount(); i++)
            shown.append(((Map<?, ?>) detail.getListView().getAdapter().getItem(i)).get("valueText")).append('|');
        assertTrue(shown.toString(), shown.toString().contains("|" + 0x4004L + "|") && shown.toString().contains(TestCerts.POLICY));

        menu(tab, 0, "USIM 인증서 소유자 검증");
        assertEquals(10, resultKey(answer(tab, UsimCertVerifyOwner.class, new int[] {R.id.smart_password_edittext, R.id.vid_edittext}, PIN, TestCerts.IDN)));
        menu(tab, 0, "USIM 인증서 소유자 검증");
        assertEquals(11, resultKey(answer(tab, UsimCertVerifyOwner.class, new int[] {R.id.smart_password_edittext, R.id.vid_edittext}, PIN, "8001011234568")));
    }

    // Job 4 and the PIN rules: a PIN that is not 8 characters ends the delete screen refused (5004); a wrong PIN keeps
    // it open with the count of wrong tries (1001); the right PIN deletes the certificate and the list follows. Ten
    // wrong tries lock the USIM (5002, result 4), and the locked USIM refuses the right PIN too.
    @Test
    public void deleteFromUsimWithThePin() throws Exception {
        onUsim(0x4005L);
        onUsim(0x4006L);
        XecureSmartCertMgrUser tab = usimTab();
        SmartUsim smartUsim = SmartUsim.getInstance(app, tab.smartUsimListener, "www.certsample.example", "cpCode", 2);
        menu(tab, 0, "USIM 인증서 삭제");
        assertEquals(9, resultKey(answer(tab, UsimCertDelete.class, PIN_FIELD, "1234")));
        assertEquals(5004, smartUsim.getLastError().getResultCode());
        menu(tab, 0, "USIM 인증서 삭제");
        UsimCertDelete delete = answer(tab, UsimCertDelete.class, PIN_FIELD, "87654321");
        assertFalse(delete.isFinishing());
        assertEquals(1001, smartUsim.getLastError().getResultCodeVendor());
        ((EditText) delete.findViewById(R.id.smart_password_edittext)).setText(PIN);
        delete.findViewById(R.id.top_right_button).performClick();
        assertEquals(8, resultKey(delete));
        assertEquals(1, usim.rooms().size());
        shadowOf(tab).receiveResult(lastStarted, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tab.getListView().getAdapter().getCount());

        menu(tab, 0, "USIM 인증서 삭제");
        delete = answer(tab, UsimCertDelete.class, PIN_FIELD, "87654321");
        for (int i = 2; i <= StandInUsim.LOCK && !delete.isFinishing(); i++)
            delete.findViewById(R.id.top_right_button).performClick();
        assertEquals(4, resultKey(delete));
        assertEquals(1010, smartUsim.getLastError().getResultCodeVendor());
        menu(tab, 0, "USIM 인증서 삭제");
        assertEquals(4, resultKey(answer(tab, UsimCertDelete.class, PIN_FIELD, PIN)));
        assertEquals(1, usim.rooms().size());
    }

    // Job 7: the USIM change-password entry sends the token app's intent (type 1002); it reaches the stand-in's PIN
    // screen, and the new PIN is in force after: the owner check takes it.
    @Test
    public void changePinThroughTheTokenAppsPinScreen() throws Exception {
        onUsim(0x4007L);
        XecureSmartCertMgrUser tab = usimTab();
        menu(tab, 0, "USIM 인증서 암호변경");
        Intent sent = next();
        assertEquals("1002", sent.getStringExtra("type"));
        assertEquals(StandInUsim.PinScreen.class.getName(), app.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
        StandInUsim.PinScreen screen = Robolectric.buildActivity(StandInUsim.PinScreen.class, sent).setup().get();
        ((EditText) screen.findViewById(1)).setText(PIN);
        ((EditText) screen.findViewById(2)).setText("24681357");
        screen.findViewById(3).performClick();
        assertTrue(screen.isFinishing());
        menu(tab, 0, "USIM 인증서 소유자 검증");
        assertEquals(10, resultKey(answer(tab, UsimCertVerifyOwner.class, new int[] {R.id.smart_password_edittext, R.id.vid_edittext}, "24681357", TestCerts.IDN)));
    }

    // Rules before the USIM is reached: without an earlier lookup the tab asks vendor 2's member server, which gives no
    // answer here (refused, 2004); vendor 1's check server does not know the number (not a member, 2001); a member
    // without the token app is sent to its store page and gets no list.
    @Test
    public void memberAndInstallRules() throws Exception {
        onUsim(0x4008L);
        XecureSmartCertMgrUser tab = tab(false);
        select((Spinner) tab.findViewById(R.id.select_media), "유심(드림)");
        assertEquals("서비스 불가능 사용자2004/14", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tab.getListView().getAdapter().getCount());

        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("01099998888");
        SmartUsim smartUsim = SmartUsim.getInstance(app, (c, r) -> { }, "www.certsample.example", "cpCode", 1);
        assertFalse(smartUsim.isMember());
        assertEquals(2001, smartUsim.getLastError().getResultCode());

        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
        shadowOf(app.getPackageManager()).deletePackage(StandInTokenService.PACKAGE);
        tab = usimTab();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=" + StandInTokenService.PACKAGE));
        assertEquals(0, tab.getListView().getAdapter().getCount());
    }

    // Vendor 1's JSON service (1003) asked without a "com" entry goes to its default host and answers as with one.
    @Test
    public void jsonServiceWithoutComAnswersTheUsimSerial() throws Exception {
        Map<String, Object> data = new java.util.HashMap<String, Object>();
        data.put("ctn", PHONE);
        data.put("call_app_pkg", "");
        Map<String, Object> answer = Raon_Http.Send_Data("1003", data);
        assertEquals("1", answer.get("svc_auth"));
        assertEquals("8982050000000000001", answer.get("usim_serial"));
    }

    // Vendor 2 from the bound service on: vendor 1's check server names vendor 2 for the subscriber; the tab's USIM
    // entry then asks for the smart-cert app's install, whose server (named at run time) gives no answer here. Bound as
    // the install callback binds, the smart-cert service lists the USIM certificate (job 1); the copy screen bound as
    // its install callback binds writes an SD-card certificate (job 2; a wrong certificate password: 5005); the USIM
    // password window signs (job 6); owner check (5), change PIN (7) and delete with the new PIN (4) run from the
    // tab's menu.
    @Test
    public void vendorTwoFromTheBoundServiceOn() throws Exception {
        raon.member(PHONE, 2, "8982050000000000001");
        StandInSmartCertService.install(app, usim, true);
        onUsim(0x4009L);
        String[] files = TestCerts.write(new File(app.getCacheDir(), "sd2"), "CN=Choi Jiwoo()0005,OU=personal,O=testca,C=KR", 0x400AL, PASSWORD);
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, files[0], files[1], null, null));
        byte[] der = Files.readAllBytes(new File(files[0]).toPath()), key = Files.readAllBytes(new File(files[1]).toPath());
        XecureSmartCertMgrUser tab = tab(true);
        menu(tab, 0, "USIM 으로 인증서 복사");
        CopyCertToUsim copy = Robolectric.buildActivity(CopyCertToUsim.class, shadowOf(tab).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) copy.findViewById(R.id.smart_password_edittext)).setText(PIN);
        ((EditText) copy.findViewById(R.id.password_edittext)).setText(PASSWORD);
        copy.findViewById(R.id.top_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SmartUsim.getInstance(copy, copy.smartUsimListener, "www.cpsite.example", "cpCode", 2).bindService("203.0.113.10", 25189);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, resultKey(copy));
        assertEquals(2, usim.rooms().size());

        select((Spinner) tab.findViewById(R.id.select_media), "유심(드림)");
        assertEquals(0, tab.getListView().getAdapter().getCount());
        SmartUsim smartUsim = SmartUsim.getInstance(tab, tab.smartUsimListener, "www.certsample.example", "cpCode", 2);
        smartUsim.bindService("203.0.113.10", 25189);
        UsimUtil.mSamrtUsimBindSwitch = false;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tab.getListView().getAdapter().getCount());
        XDetailData row = (XDetailData) tab.getListView().getAdapter().getItem(1);
        assertEquals(String.valueOf(0x400AL), row.getValue(XDetailData.CERT_KEY_USIM.SERIAL));
        X509Certificate copied = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(der));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(copied.getNotAfter()), row.getValue(XDetailData.CERT_KEY_USIM.TO));
        assertEquals(5005, smartUsim.writeCertUsim(PIN.getBytes(), der, key, "wrong123!".getBytes()).getResultCode());

        Intent signIntent = new Intent(app, UsimSignCertPasswordWindow.class).putExtra("SmartUsim", new SmartUsimParcelable(smartUsim))
                .putExtra("Position", 1).putExtra("sign_plain_text_data", "pay 200").putExtra("parsed_xdetail_data_key", row.getValueArray());
        UsimSignCertPasswordWindow pin = Robolectric.buildActivity(UsimSignCertPasswordWindow.class, signIntent).setup().get();
        ((EditText) pin.findViewById(R.id.smart_password_edittext)).setText(PIN);
        pin.findViewById(R.id.top_right_button).performClick();
        CMSSignedData signed = new CMSSignedData(Hex.decode(shadowOf(pin).getResultIntent().getStringExtra("sign_usim_cert_result")));
        assertTrue(signed.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(copied)));

        smartUsim.bindService("203.0.113.10", 25189);
        shadowOf(Looper.getMainLooper()).idle();
        menu(tab, 0, "USIM 인증서 소유자 검증");
        assertEquals(10, resultKey(answer(tab, UsimCertVerifyOwner.class, new int[] {R.id.smart_password_edittext, R.id.vid_edittext}, PIN, TestCerts.IDN)));
        menu(tab, 0, "USIM 인증서 암호변경");
        Intent sent = shadowOf(tab).getNextStartedActivityForResult().intent;
        StandInUsim.PinScreen screen = Robolectric.buildActivity(StandInUsim.PinScreen.class, sent).setup().get();
        ((EditText) screen.findViewById(1)).setText(PIN);
        ((EditText) screen.findViewById(2)).setText("24681357");
        screen.findViewById(3).performClick();
        menu(tab, 0, "USIM 인증서 삭제");
        assertEquals(8, resultKey(answer(tab, UsimCertDelete.class, PIN_FIELD, "24681357")));
        assertEquals(1, usim.rooms().size());
    }

    // Job 6 with the TransKey password window: after a signature the window is opened again and OK pressed without
    // typing; it asks for the PIN and the USIM is not tried with the wiped password of the earlier window.
    @Test
    public void transKeySignWindowOpenedAgainAsksForThePin() throws Exception {
        onUsim(0x400CL);
        XecureSmartCertMgrUser tab = usimTab();
        SmartUsim smartUsim = SmartUsim.getInstance(tab, tab.smartUsimListener, "www.certsample.example", "cpCode", 1);
        XDetailData row = (XDetailData) tab.getListView().getAdapter().getItem(0);
        Intent signIntent = new Intent(app, UsimSignCertPasswordWindowWithTranskey.class).putExtra("SmartUsim", new SmartUsimParcelable(smartUsim))
                .putExtra("Position", 0).putExtra("sign_plain_text_data", "pay 300").putExtra("parsed_xdetail_data_key", row.getValueArray());
        UsimSignCertPasswordWindowWithTranskey first = Robolectric.buildActivity(UsimSignCertPasswordWindowWithTranskey.class, signIntent).setup().get();
        first.setTransKeyResult(0, PIN.getBytes());
        first.doNext();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(first).getResultCode());

        smartUsim.bindService("203.0.113.10", 25189);
        shadowOf(Looper.getMainLooper()).idle();
        UsimSignCertPasswordWindowWithTranskey again = Robolectric.buildActivity(UsimSignCertPasswordWindowWithTranskey.class, signIntent).setup().get();
        again.findViewById(R.id.top_right_button).performClick();
        assertFalse(again.isFinishing());
        assertEquals(0, usim.wrongTries());
    }

    // A filter that no USIM certificate matches: signing answers "no certificate" (7006) instead of failing.
    @Test
    public void signWithAFilterThatMatchesNothingAnswersNoCertificate() throws Exception {
        onUsim(0x400DL);
        XecureSmartCertMgrUser tab = usimTab();
        SmartUsim smartUsim = SmartUsim.getInstance(tab, tab.smartUsimListener, "www.certsample.example", "cpCode", 1);
        smartUsim.setFilterCert(8, "999");
        assertEquals(0, smartUsim.getCertCount());
        assertNull(smartUsim.sign(0, PIN.getBytes(), 2, "pay 400".getBytes(), null));
        assertEquals(7006, smartUsim.getLastError().getResultCode());
    }

    // Job 6: a page's SignDataCMS, the USIM (vendor 1) chosen in the selection window, the PIN typed in the USIM
    // password window: the signature the page gets verifies against the USIM certificate and carries the text.
    @Test
    public void signDataCmsSignsWithTheUsimCertificate() throws Exception {
        X509Certificate cert = onUsim(0x4001L);
        Field instance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        final XecureSmart bridge = (XecureSmart) shadowOf((WebView) browser.findViewById(R.id.browser)).getJavascriptInterface("XecureWeb");
        FutureTask<String> page = new FutureTask<String>(() -> bridge.SignDataCMS("gate.example:443:8080", "Test CA Class 1", "pay 100", 0, "", 3));
        new Thread(page).start();

        SignCertSelectWindow window = Robolectric.buildActivity(SignCertSelectWindow.class, next()).setup().visible().get();
        select((Spinner) window.findViewById(R.id.select_media), "유심");
        assertEquals(1, window.getListView().getAdapter().getCount());
        shadowOf(window.getListView()).performItemClick(0);
        Intent started = shadowOf(window).getNextStartedActivity();
        assertEquals(UsimSignCertPasswordWindow.class.getName(), started.getComponent().getClassName());
        UsimSignCertPasswordWindow pin = Robolectric.buildActivity(UsimSignCertPasswordWindow.class, started).setup().get();
        ((EditText) pin.findViewById(R.id.smart_password_edittext)).setText(PIN);
        pin.findViewById(R.id.top_right_button).performClick();
        shadowOf(window).receiveResult(started, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        CMSSignedData signed = new CMSSignedData(Hex.decode(page.get(60, TimeUnit.SECONDS)));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        assertEquals("pay 100", new String((byte[]) signed.getSignedContent().getContent(), "UTF-8"));
    }
}
