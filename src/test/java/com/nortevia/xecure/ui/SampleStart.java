/*
 * Runs the app from its launcher Intent under Robolectric and prints what each screen shows; the
 * only outcome asserted is that StartScreen goes on to TBrowser. It starts three loopback relays
 * and writes a PC-side certificate and key for them to hand out. It then opens TBrowser's slide
 * menu and clicks every button. For each screen started for a result, open builds and prints it
 * and play acts as user and PC. When play returns a finished screen, its result goes back to
 * TBrowser and any alert TBrowser then shows is printed and dismissed.
 */
package com.nortevia.xecure.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.sample.server.CertShareRelayServer;
import com.nortevia.sample.server.HsaRelayServer;
import com.nortevia.sample.server.IcrpRelayServer;
import com.nortevia.xecure.certshare.ImportCertWithCertShare;
import com.nortevia.xecure.certshare.SelectExportCertListWithCertShare;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgr;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopySimple;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopyTest;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrInputVID;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrPublic;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrRoot;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.yessign.ConnectToYessignApp;
import com.nortevia.xecure.yessign.SelectExportCertificateList;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The certificate app's start (kept out of the plain test run):
 * {@code mvn -B test-compile surefire:test@default-test -Dtest=com.nortevia.xecure.ui.SampleStart}.
 * Launches StartScreen from the manifest's launcher intent, waits out the splash or the resource-update
 * dialog, shows TBrowser, opens its slide menu and prints what each screen shows. The PC imports and the certificate
 * sharing run against the loopback relays, the start playing the user and the PC; the public-app screens stop at
 * the trusted-app list (the device is offline for its server).
 */
@RunWith(RobolectricTestRunner.class)
public class SampleStart {

    /** The relays (with the PC on their far side) that the PC import and certificate-share screens reach. */
    private HsaRelayServer mHsa;
    /**
     * The relay for the simple copy screen, which gets the PC's certificate and key through
     * pcSends.
     */
    private IcrpRelayServer mIcrp;
    /**
     * The certificate-share relay, used both to send the PC's certificate and to take an exported
     * one.
     */
    private CertShareRelayServer mXcs;
    /**
     * The PC's certificate DER and encrypted key bytes, read once in start and sent through the
     * relays by play.
     */
    private byte[] mPcCert, mPcKey;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mHsa = new HsaRelayServer();
        mIcrp = new IcrpRelayServer();
        mXcs = new CertShareRelayServer();
        String[] pc = TestCerts.write(new java.io.File(app.getCacheDir(), "pc"), "CN=Hong Gildong()0003,OU=personal,O=testca,C=KR", 3, "pass1234!");
        mPcCert = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(pc[0]));
        mPcKey = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(pc[1]));
        // The PC waits under IDN, the same value the VID screen later types, so the relay number
        // that screen shows leads to this certificate.
        mHsa.pcWaits(TestCerts.IDN, mPcCert, mPcKey);
        // the public app's trusted-app list is on a server that can't be had: the device is offline for it
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);

        StartScreen start = Robolectric.buildActivity(StartScreen.class, launch).setup().get();
        print(start);
        // getLatestDialog is null if no dialog was ever shown; a closed one is still printed,
        // marked as such.
        Dialog update = ShadowDialog.getLatestDialog();
        if (update != null) {
            System.out.println("  dialog" + (update.isShowing() ? "" : " (already closed)") + ": "
                    + ((TextView) update.findViewById(android.R.id.message)).getText());
        }
        // Waits up to 60 seconds for StartScreen to start its next screen, which must be TBrowser.
        Intent next = StartScreenTest.awaitNextStarted(start, 60000);
        assertEquals(TBrowser.class.getName(), next.getComponent().getClassName());
        System.out.println("StartScreen finished: " + start.isFinishing());

        TBrowser browser = Robolectric.buildActivity(TBrowser.class, next).setup().get();
        browser.findViewById(R.id.xbrowser_toolbar_client_sm).performClick();
        // Runs one second of main-looper work posted by the click, so the panel and page load have
        // happened before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView web = (WebView) browser.findViewById(R.id.browser);
        System.out.println("home page: " + shadowOf(web).getLastLoadedUrl());
        print(browser);
        XSlideMenuPanel panel = (XSlideMenuPanel) browser.findViewById(R.id.client_sm_panel_menu);
        // The menu buttons are the grid held as the first child of the menu layout.
        XGridMenuView grid = (XGridMenuView) ((ViewGroup) panel.findViewById(R.id.menu_layout)).getChildAt(0);
        System.out.println("slide menu (" + grid.getAdapter().getCount() + " buttons):");
        for (View b : grid.getMenuItems()) {
            while (shadowOf(browser).getNextStartedActivityForResult() != null || shadowOf(browser).getNextStartedActivity() != null) {
                // drop what earlier screens started: only this button's start counts
            }
            b.performClick();
            IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
            // Prints the button's description and background resource name, then either the
            // started class and request code or, when nothing was started, the URL the WebView
            // last loaded.
            System.out.println("  button " + b.getContentDescription() + " ["
                    + b.getResources().getResourceEntryName(shadowOf(b.getBackground()).getCreatedFromResId()) + "] -> "
                    + (started == null ? "page " + shadowOf(web).getLastLoadedUrl()
                            : started.intent.getComponent().getShortClassName() + " (request code " + started.requestCode + ")"));
            // If open failed it returns null, every instanceof in play is false, and play returns
            // null, so no result is sent back.
            Activity last = started == null ? null : play(open(started.intent));
            if (last != null && last.isFinishing()) {
                // Gives TBrowser the finished screen's result code and Intent for the Intent that
                // started it, as a real return would.
                shadowOf(browser).receiveResult(started.intent, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent());
                Dialog shown = ShadowDialog.getLatestDialog();
                // Extras are printed only when there is a result Intent, and the message only when
                // the latest dialog is a showing AlertDialog.
                System.out.println("    result " + shadowOf(last).getResultCode() + " " + (shadowOf(last).getResultIntent() == null ? ""
                        : shadowOf(last).getResultIntent().getExtras()) + "; TBrowser shows: "
                        + (shown instanceof AlertDialog && shown.isShowing() ? shadowOf((AlertDialog) shown).getMessage() : "nothing"));
                if (shown != null)
                    shown.dismiss();
            }
        }
        mHsa.stop();
        mIcrp.stop();
        mXcs.stop();
    }

    /**
     * Plays the user and the PC on the screens that reach a relay, and waits for the public-app screen to stop at its
     * trusted-app list; the screen that ends the job (null for the other screens).
     */
    private Activity play(Activity screen) throws Exception {
        // VID screen: types IDN, presses OK, opens the copy screen it starts, reads the relay
        // number, lets the PC send under it, and presses OK there, returning the copy screen as
        // the one that ends the job.
        if (screen instanceof XecureSmartCertMgrInputVID) {
            ((TextView) screen.findViewById(R.id.vid_edittext)).setText(TestCerts.IDN);
            screen.findViewById(R.id.top_right_button).performClick();
            Activity copy = open(shadowOf(screen).getNextStartedActivity());
            // await returns once the number text is non-empty or the screen is finishing; removing
            // the label prefix leaves only the number for the relay.
            String number = await(copy, R.id.cnum).replace("인증번호 : ", "");
            System.out.println("    VID " + TestCerts.IDN + ": relay number " + number + ", the PC sends: " + mHsa.pcSends(number));
            return pressOk(copy);
        } else if (screen instanceof XecureSmartCertMgrCopySimple) {
            // The simple copy screen shows its own number, and the PC sends its certificate and
            // key under it through the ICRP relay.
            String number = await(screen, R.id.simple_cnum).replace("인증번호 : ", "");
            System.out.println("    the PC sends under " + number + ": " + mIcrp.pcSends(number, mPcCert, mPcKey));
            return pressOk(screen);
        } else if (screen instanceof ImportCertWithCertShare) {
            // Waits for the third part first, then reads all three parts and joins them into the
            // code the PC sends under; the screen then falls through to the wait for its finish.
            await(screen, R.id.GetAuthenticationcode_Import3);
            String code = await(screen, R.id.GetAuthenticationcode_Import1) + await(screen, R.id.GetAuthenticationcode_Import2)
                    + await(screen, R.id.GetAuthenticationcode_Import3);
            System.out.println("    the PC sends under " + code + ": " + mXcs.pcSends(code, mPcCert, mPcKey));
        } else if (screen instanceof SelectExportCertListWithCertShare || screen instanceof SelectExportCertificateList) {
            // the first certificate, its password, then the export screen the password window starts
            shadowOf(((android.app.ListActivity) screen).getListView()).performItemClick(0);
            IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).getNextStartedActivity();
            Activity window = open(asked.intent);
            ((TextView) window.findViewById(R.id.password_edittext)).setText("pass1234!");
            window.findViewById(R.id.top_right_button).performClick();
            Activity export = open(shadowOf(window).getNextStartedActivity());
            // The public-app screen stops on its own; returning null keeps the caller from feeding
            // a result back to TBrowser.
            if (export instanceof ConnectToYessignApp) {
                XecureSmartCertMgrCopyTest.until(export::isFinishing);
                System.out.println("    stops at the trusted-app list: " + ShadowToast.getTextOfLatestToast()
                        + " (result " + shadowOf(export).getResultCode() + ")");
                return null;
            }
            // If the third part stays empty because the screen finished first, the code is "" and
            // the print shows what pcTakes returns for it, "nothing" when null.
            String code = await(export, R.id.GetAuthenticationcode_Export3).length() == 0 ? "" : await(export, R.id.GetAuthenticationcode_Export1)
                    + await(export, R.id.GetAuthenticationcode_Export2) + await(export, R.id.GetAuthenticationcode_Export3);
            byte[][] taken = mXcs.pcTakes(code);
            System.out.println("    the PC takes under " + code + ": " + (taken == null ? "nothing" : "certificate "
                    + new org.bouncycastle.cert.X509CertificateHolder(taken[0]).getSubject() + ", key of " + taken[1].length + " bytes"));
            XecureSmartCertMgrCopyTest.until(export::isFinishing);
            // Hands the export screen's result back to the list screen under the password-window
            // Intent, then falls through to wait for the list screen to finish.
            shadowOf(screen).receiveResult(asked.intent, shadowOf(export).getResultCode(), shadowOf(export).getResultIntent());
        } else if (screen instanceof ConnectToYessignApp) {
            XecureSmartCertMgrCopyTest.until(screen::isFinishing);
            System.out.println("    stops at the trusted-app list: " + ShadowToast.getTextOfLatestToast());
        } else {
            // Any other screen ends here with null, so the caller sends no result.
            return null;
        }
        // Reached by the certificate-share import, the export lists and the public-app screen; the
        // finished screen is returned so its result reaches TBrowser.
        XecureSmartCertMgrCopyTest.until(screen::isFinishing);
        return screen;
    }

    /**
     * Polls until the view has text or the screen is finishing; the text returned may therefore be
     * empty.
     */
    private static String await(Activity screen, int id) throws InterruptedException {
        TextView view = (TextView) screen.findViewById(id);
        XecureSmartCertMgrCopyTest.until(() -> view.length() > 0 || screen.isFinishing());
        return view.getText().toString();
    }

    /**
     * Presses the top-right button and waits for the screen to finish, returning it so its result
     * can be passed back.
     */
    private static Activity pressOk(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.top_right_button).performClick();
        XecureSmartCertMgrCopyTest.until(screen::isFinishing);
        return screen;
    }

    /** Opens a screen the menu started and prints it, or why it does not open. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        // If building throws, screen stays null and null is returned; if a later step throws, the
        // built screen is still returned.
        Activity screen = null;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(screen);
            if (screen instanceof XecureSmartCertMgr) {
                // Robolectric's TabHost keeps the tab specs but hosts no tab activity: open the three tabs directly
                for (Class<?> tab : new Class<?>[] {XecureSmartCertMgrUser.class, XecureSmartCertMgrPublic.class,
                        XecureSmartCertMgrRoot.class}) {
                    // Each tab is opened and printed on its own; a tab that fails prints its own
                    // error in the nested call, and the tab screens are not kept.
                    open(new Intent(screen, tab));
                }
            }
        } catch (Throwable e) {
            System.out.println("    does not open: " + e);
        }
        return screen;
    }

    /**
     * Prints the class name, the visible view tree under the decor view, and for a ListActivity
     * its row count.
     */
    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof android.app.ListActivity) {
            System.out.println("  list rows: " + ((android.app.ListActivity) activity).getListView().getCount());
        }
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only IDs whose top byte is 0x7f, the app package's resource range, get a name; framework
        // IDs and generated IDs stay unnamed.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        CharSequence desc = view.getContentDescription();
        // A view is printed if it has a named ID, non-empty text or a content description;
        // otherwise only its children may appear.
        if (id != null || (text != null && text.length() > 0) || desc != null) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : "")
                    + (desc != null ? " (" + desc + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are indented one more step only under a named view, so unnamed layouts
                // add no depth.
                print(group.getChildAt(i), id != null ? indent + "  " : indent);
            }
        }
    }
}
