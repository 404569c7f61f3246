package com.nortevia.xecure.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgr;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrPublic;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrRoot;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The certificate app's start (kept out of the plain test run):
 * {@code mvn -B test-compile surefire:test@default-test -Dtest=com.nortevia.xecure.ui.SampleStart}.
 * Launches StartScreen from the manifest's launcher intent, waits out the splash or the resource-update
 * dialog, shows TBrowser, opens its slide menu and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleStart {

    /** Screens that reach a relay or the yessign list server in onCreate: their tests bring loopback servers. */
    private static final java.util.Set<String> CALLS_OUT = new java.util.HashSet<String>(java.util.Arrays.asList(
            "com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopySimple",
            "com.nortevia.xecure.yessign.ConnectToYessignApp",
            "com.nortevia.xecure.certshare.ImportCertWithCertShare"));

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);

        StartScreen start = Robolectric.buildActivity(StartScreen.class, launch).setup().get();
        print(start);
        Dialog update = ShadowDialog.getLatestDialog();
        if (update != null) {
            System.out.println("  dialog" + (update.isShowing() ? "" : " (already closed)") + ": "
                    + ((TextView) update.findViewById(android.R.id.message)).getText());
        }
        Intent next = StartScreenTest.awaitNextStarted(start, 10000);
        assertEquals(TBrowser.class.getName(), next.getComponent().getClassName());
        System.out.println("StartScreen finished: " + start.isFinishing());

        TBrowser browser = Robolectric.buildActivity(TBrowser.class, next).setup().get();
        browser.findViewById(R.id.xbrowser_toolbar_client_sm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView web = (WebView) browser.findViewById(R.id.browser);
        System.out.println("home page: " + shadowOf(web).getLastLoadedUrl());
        print(browser);
        XSlideMenuPanel panel = (XSlideMenuPanel) browser.findViewById(R.id.client_sm_panel_menu);
        XGridMenuView grid = (XGridMenuView) ((ViewGroup) panel.findViewById(R.id.menu_layout)).getChildAt(0);
        System.out.println("slide menu (" + grid.getAdapter().getCount() + " buttons):");
        for (View b : grid.getMenuItems()) {
            while (shadowOf(browser).getNextStartedActivityForResult() != null) {
                // drop what earlier screens started: only this button's start counts
            }
            b.performClick();
            IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
            System.out.println("  button " + b.getContentDescription() + " ["
                    + b.getResources().getResourceEntryName(shadowOf(b.getBackground()).getCreatedFromResId()) + "] -> "
                    + (started == null ? "page " + shadowOf(web).getLastLoadedUrl()
                            : started.intent.getComponent().getShortClassName() + " (request code " + started.requestCode + ")"));
            if (started != null && !CALLS_OUT.contains(started.intent.getComponent().getShortClassName())) {
                open(started.intent);
            } else if (started != null) {
                System.out.println("    (not opened here: it calls its server as it starts)");
            }
        }
    }

    /** Opens a screen the menu started and prints it, or why it does not open. */
    @SuppressWarnings("unchecked")
    private static void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(screen);
            if (screen instanceof XecureSmartCertMgr) {
                // Robolectric's TabHost keeps the tab specs but hosts no tab activity: open the three tabs directly
                for (Class<?> tab : new Class<?>[] {XecureSmartCertMgrUser.class, XecureSmartCertMgrPublic.class,
                        XecureSmartCertMgrRoot.class}) {
                    open(new Intent(screen, tab));
                }
            }
        } catch (Throwable e) {
            System.out.println("    does not open: " + e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof android.app.ListActivity) {
            System.out.println("  list rows: " + ((android.app.ListActivity) activity).getListView().getCount());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        CharSequence desc = view.getContentDescription();
        if (id != null || (text != null && text.length() > 0) || desc != null) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : "")
                    + (desc != null ? " (" + desc + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), id != null ? indent + "  " : indent);
            }
        }
    }
}
