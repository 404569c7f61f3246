/*
 * Robolectric tests of the SSL session list and its detail screen. Sessions are registered
 * directly on ShadowCoreWrapper, keyed by host:port. The list is then built, and a row tap starts
 * the detail screen with that key. The detail's top button ends the session and returns RESULT_OK;
 * feeding that result back to the list makes it reload from the core, so the row count falls.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.core.ShadowCoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XecureSmartSessionListTest {

    /**
     * Inflates a fresh view for the given row and returns the text of the TextView with this id.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    // The session list shows the core's sessions (server DN, user or anonymous); a row opens the
    // session's detail, whose top button ends the session and the list drops it.
    @Test
    public void listsSessionsOpensTheDetailAndEndsASession() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String user = "CN=Lee Younghee()0003,O=testca,C=KR", server = "CN=gate.example,O=bank,C=KR";
        String[] client = TestCerts.write(new File(dir, "c"), user, 5, "pass1234!");
        // The client certificate is imported under media 1401, the same id later given to the
        // first session, so that session has a user certificate to name.
        assertEquals(0, CertMgr.getInstance().importCert(1401, null, null, null, client[0], client[1], null, null));
        // Only the server certificate's bytes (index 0 of the written files) are needed, and its
        // password plays no part.
        byte[] serverCert = Files.readAllBytes(Paths.get(TestCerts.write(new File(dir, "s"), server, 6, "srv12345!")[0]));
        // Sessions list in the order they are opened: the user session is row 0, and the one with
        // media 0 and a null user is row 1.
        ShadowCoreWrapper.openSession("gate.example:443", serverCert, 1401, user);
        ShadowCoreWrapper.openSession("other.example:443", serverCert, 0, null);

        XecureSmartSessionList screen = Robolectric.buildActivity(XecureSmartSessionList.class).setup().get();
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(server, text(list, 0, R.id.dn_value));
        assertEquals("Lee Younghee()0003", text(list, 0, R.id.user_value));
        // A session opened with no user shows the anonymous_user label.
        assertEquals(screen.getString(R.string.anonymous_user), text(list, 1, R.id.user_value));

        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The detail screen learns which session to show only through the xgate_key extra holding
        // host:port.
        assertEquals("gate.example:443", started.getStringExtra("xgate_key"));
        XecureSmartSessionDetail detail = Robolectric.buildActivity(XecureSmartSessionDetail.class, started).setup().get();
        ListView rows = detail.getListView();
        // Detail rows: 0 is the SSL kind, 2 the server DN and 3 the full user DN. Row 1 is not
        // checked.
        assertEquals(screen.getString(R.string.user_ssl), text(rows, 0, R.id.sub_msg));
        assertEquals(server, text(rows, 2, R.id.sub_msg));
        assertEquals(user, text(rows, 3, R.id.sub_msg));

        detail.findViewById(R.id.top_right_button).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Handing RESULT_OK back makes the list re-read the sessions, so the count drops from 2 to
        // 1.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(1, screen.getListView().getAdapter().getCount());
    }

    // Ending the only session leaves the list empty.
    @Test
    public void endingTheOnlySessionEmptiesTheList() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] serverCert = Files.readAllBytes(Paths.get(TestCerts.write(new File(dir, "s"), "CN=gate.example,O=bank,C=KR", 6, "srv12345!")[0]));
        ShadowCoreWrapper.openSession("gate.example:443", serverCert, 0, null);

        XecureSmartSessionList screen = Robolectric.buildActivity(XecureSmartSessionList.class).setup().get();
        assertEquals(1, screen.getListView().getAdapter().getCount());
        shadowOf(screen.getListView()).performItemClick(0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        XecureSmartSessionDetail detail = Robolectric.buildActivity(XecureSmartSessionDetail.class, started).setup().get();
        detail.findViewById(R.id.top_right_button).performClick();
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // With the only session ended, the adapter reports zero rows rather than a placeholder
        // row.
        assertEquals(0, screen.getListView().getAdapter().getCount());
    }
}
