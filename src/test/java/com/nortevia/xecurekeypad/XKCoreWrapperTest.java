package com.nortevia.xecurekeypad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XKCoreWrapperTest {

    // Clearing the field, or a new index (refresh), empties what was typed on the keypad session.
    @Test
    public void clearAndNewIndexEmptyTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XKEditText field = new XKEditText(activity);
        XKCoreWrapper core = new XKCoreWrapper("field-1");
        field.setXKCoreWrapper(core);
        core.setUseSessionRefresh(true);
        XKKeypadInterface keypad = new XKKeypadInterface(field, core);
        int[] index = new int[10];
        XKKeyButton key = new XKKeyButton(activity);

        keypad.makeIndex(index, 10, XKConstants.XKKeypadType.XKKeypadTypeNumber);
        for (int digit : new int[] {3, 1, 4}) {
            key.setIndex(index[digit]);
            keypad.getIndexData(key);
        }
        assertEquals("314", field.getData());
        keypad.clearIndex();
        assertEquals("", field.getText().toString());
        assertEquals("", field.getData());

        key.setIndex(index[5]);
        keypad.getIndexData(key);
        keypad.makeIndex(new int[10], 10, XKConstants.XKKeypadType.XKKeypadTypeNumber);
        assertEquals(0, core.getIndexCount());
        assertEquals("", field.getData());
    }
}
