/*
 * Drives the RequestCertificateWithXK password screen under Robolectric through
 * BlockerActivityUtil and the keypad classes. The static type helper enters text into an
 * XKEditText by looking up each character's key code in a freshly built QWERTY index; other tests
 * reuse it. The test starts the blocking request on a background thread and builds the activity it
 * starts. It then types a password that is too short, then a confirmation that doesn't match, then
 * a matching one, checking each message. Last it opens the sealed password in the result Intent
 * with the shadow JNI.
 */
package com.nortevia.xecure.keypad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecurekeypad.ShadowXKCoreWrapperToJni;
import com.nortevia.xecurekeypad.XKCoreWrapper;
import com.nortevia.xecurekeypad.XKEditText;
import com.nortevia.xecurekeypad.XKKeyButton;
import com.nortevia.xecurekeypad.XKKeypadInterface;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestCertificateWithXKTest {

    /** Types text on a field's QWERTY keypad session the way the keypad does: key label -> code. */
    public static void type(XKEditText field, String text) {
        // Each call makes a new core named after the field's identity hash and attaches it to the
        // field, so typing into a field again replaces its earlier input; the retyped confirmation
        // in the test relies on this.
        XKCoreWrapper core = new XKCoreWrapper(String.valueOf(System.identityHashCode(field)));
        core.setUseSessionRefresh(true);
        field.setXKCoreWrapper(core);
        XKKeypadInterface keypad = new XKKeypadInterface(field, core);
        // 95 slots in mode 1; makeIndex and getIndexText fill codes and labels at the same
        // positions, so a label's position finds its code, and a character with no label gives
        // index -1 and an ArrayIndexOutOfBoundsException.
        int[] codes = new int[95];
        String[] labels = new String[95];
        keypad.makeIndex(codes, 95, 1);
        keypad.getIndexText(labels, 95, 1);
        XKKeyButton key = new XKKeyButton(field.getContext());
        for (char c : text.toCharArray()) {
            key.setIndex(codes[Arrays.asList(labels).indexOf(String.valueOf(c))]);
            // Each call treats the button's current index as one key press on the core.
            keypad.getIndexData(key);
        }
    }

    @After
    public void resetFlags() {
        // The flags are static, so they are reset after each test to keep the keypad modes from
        // leaking into other tests.
        EnvironmentConfig.mXecureKeypadNormalViewUsage = false;
        EnvironmentConfig.mXecureKeypadEncryptionUsage = false;
    }

    // The JS certificate request asks (through the blocker) for the new password twice on XK
    // fields; in encryption mode the sealed password is format-checked by the core and returned
    // with its random value.
    @Test
    public void sealedPasswordIsCheckedAndReturnedWithItsRandomValue() throws Exception {
        EnvironmentConfig.mXecureKeypadNormalViewUsage = true;
        EnvironmentConfig.mXecureKeypadEncryptionUsage = true;
        final Application app = RuntimeEnvironment.getApplication();
        // startBlockerActivity blocks until the started screen returns a result, so it runs in a
        // FutureTask on its own thread while this thread drives the screen.
        FutureTask<BlockerActivityResult> request = new FutureTask<BlockerActivityResult>(() -> {
            Intent intent = new Intent(app, RequestCertificateWithXK.class);
            intent.putExtra(RequestCertificateWithXK.mMediaIDKey, 101);
            return BlockerActivityUtil.startBlockerActivity(app, intent);
        });
        new Thread(request).start();
        Intent started;
        // Polls every 10 ms for up to 60 seconds; if nothing is started, started stays null and
        // building the activity fails.
        long end = System.currentTimeMillis() + 60000;
        while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            Thread.sleep(10);
        Activity screen = Robolectric.buildActivity(RequestCertificateWithXK.class, started).setup().get();
        XKEditText password = (XKEditText) screen.findViewById(R.id.password_edittext);
        XKEditText confirm = (XKEditText) screen.findViewById(R.id.password_confirm_edittext);
        TextView desc = (TextView) screen.findViewById(R.id.top_desc_text);

        // The 8-character password gets the length message, while the 12-character one later
        // passes that check.
        type(password, "abc123!x");
        type(confirm, "abc123!x");
        screen.findViewById(R.id.top_right_button).performClick();
        assertEquals(screen.getString(R.string.newpassword_length_error), desc.getText().toString());

        type(password, "abcd1234!xyz");
        // The confirmation lacks the password's last character, so it fails the match check rather
        // than the length check.
        type(confirm, "abcd1234!xy");
        screen.findViewById(R.id.top_right_button).performClick();
        assertEquals(screen.getString(R.string.incorrect_confirm_password), desc.getText().toString());

        // Only the confirmation is typed again; the password field keeps the input typed before.
        type(confirm, "abcd1234!xyz");
        screen.findViewById(R.id.top_right_button).performClick();
        BlockerActivityResult result = request.get(60, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getData();
        assertEquals(101, data.getIntExtra(RequestCertificateWithXK.mMediaIDKey, 0));
        // The sealed text and its random value arrive as separate extras, and opening needs both
        // to give back the typed password.
        assertEquals("abcd1234!xyz", ShadowXKCoreWrapperToJni.open(
                data.getStringExtra(RequestCertificateWithXK.encryptedDataKey),
                data.getByteArrayExtra(RequestCertificateWithXK.mRandomValueKey)));
    }
}
