package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.nortevia.sample.R;
import com.nortevia.sample.server.TestCaServer;
import com.nortevia.sample.server.TokenAuthServer;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.ui.crypto.CopyCertToICCard;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.util.XDetailData;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;

import kr.or.alvivik.smartcard.StandInSecurityToken;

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
    static void touch(ActivityController<?> screen, StandInSecurityToken token) {
        screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, token.tag()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (text.equals(((Map<?, ?>) spinner.getAdapter().getItem(i)).get("text")))
                spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(XecureSmartCertMgrUser tab, int row, String button) {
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

    // Job 1: the user tab's "copy to IC card" entry (904) pushes the app's test certificate to the touched token;
    // the tab then reads the token (903) and lists it with its fields.
    @Test
    public void userTabPushesTheTestCertificateAndListsTheToken() throws Exception {
        ActivityController<XecureSmartCertMgrUser> screen = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible();
        XecureSmartCertMgrUser tab = screen.get();
        select((Spinner) tab.findViewById(R.id.select_media), "ICCARD에 테스트 인증서 복사");
        touch(screen, token);
        assertNotNull(token.certificate(1));
        touch(screen, token);
        assertEquals(1, tab.getListView().getAdapter().getCount());
        XDetailData row = (XDetailData) tab.getListView().getAdapter().getItem(0);
        assertEquals("3F0DB2", row.getValue(6));
    }

    // Job 2: an SD-card certificate's menu "copy to IC card": its password and the token PIN, then the token touched;
    // the certificate and its key go to the token (mutual authentication with the auth server on the way), and the
    // tab's IC-card entry lists it.
    @Test
    public void copyToIcCardStoresTheCertificateAndKeyOnTheToken() throws Exception {
        X509Certificate cert = onSdCard("7001");
        ActivityController<XecureSmartCertMgrUser> screen = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible();
        XecureSmartCertMgrUser tab = screen.get();
        select((Spinner) tab.findViewById(R.id.select_media), "SDCard");
        menu(tab, 0, "IC카드로 인증서 복사");
        Intent started = shadowOf(tab).getNextStartedActivityForResult().intent;
        ActivityController<CopyCertToICCard> copy = Robolectric.buildActivity(CopyCertToICCard.class, started).setup();
        ((EditText) copy.get().findViewById(R.id.password_edittext)).setText(PASSWORD);
        ((EditText) copy.get().findViewById(R.id.iccard_pin_edittext)).setText(PIN);
        copy.get().findViewById(R.id.top_right_button).performClick();
        touch(copy, token);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(done).getMessage().toString(), shadowOf(done).getMessage().toString().startsWith("0000|1"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(copy.get()).getResultCode());
        assertTrue(Arrays.equals(cert.getEncoded(), token.certificate(1)));

        select((Spinner) tab.findViewById(R.id.select_media), "ICCARD");
        touch(screen, token);
        assertEquals(1, tab.getListView().getAdapter().getCount());
        assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), ((XDetailData) tab.getListView().getAdapter().getItem(0)).getValue(6));
    }
}
