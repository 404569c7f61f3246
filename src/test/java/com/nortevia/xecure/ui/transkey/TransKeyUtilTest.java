/*
 * Tests of how screens use the TransKey pin pad. One test shows a password field starting the pad
 * with mTK_* extras, and the cancelled answer leaving the screen with no input. Another has a
 * sealed password window handle repeated OK presses. Two more exercise the pad itself: a hint
 * text-size extra given before its views exist, and the capture-prevention flag on its dialog
 * window. Where a test turns on a static EnvironmentConfig flag, it resets it in finally.
 */
package com.nortevia.xecure.ui.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.privinex.smartusim.SmartUsim;
import com.privinex.smartusim.SmartUsimListener;
import com.privinex.smartusim.SmartUsimResultCode;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TransKeyUtilTest {

    // A TransKey field starts the TransKey pin pad with its mTK_* extras. The pad cannot show its
    // hidden-name layouts and comes back cancelled with an error; the screen keeps no input.
    @Test
    public void fieldStartsThePinPadAndACancelLeavesNoInput() {
        // The listener does nothing. The instance only has to exist so it can be wrapped in a
        // SmartUsimParcelable under the SmartUsim extra the delete screen reads.
        SmartUsim usim = SmartUsim.getInstance(RuntimeEnvironment.getApplication(), new SmartUsimListener() {
            public void onSmartUsimResult(int requestType, SmartUsimResultCode code) {
            }
        }, "site", "cp", 1);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UsimCertDeleteWithTranskey.class);
        start.putExtra("SmartUsim", new SmartUsimParcelable(usim));
        // A seven-entry detail array; only the DN at index 2 carries a value.
        start.putExtra(UsimCertDeleteWithTranskey.mParsedXDetailDataKey, new String[] {"0", "", "CN=user", "", "", "", ""});
        Activity screen = Robolectric.buildActivity(UsimCertDeleteWithTranskey.class, start).setup().get();

        // Tapping the field launches the pad for a result instead of taking typed text.
        screen.findViewById(R.id.smart_password_edittext).performClick();
        ShadowActivity.IntentForResult pad = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TransKeyActivity.class.getName(), pad.intent.getComponent().getClassName());
        // The screen identifies the pad's answer by request code 9000000, and the pad gets keypad
        // type 5 and a maximum length of 150.
        assertEquals(9000000, pad.requestCode);
        assertEquals(5, pad.intent.getIntExtra("mTK_keypadType", 0));
        assertEquals(150, pad.intent.getIntExtra("mTK_maxLength", 0));
        assertEquals(screen.getString(R.string.smart_password), pad.intent.getStringExtra("mTK_label"));

        Activity padActivity = Robolectric.buildActivity(TransKeyActivity.class, pad.intent).setup().get();
        ShadowActivity padShadow = shadowOf(padActivity);
        // The pad finishes during setup, cancelled, and its result intent carries
        // mTK_errorMessage.
        assertEquals(Activity.RESULT_CANCELED, padShadow.getResultCode());
        assertNotNull(padShadow.getResultIntent().getStringExtra("mTK_errorMessage"));

        // Once the cancel is handed back, OK with nothing entered keeps the screen open and shows
        // plugin_input_nothing.
        shadowOf(screen).receiveResult(pad.intent, padShadow.getResultCode(), padShadow.getResultIntent());
        screen.findViewById(R.id.top_right_button).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.plugin_input_nothing),
                ((TextView) screen.findViewById(R.id.top_desc_text)).getText().toString());
    }

    // Sealed input: after a wrong password a pin pad closed without typing sends nothing again, so
    // two such closes use up no try and the window stays open.
    @Test
    public void wrongSealedPasswordIsNotSentAgain() throws Exception {
        // Sealed TransKey input is turned on process-wide, so it is reset in finally.
        EnvironmentConfig.mMTransKeyEncryptionUsage = true;
        try {
            String user = "CN=user()0001,O=testca,C=KR";
            String[] files = TestCerts.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in"), user, 5L, "pass1234!");
            assertEquals(0, CertMgr.getInstance().importCert(1401, null, null, null, files[0], files[1], null, null));
            Intent start = new Intent(RuntimeEnvironment.getApplication(), SignCertPasswordWindowWithTransKey.class);
            start.putExtra(SignCertPasswordWindowWithTransKey.mCallModeKey, SignCertPasswordWindowWithTransKey.mCallModeSign);
            start.putExtra(SignCertPasswordWindowWithTransKey.mMediaIDKey, 1401);
            start.putExtra(SignCertPasswordWindowWithTransKey.mSelectedCertDataKey, new String[] {"0", "", user, "CA", "2030-01-01"});
            SignCertPasswordWindowWithTransKey screen = Robolectric.buildActivity(SignCertPasswordWindowWithTransKey.class, start).setup().get();

            // Field 0 is set with a sealed hex value, as the pad would return it. Only the first
            // doNext can send it.
            screen.setTransKeyResult(0, "00112233445566778899aabbccddeeff");
            screen.doNext();
            // These extra presses would resend the value if it were kept, and the window would
            // then close. isFinishing being false shows it stays open.
            screen.doNext();
            screen.doNext();
            assertFalse(screen.isFinishing());
        } finally {
            EnvironmentConfig.mMTransKeyEncryptionUsage = false;
        }
    }

    // A hint text size given with the other extras: the pad reads it before its views exist and
    // still comes back (cancelled, as it cannot show its hidden-name layouts) instead of crashing.
    @Test
    public void hintTextSizeIsTakenBeforeThePadIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransKeyActivity.class);
        intent.putExtra("mTK_keypadType", 5);
        // The hint size is read while the pad starts, before its layouts are inflated.
        intent.putExtra("mTK_setHintTextSize", 14);
        Activity padActivity = Robolectric.buildActivity(TransKeyActivity.class, intent).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(padActivity).getResultCode());
    }

    // Capture prevention marks the pad's own window, the one that shows the keys.
    @Test
    public void capturePreventionMarksThePadWindow() {
        // A bare Activity is enough to host the pad dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TransKeyDialog pad = new TransKeyDialog(host);
        Intent intent = new Intent();
        intent.putExtra("mTK_Prevent_Capture", true);
        // init reads mTK_Prevent_Capture and applies it to the dialog's own window.
        pad.init(intent);
        // The FLAG_SECURE bit must be set in the window's layout parameter flags.
        assertTrue((pad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
