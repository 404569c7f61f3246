/*
 * Runs the signing certificate selection that a caller blocks on, from start to result. A
 * certificate is imported into media 1401 first. BlockerActivityUtil starts the window on a
 * separate thread, the test clicks through the selection and password windows on the main thread,
 * and the blocked call returns the chosen certificate's identifiers and password. A wrong password
 * keeps the password window open and the caller waiting.
 */
package com.nortevia.xecure.ui.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XCoreUtil;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignCertSelectWindowTest {

    private static final String USER = "CN=Lee Younghee()0003,OU=personal,O=testca,C=KR";

    // Started as XecureSmart's signing starts it (app-data media, issuer CN search, basic keypad), the
    // window lists the stored certificate; choosing it opens the plain password window, where a wrong
    // password is refused with the core's message and a right one reaches the caller under its keys.
    @Test
    public void signingCallGetsTheChosenCertificateAndItsPassword() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Serial 0x3C4D given here is the value later expected back as the hex text "3C4D".
        String[] files = TestCerts.write(new File(app.getCacheDir(), "in"), USER, 0x3C4DL, "pass1234!");
        // importCert returns 0 on success, so the store holds the certificate before the window
        // lists it.
        assertEquals(0, CertMgr.getInstance().importCert(1401, null, null, null, files[0], files[1], null, null));

        final Intent call = new Intent(app, SignCertSelectWindow.class);
        call.putExtra("plugin_session_id_key", 0L);
        call.putExtra("xaddr_key", "gate");
        call.putExtra("media_id_key", 1401);
        call.putExtra("cert_type_key", 2);
        call.putExtra("media_type_key", 20);
        // The window filters the listed certificates by this comma-separated issuer list.
        call.putExtra("search_value_key", "yessignCA,Test CA Class 1");
        call.putExtra("search_serial_key", "");
        call.putExtra("call_mode_key", "call_mode_sign");
        call.putExtra("sign_plain_text_data", "pay 100");
        call.putExtra("sign_option", 0);
        // startBlockerActivity blocks its thread until the started activity returns, so it runs on
        // its own thread and the FutureTask later carries its result to this one.
        FutureTask<BlockerActivityResult> caller = new FutureTask<BlockerActivityResult>(new Callable<BlockerActivityResult>() {
            public BlockerActivityResult call() {
                return BlockerActivityUtil.startBlockerActivity(app, call);
            }
        });
        new Thread(caller).start();
        // Polls the application for up to 60 seconds until the blocked call has recorded its
        // start.
        Intent started;
        long end = System.currentTimeMillis() + 60000;
        while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            Thread.sleep(10);

        // Built and made visible, then the main looper is drained so the list is filled before its
        // count is checked.
        SignCertSelectWindow select = Robolectric.buildActivity(SignCertSelectWindow.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = select.getListView();
        // Exactly the one imported certificate passes the media and issuer filter.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        Intent pwIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(SignCertPasswordWindow.class.getName(), pwIntent.getComponent().getClassName());
        SignCertPasswordWindow pw = Robolectric.buildActivity(SignCertPasswordWindow.class, pwIntent).setup().get();
        EditText edit = (EditText) pw.findViewById(R.id.password_edittext);
        edit.setText("wrong123!");
        pw.findViewById(R.id.top_right_button).performClick();
        // After a wrong password the window stays open and the blocked caller has not returned.
        assertFalse(pw.isFinishing());
        assertFalse(caller.isDone());
        // The core keeps its last error code, and this value is what the wrong password leaves
        // there.
        assertEquals(10000013, XCoreUtil.getInstance().lastErrCode());
        assertEquals("인증서 암호가 올바르지 않습니다.", ((TextView) pw.findViewById(R.id.top_desc_text)).getText().toString());

        edit.setText("pass1234!");
        pw.findViewById(R.id.top_right_button).performClick();
        // Handing the password window's result to the selection window is what lets it finish and
        // release the blocked call.
        shadowOf(select).receiveResult(pwIntent, shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());

        // Waits up to 60 seconds for the blocked call to return.
        BlockerActivityResult result = caller.get(60, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getData();
        // The default of 1 differs from the expected 1401, so a missing key fails the check.
        assertEquals(1401, data.getIntExtra("media_id_key", 1));
        assertEquals(USER, data.getStringExtra("subject_rdn_key"));
        assertEquals(TestCerts.ISSUER, data.getStringExtra("issuer_rdn_key"));
        // The serial comes back as uppercase hex without a prefix: 0x3C4D becomes "3C4D".
        assertEquals("3C4D", data.getStringExtra("cert_serial_key"));
        assertArrayEquals("pass1234!".getBytes(), data.getByteArrayExtra("password_key"));
    }
}
