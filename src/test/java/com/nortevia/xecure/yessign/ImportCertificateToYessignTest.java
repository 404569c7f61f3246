/*
 * Drives the ImportCertificateToYessign screen twice under Robolectric and expects both runs to
 * refuse the import. The first run starts with no intent or caller. The second is started by a
 * caller package with certificate and key extras while no network is available. The shared
 * pressAndAnswer helper clicks the save button, reads and dismisses the newest alert dialog, and
 * checks that the screen finishes with RESULT_OK and result extra "11". It returns the dialog text
 * so each run can compare it with its expected string resource.
 */
package com.nortevia.xecure.yessign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.nortevia.sample.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ImportCertificateToYessignTest {

    /**
     * Started without a caller, saving stops at the error; called by the public app with a certificate, it stops at the
     * trusted-app list, which cannot be fetched here (no stored copy either). Both end with result "11".
     */
    @Test
    public void withoutTrustedCallerEndsWithFailure() throws Exception {
        ImportCertificateToYessign aScreen = Robolectric.buildActivity(ImportCertificateToYessign.class).setup().get();
        assertEquals(aScreen.getString(R.string.message_fail_get_caller), pressAndAnswer(aScreen));

        Context aApp = RuntimeEnvironment.getApplication();
        // With no active network, the second run is expected to stop with the internet-connection
        // message instead of the caller message.
        shadowOf((ConnectivityManager) aApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Runs AsyncTask work inline on the calling thread, so the background step completes
        // during the click and one looper idle is enough to show its outcome.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Index 0 of the returned paths is read as the certificate and index 1 as the key in the
        // intent below.
        String[] aFiles = TestCerts.write(new File(aApp.getCacheDir(), "app"), "CN=user,O=testca,C=KR", 5, "pass1234!");
        Intent aCall = new Intent(Intent.ACTION_VIEW, Uri.parse("yessign-cert-gw://localhost/certpush")).putExtra("result", "00")
                .putExtra("cert", Files.readAllBytes(Paths.get(aFiles[0]))).putExtra("key", Files.readAllBytes(Paths.get(aFiles[1])));
        // Built but not yet set up, so the calling activity and package can be placed on the
        // shadow before onCreate reads them.
        ActivityController<ImportCertificateToYessign> aCalled = Robolectric.buildActivity(ImportCertificateToYessign.class, aCall);
        aScreen = aCalled.get();
        shadowOf(aScreen).setCallingActivity(new ComponentName("com.yessign.cert.android", "com.yessign.cert.android.Main"));
        shadowOf(aScreen).setCallingPackage("com.yessign.cert.android");
        aCalled.setup();
        assertEquals(aScreen.getString(R.string.message_fail_internet_connection), pressAndAnswer(aScreen));
        // The refused import must leave no certificate with this subject in the CertMgr singleton.
        assertFalse(CertMgr.getInstance().hasCertificate("CN=user,O=testca,C=KR"));
    }

    /** Presses the save button, answers the error shown; the error. */
    private static String pressAndAnswer(ImportCertificateToYessign aScreen) {
        aScreen.findViewById(R.id.top_right_button).performClick();
        // Runs the work the click posted, so the error dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog aError = (AlertDialog) ShadowDialog.getLatestDialog();
        String aMessage = shadowOf(aError).getMessage().toString();
        aError.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button press posts the finishing step, and this second idle lets it run before
        // isFinishing and the result are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(aScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(aScreen).getResultCode());
        assertEquals("11", shadowOf(aScreen).getResultIntent().getStringExtra("result"));
        return aMessage;
    }
}
