/*
 * Starts XKEditText keypads under Robolectric and types on the real key views. Each typing test
 * calls startKeypad on a field in a plain host activity and waits until the host has started an
 * activity for result. It then builds that keypad activity from the captured intent and waits for
 * its keys to appear. Keys are found by content description with keyLabelled and clicked, and the
 * field's masked text and getData are checked. A third test checks that XKKeypadTopLayout keeps an
 * explicit layout height through resizeKeypadTopLayout.
 */
package com.nortevia.xecurekeypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortevia.sample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XKKeypadViewTest {

    /**
     * Polls done up to 6000 times, sleeping 10 ms and draining the main looper between polls, so
     * the wait is capped near 60 seconds. On timeout it returns quietly and leaves the caller's
     * later asserts to fail.
     */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 6000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search for the first XKKeyButton whose content description equals label. A null
     * description becomes the text "null" through String.valueOf, so it matches only that label.
     * Returns null when no key matches.
     */
    public static View keyLabelled(View root, String label) {
        if (root instanceof XKKeyButton && label.contentEquals(String.valueOf(root.getContentDescription()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = keyLabelled(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Starting an XK field's keypad opens the slide-up number keypad; the digits typed on it (and
    // deleted) become the field's data, and done returns RESULT_OK.
    @Test
    public void typingOnTheNumberKeypadFillsTheField() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        // setLayoutIdentifier below refers to this id, so the root must carry it.
        root.setId(R.id.xk_keypad_root_layout);
        XKEditText field = new XKEditText(host);
        root.addView(field);
        host.setContentView(root);
        field.setXKKeypadType(XKConstants.XKKeypadType.XKKeypadTypeNumber);
        field.setXKViewType(XKConstants.XKViewType.XKViewTypeNormalView);
        field.setLayoutIdentifier(R.id.xk_keypad_root_layout);

        field.startKeypad();
        // Only peeks here, leaving the started intent in place for the next line to take.
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent keypadIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(XKKeypadView.class.getName(), keypadIntent.getComponent().getClassName());

        // Robolectric does not launch started activities, so the keypad activity is built by hand
        // from the captured intent.
        ActivityController<XKKeypadView> controller = Robolectric.buildActivity(XKKeypadView.class, keypadIntent).setup();
        final XKKeypadView keypad = controller.get();
        final View content = keypad.findViewById(android.R.id.content);
        // Keys may be laid out on later looper turns; waiting for the 9 key ensures the number
        // keys exist before any is searched.
        idleUntil(() -> keyLabelled(content, "9") != null);
        // Four digits followed by one delete leave three: three stars and data 202.
        for (String digit : new String[] {"2", "0", "2", "6"}) {
            View key = keyLabelled(content, digit);
            assertNotNull(digit, key);
            key.performClick();
        }
        keyLabelled(content, "\ubc31\uc2a4\ud398\uc774\uc2a4").performClick(); // delete
        assertEquals("***", field.getText().toString());
        assertEquals("202", field.getData());

        keyLabelled(content, "\uc5d4\ud130").performClick(); // done
        assertTrue(keypad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
    }

    // The full-screen QWERTY keypad: letters and digits typed on it become the field's
    // data, one masked star per key in its own input line.
    @Test
    public void typingOnTheFullViewQwertyKeypadFillsTheField() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XKEditText field = new XKEditText(host);
        host.setContentView(field);
        field.setXKKeypadType(XKConstants.XKKeypadType.XKKeypadTypeQwerty);
        field.setXKViewType(XKConstants.XKViewType.XKViewTypeFullView);
        field.setUseInputButton(true);
        field.setSubTitle("PW");

        field.startKeypad();
        idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent keypadIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(XKKeypadFullView.class.getName(), keypadIntent.getComponent().getClassName());

        final XKKeypadFullView keypad = Robolectric.buildActivity(XKKeypadFullView.class, keypadIntent).setup().get();
        final View content = keypad.findViewById(android.R.id.content);
        // Waiting for the q key ensures the letter rows exist before typing.
        idleUntil(() -> keyLabelled(content, "q") != null);
        for (String key : new String[] {"a", "b", "7"}) {
            keyLabelled(content, key).performClick();
        }
        // A digit typed on the QWERTY keypad appends in typing order after the letters.
        assertEquals("ab7", field.getData());
        assertEquals("***", ((android.widget.EditText) keypad.findViewById(R.id.xk_keypad_fullview_edittext)).getText().toString());
    }

    // A top strip given its own height in the layout keeps that height when the keypad resizes it.
    @Test
    public void topStripKeepsTheHeightItsLayoutGives() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XKKeypadTopLayout top = new XKKeypadTopLayout(host);
        // 120 pixels is an explicit height, not MATCH_PARENT or WRAP_CONTENT, and resizing must
        // leave it unchanged.
        top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        top.initKeypadTopLayout();
        top.resizeKeypadTopLayout();
        assertEquals(120, top.getLayoutParams().height);
    }
}
