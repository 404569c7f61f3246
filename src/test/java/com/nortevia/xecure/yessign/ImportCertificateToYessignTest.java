package com.nortevia.xecure.yessign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.nortevia.sample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImportCertificateToYessignTest {

    /** Started without a caller, saving stops at the error and the screen ends with result "11". */
    @Test
    public void withoutCallerEndsWithFailure() {
        ImportCertificateToYessign aScreen = Robolectric.buildActivity(ImportCertificateToYessign.class).setup().get();
        aScreen.findViewById(R.id.top_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog aError = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(aScreen.getString(R.string.message_fail_get_caller), shadowOf(aError).getMessage().toString());
        aError.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(aScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(aScreen).getResultCode());
        assertEquals("11", shadowOf(aScreen).getResultIntent().getStringExtra("result"));
    }
}
