/*
 * Tests ConnectToYessignApp, which exchanges certificates with the public certificate app. The
 * first test drives a full export: a certificate is imported, the export is started from
 * TBrowser's menu, a list row is picked, the password is entered, and ConnectToYessignApp runs
 * while offline. Each result is then handed back by hand up the chain of screens. The other two
 * tests call onActivityResult directly with an export reply (request code 0) and an import reply
 * (request code 1). Both check the code put under "xecure_smart_result_key". The press, until and
 * resultShown helpers come from XecureSmartCertMgrCopyTest.
 */
package com.nortevia.xecure.yessign;

import static com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopyTest.press;
import static com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopyTest.resultShown;
import static com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopyTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectToYessignAppTest {

    // 인증서 공용앱으로 내보내기: the chosen certificate is read out for the public app (its subject in the toast), then
    // the export stops at the trusted-app list, which can't be fetched here (offline, no stored copy); TBrowser shows
    // the export failed.
    @Test
    public void exportStopsAtTheTrustedAppList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No active network, so fetching the trusted-app list fails as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // files[0] is the certificate and files[1] its key, both protected by the given password.
        String[] files = TestCerts.write(new File(app.getCacheDir(), "in"), "CN=Kim Younghee()0004,O=testca,C=KR", 4, "pass1234!");
        // importCert returns 0 when the certificate is stored.
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, files[0], files[1], null, null));
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        IntentForResult started = press(browser, "인증서 공용앱으로 내보내기");
        SelectExportCertificateList list = Robolectric.buildActivity(SelectExportCertificateList.class, started.intent).setup().get();
        // Row 0 is the one certificate imported above.
        shadowOf(list.getListView()).performItemClick(0);
        IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        SignCertPasswordWindow window = Robolectric.buildActivity(SignCertPasswordWindow.class, asked.intent).setup().get();
        ((TextView) window.findViewById(R.id.password_edittext)).setText("pass1234!");
        // Confirming the password makes the window start ConnectToYessignApp for a result.
        window.findViewById(R.id.top_right_button).performClick();
        IntentForResult connect = shadowOf(window).getNextStartedActivityForResult();
        ConnectToYessignApp export = Robolectric.buildActivity(ConnectToYessignApp.class, connect.intent).setup().get();
        // Polls until the export screen finishes on its own.
        until(export::isFinishing);

        // showedToast matches any toast shown, so this one can come before the offline message;
        // its subject is read from the certificate file.
        assertTrue(ShadowToast.showedToast("공용앱이 XecureSmart로부터 인증서 가져오기(요청)\n결과:00\n서명용인증서:"
                + YessignApplicationUtil.getCertSubjectDn(Files.readAllBytes(Paths.get(files[0])))));
        assertEquals(app.getString(R.string.message_fail_internet_connection), ShadowToast.getTextOfLatestToast());
        // Results are passed back one level at a time, export to window and then window to list,
        // in the order a back stack delivers them.
        shadowOf(window).receiveResult(connect.intent, shadowOf(export).getResultCode(), shadowOf(export).getResultIntent());
        shadowOf(list).receiveResult(asked.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        // resultShown passes the list's result to the browser and returns the message it showed.
        assertEquals(browser.getString(R.string.export_certificate_fail), resultShown(browser, started, list));
    }

    // The public app's export reply without a result extra: the export is reported as not taken (result key 13).
    @Test
    public void exportReplyWithoutResultReportsKey13() throws Exception {
        ConnectToYessignApp screen = Robolectric.buildActivity(ConnectToYessignApp.class, new Intent()).setup().get();
        // Request code 0 is treated as the export reply; this intent has no "result" extra.
        screen.onActivityResult(0, Activity.RESULT_OK, new Intent());
        until(screen::isFinishing);
        // The screen returns RESULT_OK even when reporting failure; the outcome is carried in the
        // result key, and its default of -1 would show that the key is absent.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(13, shadowOf(screen).getResultIntent().getIntExtra("xecure_smart_result_key", -1));
    }

    // The public app's import reply with only a KM certificate and its key (no signing pair): nothing can be stored
    // without the signing certificate, and the import is reported failed (result key 3).
    @Test
    public void importReplyWithOnlyKmCertificateReportsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] files = TestCerts.write(new File(app.getCacheDir(), "in"), "CN=Lee Minsu()0007,O=testca,C=KR", 7, "pass1234!");
        ConnectToYessignApp screen = Robolectric.buildActivity(ConnectToYessignApp.class, new Intent()).setup().get();
        // Request code 1 is the import reply, with success "00" but only "kmcert" and "kmkey"
        // extras.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "00")
                .putExtra("kmcert", Files.readAllBytes(Paths.get(files[0]))).putExtra("kmkey", Files.readAllBytes(Paths.get(files[1]))));
        until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // 3 reports the import as failed, since no signing certificate was given.
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("xecure_smart_result_key", -1));
    }
}
