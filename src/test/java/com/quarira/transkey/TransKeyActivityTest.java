package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TransKeyActivityTest {

    // The keypad's layout and service names are hidden (decode("") returns ""), so the dialog
    // cannot be shown: the screen ends as cancelled with the error for TransKeyUtil to log.
    @Test
    public void hiddenKeypadNamesEndTheScreenCancelledWithError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransKeyActivity.class);
        intent.putExtra("mTK_keypadType", 4);
        intent.putExtra("mTK_inputType", 2);
        intent.putExtra("mTK_label", "PIN");
        intent.putExtra("mTK_cryptType", 1);
        intent.putExtra("mTK_secureKey", new byte[16]);
        Activity activity = Robolectric.buildActivity(TransKeyActivity.class, intent).setup().get();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertNotNull(shadow.getResultIntent().getStringExtra("mTK_errorMessage"));
    }
}
