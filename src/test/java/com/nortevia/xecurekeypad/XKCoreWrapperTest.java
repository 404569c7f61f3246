/*
 * Drives one XKCoreWrapper through an XKKeypadInterface bound to an XKEditText, with no keypad
 * screen involved. makeIndex fills an array whose slot for each digit holds the key index to
 * press. Pressing a key with that index through getIndexData then appends the digit. After typing,
 * deleting, clearing and a fresh makeIndex, the test checks the field's masked text, getData, and
 * getEncryptedData opened by ShadowXKCoreWrapperToJni.open.
 */
package com.nortevia.xecurekeypad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XKCoreWrapperTest {

    // Typing on a field's keypad session: the codes typed, deleted and cleared decide the field's
    // stars, its plain text and its sealed form.
    @Test
    public void typedDeletedAndClearedCodesMakeTheFieldData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XKEditText field = new XKEditText(activity);
        XKCoreWrapper core = new XKCoreWrapper("field-1");
        field.setXKCoreWrapper(core);
        // With session refresh on, the final makeIndex is expected to bring the typed count back
        // to zero.
        core.setUseSessionRefresh(true);
        XKKeypadInterface keypad = new XKKeypadInterface(field, core);

        int[] index = new int[10];
        // makeIndex is expected to return 0 and fill all ten slots of index.
        assertEquals(0, keypad.makeIndex(index, 10, XKConstants.XKKeypadType.XKKeypadTypeNumber));
        String[] labels = new String[10];
        keypad.getIndexText(labels, 10, XKConstants.XKKeypadType.XKKeypadTypeNumber);
        assertEquals("7", labels[7]);

        XKKeyButton key = new XKKeyButton(activity);
        // The digit 1 appears twice, so each repeated code must still add a character: four stars
        // and data 3141.
        for (int digit : new int[] {3, 1, 4, 1}) {
            key.setIndex(index[digit]);
            keypad.getIndexData(key);
        }
        assertEquals("****", field.getText().toString());
        assertEquals("3141", field.getData());

        keypad.deleteIndex();
        assertEquals(3, core.getIndexCount());
        assertEquals("314", field.getData());
        byte[] random = "0123456789abcdef".getBytes();
        // Encrypting with the 16-byte random and opening with the same bytes must give back the
        // data left after the delete.
        assertEquals("314", ShadowXKCoreWrapperToJni.open(field.getEncryptedData(random), random));

        keypad.clearIndex();
        // A delete on the already cleared input must leave text, data and encrypted form all empty
        // strings.
        keypad.deleteIndex();
        assertEquals("", field.getText().toString());
        assertEquals("", field.getData());
        assertEquals("", field.getEncryptedData(random));

        // a new index (refresh) empties the input
        key.setIndex(index[5]);
        keypad.getIndexData(key);
        int[] fresh = new int[10];
        keypad.makeIndex(fresh, 10, XKConstants.XKKeypadType.XKKeypadTypeNumber);
        assertEquals(0, core.getIndexCount());
    }
}
