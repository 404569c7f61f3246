/*
 * Checks TBrowser's navigation inside Robolectric. The slide-menu panel holds one button per
 * configured code, and each button starts its screen with the expected request code. The API test
 * entry leads to the signing screen. Back asks for confirmation before the browser closes. Each
 * certificate-share import result code shows its own message. Links are split between the WebView
 * for the home site and an outside viewer for other sites.
 */
package com.nortevia.xecure.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nortevia.sample.R;
import com.nortevia.xecure.certshare.ImportCertWithCertShare;
import com.nortevia.xecure.certshare.SelectExportCertListWithCertShare;
import com.nortevia.xecure.ui.apitest.XSSSignatureWithByteArray;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgr;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopySimple;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrInputVID;
import com.nortevia.xecure.ui.crypto.XecureSmartConfig;
import com.nortevia.xecure.ui.crypto.XecureSmartInfo;
import com.nortevia.xecure.ui.crypto.XecureSmartSessionList;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.ui.menu.XSSAPITestMenu;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.yessign.ConnectToYessignApp;
import com.nortevia.xecure.yessign.SelectExportCertificateList;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TBrowserTest {

    /** menu code -> {screen, request code}; -1 = plain startActivity. Code 12 loads a page instead. */
    private static final Map<Integer, Object[]> MENU = new HashMap<Integer, Object[]>();
    static {
        // Codes 0 to 3 use plain startActivity; Robolectric records such starts with request code
        // -1, which is what the table compares against.
        MENU.put(0, new Object[] {XecureSmartSessionList.class, -1});
        MENU.put(1, new Object[] {XecureSmartCertMgr.class, -1});
        MENU.put(2, new Object[] {XecureSmartConfig.class, -1});
        MENU.put(3, new Object[] {XecureSmartInfo.class, -1});
        // Request codes for screens started for a result; TBrowser uses them to pick its handling
        // when the result comes back.
        MENU.put(10, new Object[] {XecureSmartCertMgrInputVID.class, 72600});
        MENU.put(11, new Object[] {XecureSmartCertMgrCopySimple.class, 72700});
        // Codes 13 and 15 share 72800, and codes 14 and 16 share 73100, so the request code alone
        // does not identify which screen answered.
        MENU.put(13, new Object[] {SelectExportCertificateList.class, 72800});
        MENU.put(14, new Object[] {ConnectToYessignApp.class, 73100});
        MENU.put(15, new Object[] {SelectExportCertListWithCertShare.class, 72800});
        MENU.put(16, new Object[] {ImportCertWithCertShare.class, 73100});
    }

    /**
     * Advances the main looper's clock by one second, which runs delayed tasks as well as
     * immediate ones, such as the panel's show and hide work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The toggle opens a panel with one button per configured code; each button starts its screen. */
    @Test
    public void slideMenuButtonsStartTheirScreens() {
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.browser);
        // The browser loads its home page when it is created.
        assertEquals("http://home.example/demo/index.jsp", shadowOf(web).getLastLoadedUrl());

        XSlideMenuPanel panel = (XSlideMenuPanel) browser.findViewById(R.id.client_sm_panel_menu);
        // The panel starts hidden and becomes visible only after the toolbar toggle is pressed and
        // the looper has run.
        assertEquals(View.GONE, panel.getVisibility());
        browser.findViewById(R.id.xbrowser_toolbar_client_sm).performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The expected buttons come from the static configuration, so the test follows whatever
        // codes are configured there.
        int[] codes = EnvironmentConfig.mSlideMenuButtons;
        // The grid is the first child of the panel's menu layout, and it has one adapter item per
        // configured code.
        XGridMenuView grid = (XGridMenuView) ((LinearLayout) panel.findViewById(R.id.menu_layout)).getChildAt(0);
        assertEquals(codes.length, grid.getAdapter().getCount());
        for (int i = 0; i < codes.length; i++) {
            ImageButton button = grid.getMenuItems().get(i);
            button.performClick();
            // Pressing any button hides the panel again.
            assertTrue(panel.isHide());
            // Robolectric records both plain starts and starts for a result here, so a single read
            // covers both kinds.
            IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
            Object[] want = MENU.get(codes[i]);
            // Only code 12 has no screen: it starts nothing and loads the certificate-usage page
            // in the same WebView.
            if (want == null) {
                assertEquals(12, codes[i]);
                assertNull(started);
                assertEquals("http://home.example/demo/cert_usage_info.jsp", shadowOf(web).getLastLoadedUrl());
                continue;
            }
            assertEquals("code " + codes[i], ((Class<?>) want[0]).getName(), started.intent.getComponent().getClassName());
            assertEquals("code " + codes[i], want[1], started.requestCode);
            // The two export and transfer entries pass ChoiceAction as their code minus 13, so
            // code 13 sends 0 and code 14 sends 1.
            if (codes[i] == 13 || codes[i] == 14) {
                assertEquals(codes[i] - 13, started.intent.getIntExtra("ChoiceAction", -1));
            }
        }
    }

    /** api_test opens the API test list, whose signDataWithByteArray row opens the signing screen. */
    @Test
    public void apiTestOpensTestMenu() {
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        browser.findViewById(R.id.xbrowser_toolbar_api_test).performClick();
        // The toolbar's API test button uses a plain start.
        Intent menuIntent = shadowOf(browser).getNextStartedActivity();
        assertEquals(XSSAPITestMenu.class.getName(), menuIntent.getComponent().getClassName());

        XSSAPITestMenu menu = Robolectric.buildActivity(XSSAPITestMenu.class, menuIntent).setup().get();
        ListView list = menu.getListView();
        // Lets the list fill before the row is looked up and clicked.
        idle();
        String[] functions = menu.getResources().getStringArray(R.array.api_test_menu_functions);
        int row = java.util.Arrays.asList(functions).indexOf("signDataWithByteArray");
        shadowOf(list).performItemClick(row);
        Intent signIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(XSSSignatureWithByteArray.class.getName(), signIntent.getComponent().getClassName());

        // XTopView reads its un-namespaced attributes as raw text: the sign button shows its word
        XSSSignatureWithByteArray sign = Robolectric.buildActivity(XSSSignatureWithByteArray.class, signIntent).setup().get();
        Button signButton = (Button) sign.findViewById(R.id.top_right_button);
        assertEquals(View.VISIBLE, signButton.getVisibility());
        assertEquals(sign.getString(R.string.signature_with_byte_array_button), signButton.getText().toString());
    }

    /** Back asks first: "no" stays, "yes" closes the browser. */
    @Test
    public void backAsksBeforeLeaving() {
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        // onKeyDown returns true for Back, so the key is consumed and the confirmation dialog is
        // shown instead of the activity closing.
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(browser.getString(R.string.xbrowser_exit_confirm), shadowOf(ask).getTitle().toString());
        // The negative button only dismisses the dialog and leaves the browser running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(browser.isFinishing());

        // onBackPressed leads to the same confirmation dialog as the key event.
        browser.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button finishes the browser.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(browser.isFinishing());
    }

    /** The certificate-share import's result codes (32 imported, 33 failed, 34 no code) each show their message. */
    @Test
    public void certShareImportResultsShowTheirMessage() {
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        int[] codes = {32, 33, 34};
        int[] texts = {R.string.xecure_smart_cert_mgr_copy_ok, R.string.xecure_smart_cert_mgr_copy_fail,
                R.string.xecure_smart_cert_mgr_copy_create_cnum_fail};
        Intent started = new Intent(browser, ImportCertWithCertShare.class);
        // The activity is started again on each pass so that a request with code 73100 is pending
        // when receiveResult delivers the answer.
        for (int i = 0; i < codes.length; i++) {
            browser.startActivityForResult(started, 73100);
            // The code travels under TBrowser.mOperationResultKey, with RESULT_OK as the result
            // code.
            shadowOf(browser).receiveResult(started, android.app.Activity.RESULT_OK,
                    new Intent().putExtra(TBrowser.mOperationResultKey, codes[i]));
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(browser.getString(texts[i]), shadowOf(shown).getMessage().toString());
            // Dismissing the dialog ensures the next pass checks a newly shown dialog.
            shown.dismiss();
        }
    }

    /** A link on the home site loads in the bridged WebView; a link to another site opens in an outside viewer. */
    @Test
    public void linksOffTheHomeSiteOpenOutside() {
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.browser);
        // shouldOverrideUrlLoading returns true for both links: TBrowser handles every link
        // itself, either loading it into the WebView or handing it off.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://home.example/demo/sign.jsp"));
        assertEquals("http://home.example/demo/sign.jsp", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(browser).getNextStartedActivity());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/news.html"));
        // The off-site link leaves the WebView's last URL unchanged and instead produces an
        // ACTION_VIEW intent carrying the link.
        assertEquals("http://home.example/demo/sign.jsp", shadowOf(web).getLastLoadedUrl());
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://www.example.org/news.html", outside.getDataString());
    }
}
