/*
 * Robolectric tests of the user certificate manager screen, driven through real activities and
 * shadows. Each test either imports a generated test certificate into medium 101 with CertMgr or
 * changes the static EnvironmentConfig flags, then builds the manager and idles the main looper so
 * its list loads. From there they tap list rows and slide-menu buttons. Screens the manager starts
 * are built from the captured intents, and their results are fed back with receiveResult. The
 * owner-check helper reuses the menu tapper from UsimCertJobsTest.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.nortevia.xecure.usim.UsimCertJobsTest.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.util.EnvironmentConfig;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XecureSmartCertMgrUserTest {

    /**
     * Full subject DN of the imported certificate. The list row shows only its CN value, while the
     * detail intent carries the whole DN.
     */
    private static final String USER = "CN=Kim Cheolsu()0002,OU=personal,O=testca,C=KR";

    // With a certificate in the SD-card store, the manager lists it; tapping the row opens the
    // certificate menu, whose detail button opens the detail screen, which finds it valid.
    @Test
    public void listsAStoredCertificateAndItsRowOpensTheMenu() throws Exception {
        // TestCerts.write returns file paths: index 0 is passed to importCert as the certificate
        // and index 1 as the key, which here is protected by the given password, with serial 2.
        String[] files = TestCerts.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), USER, 2, "pass1234!");
        // importCert answers 0 on success. The manager must find this certificate when it is built
        // below, so the import has to come first.
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, files[0], files[1], null, null));

        // visible() attaches the views and idle() runs posted work, so the adapter is filled
        // before its count is read.
        XecureSmartCertMgrUser screen = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convert view inflates a fresh row, whose main_msg holds the CN part
        // of USER.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Kim Cheolsu()0002", ((TextView) row.findViewById(R.id.main_msg)).getText().toString());

        shadowOf(list).performItemClick(0);
        XSlideMenuPanel panel = (XSlideMenuPanel) screen.findViewById(R.id.xslide_panel_menu);
        assertFalse(panel.isHide());
        // The detail button is the first item of the first grid in menu_layout, as its content
        // description confirms.
        ImageButton detail = ((XGridMenuView) ((LinearLayout) panel.findViewById(R.id.menu_layout)).getChildAt(0)).getMenuItems().get(0);
        assertEquals("자세히 보기", detail.getContentDescription());
        detail.performClick();

        // The detail screen is started with a plain startActivity, so it shows up in
        // getNextStartedActivity rather than the for-result queue.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(XecureSmartCertDetailInfo.class.getName(), started.getComponent().getClassName());
        // Entry 7 of the parsed detail array is the subject DN.
        assertEquals(USER, started.getStringArrayExtra("parsed_xdetail_data_key")[7]);
        XecureSmartCertDetailInfo info = Robolectric.buildActivity(XecureSmartCertDetailInfo.class, started).setup().get();
        TextView verdict = (TextView) info.findViewById(R.id.sub_msg1);
        // The verdict arrives asynchronously. Each pass advances the looper clock by 100 ms and
        // sleeps 10 ms of real time so the worker can run. The loop stops as soon as the text is
        // non-empty, or after 6000 passes (about a minute of real sleep).
        for (int i = 0; i < 6000 && verdict.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(info.getString(R.string.cert_detail_info_verify_normal_decorated), verdict.getText().toString());
    }

    // A certificate with its VID in the common IdentifyData layout (UserInfo of the VID OID, as the app's built-in
    // one): the menu's owner check with the password verifies the owner's ID number and fails another.
    @Test
    public void ownerCheckOfACertificateInTheCommonIdentifyDataLayout() throws Exception {
        // This overload also takes the issuer and a trailing true flag. The serial is 3 and the
        // password matches the one ownerCheck types.
        String[] files = TestCerts.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), TestCerts.ISSUER, USER, 3, "pass1234!", true);
        assertEquals(0, CertMgr.getInstance().importCert(101, null, null, null, files[0], files[1], null, null));
        XecureSmartCertMgrUser screen = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // TestCerts.IDN is the owner's number. A number differing only in its last digit must
        // yield requested_task_fail.
        assertEquals(screen.getString(R.string.xecure_smart_cert_mgr_verify_vid_success), ownerCheck(screen, TestCerts.IDN));
        assertEquals(screen.getString(R.string.requested_task_fail), ownerCheck(screen, "8001011234568"));
    }

    /** Row 0's menu "소유자 검증", the password and this ID number typed and OK: the message the manager shows. */
    private static String ownerCheck(XecureSmartCertMgrUser screen, String idn) {
        // menu taps the row, then the button with this content description, and throws
        // AssertionError if no such button exists.
        menu(screen, 0, "소유자 검증");
        // Each call pops one for-result intent, so the second check in a test gets its own fresh
        // verify screen.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        XecureSmartVerifyVid verify = Robolectric.buildActivity(XecureSmartVerifyVid.class, started).setup().get();
        ((EditText) verify.findViewById(R.id.password_edittext)).setText("pass1234!");
        ((EditText) verify.findViewById(R.id.vid_edittext)).setText(idn);
        verify.findViewById(R.id.top_right_button).performClick();
        // The manager reacts to the verify screen's result code and intent. Without this hand-back
        // no dialog would be shown.
        shadowOf(screen).receiveResult(started, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        // The outcome is read from the most recent AlertDialog, so each check must produce a new
        // dialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    // App data plus IC card, without USIM: the medium picker is shown with app data, the IC card and
    // the copy to the IC card.
    @Test
    public void appDataWithICCardOffersTheICCardMedia() throws Exception {
        try {
            // These flags are static and process-wide. The finally block puts back the values the
            // other tests rely on: SD-card app data on, app-data-only off, USIM on.
            EnvironmentConfig.mSDCardAppDataUse = false;
            EnvironmentConfig.mAppDataOnlyUse = true;
            EnvironmentConfig.mUsimUse = false;
            XecureSmartCertMgrUser screen = Robolectric.buildActivity(XecureSmartCertMgrUser.class).setup().visible().get();
            Spinner media = (Spinner) screen.findViewById(R.id.select_media);
            assertEquals(View.VISIBLE, media.getVisibility());
            // With the USIM off, exactly three media entries remain.
            assertEquals(3, media.getAdapter().getCount());
        } finally {
            EnvironmentConfig.mSDCardAppDataUse = true;
            EnvironmentConfig.mAppDataOnlyUse = false;
            EnvironmentConfig.mUsimUse = true;
        }
    }
}
