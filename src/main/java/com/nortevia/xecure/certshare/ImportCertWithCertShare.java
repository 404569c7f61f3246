/*
 * A worker thread connects to the relay and sends IMPORT. On an OK reply it shows the returned
 * code on the UI thread, then blocks on WAIT until the other device sends a certificate. The
 * decoded fields are written to cache files, imported through CertMgr and deleted again. Back and
 * onDestroy raise mCanceled and close the socket, so the blocked read fails with IOException and
 * the worker reports RESULT_CANCELED. Every result goes through finishWith, which posts to the UI
 * thread and drops any call once the activity is finishing.
 */
package com.nortevia.xecure.certshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the certificate-share relay for an authentication code, shows it for the other device to
 * enter, waits for the certificate that device sends and imports it into the SD card (SD-card-only
 * builds) or app data.
 * Result under "xecure_smart_result_key": 32 imported, 33 failed, 34 no code from the relay; Back
 * gives RESULT_CANCELED.
 */
public class ImportCertWithCertShare extends Activity {

    private static final String mResultKey = "xecure_smart_result_key";
    private static final int mResultImportOK = 32;
    private static final int mResultImportFail = 33;
    private static final int mResultImportCreateCNumFail = 34;

    private final XCSRelay mRelay = new XCSRelay();
    /**
     * Written on the UI thread and read by the worker in its catch block, hence volatile. It must
     * be set before the socket is closed so that the failure is read as a cancel.
     */
    private volatile boolean mCanceled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_cert_with_certshare);

        ((WebView) findViewById(R.id.ImportCertificate_WebView)).loadDataWithBaseURL(null,
                "<p>다른 기기의 인증서 내보내기 화면에 아래 인증번호를 입력하세요.</p>", "text/html", "utf-8", null);

        // The relay calls block, WAIT possibly for as long as the other device takes, so they run
        // off the UI thread. Everything the worker does to the UI goes through runOnUiThread.
        new Thread() {
            public void run() {
                importCertificate();
            }
        }.start();
    }

    private void importCertificate() {
        boolean aCodeShown = false;
        try {
            mRelay.connect();
            String[] aReply = mRelay.request("IMPORT");
            // split always gives at least one word, so aReply[0] can be read before the length
            // check. An ERR reply, or an OK without a code, ends with 34.
            if (!"OK".equals(aReply[0]) || aReply.length < 2) {
                finishWith(RESULT_OK, mResultImportCreateCNumFail);
                return;
            }
            showCode(aReply[1]);
            aCodeShown = true;

            aReply = mRelay.request("WAIT");
            // A CERT reply needs all four fields. A missing pair arrives as "-" and decodes to
            // null.
            if (!"CERT".equals(aReply[0]) || aReply.length < 5) {
                finishWith(RESULT_OK, mResultImportFail);
                return;
            }
            finishWith(RESULT_OK, save(XCSRelay.decode(aReply[1]), XCSRelay.decode(aReply[2]),
                    XCSRelay.decode(aReply[3]), XCSRelay.decode(aReply[4])) ? mResultImportOK : mResultImportFail);
        } catch (IOException e) {
            // Catches a closed socket, a relay that hung up and a failed file write in save.
            // Without a cancel, the result depends on progress: 34 before the code was shown, 33
            // after.
            if (mCanceled)
                finishWith(RESULT_CANCELED, -1);
            else
                finishWith(RESULT_OK, aCodeShown ? mResultImportFail : mResultImportCreateCNumFail);
        } finally {
            // Runs on every path, success included, so the socket never outlives the worker.
            mRelay.close();
        }
    }

    /** Writes the received files where importCert reads them, imports them and removes them. */
    private boolean save(byte[] aSignCert, byte[] aSignKey, byte[] aKmCert, byte[] aKmKey) throws IOException {
        if (aSignCert == null || aSignKey == null)
            return false;
        File aDir = new File(getCacheDir(), "certshare");
        File aCertFile = new File(aDir, "SignCert.der");
        File aKeyFile = new File(aDir, "SignPri.key");
        File aKmCertFile = new File(aDir, "KmCert.der");
        File aKmKeyFile = new File(aDir, "KmPri.key");
        // The key-management pair is imported only when both halves arrived; a lone half is
        // dropped. A missing sign cert or key fails the import before any file is written.
        boolean aHasKm = aKmCert != null && aKmKey != null;
        // The target store follows the build: 101 on SD-card-only builds, 1401 otherwise, the same
        // media ids the export list offers.
        int aMediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;

        aDir.mkdirs();
        try {
            write(aCertFile, aSignCert);
            write(aKeyFile, aSignKey);
            if (aHasKm) {
                write(aKmCertFile, aKmCert);
                write(aKmKeyFile, aKmKey);
            }
            return CertMgr.getInstance().importCert(aMediaID, null, null, null, aCertFile.getPath(), aKeyFile.getPath(),
                    aHasKm ? aKmCertFile.getPath() : null, aHasKm ? aKmKeyFile.getPath() : null) != -1;
        } finally {
            // Runs whether importCert returned or a write threw: key bytes are wiped and all four
            // files removed. Deleting a file that was never written just returns false.
            XUtil.resetByteArray(aSignKey, aKmKey);
            aCertFile.delete();
            aKeyFile.delete();
            aKmCertFile.delete();
            aKmKeyFile.delete();
        }
    }

    private static void write(File aFile, byte[] aData) throws IOException {
        FileOutputStream aOut = new FileOutputStream(aFile);
        try {
            aOut.write(aData);
        } finally {
            // Closed even when the write throws, so a failed save leaves no open stream.
            aOut.close();
        }
    }

    private void showCode(final String aCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Splits the code over three boxes, with any remainder going to the last. A
                // 12-character code gives 4, 4 and 4 characters; a 13-character code gives 4, 4
                // and 5.
                int aPart = aCode.length() / 3;
                ((TextView) findViewById(R.id.GetAuthenticationcode_Import1)).setText(aCode.substring(0, aPart));
                ((TextView) findViewById(R.id.GetAuthenticationcode_Import2)).setText(aCode.substring(aPart, aPart * 2));
                ((TextView) findViewById(R.id.GetAuthenticationcode_Import3)).setText(aCode.substring(aPart * 2));
            }
        });
    }

    private void finishWith(final int aResultCode, final int aOperationResult) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The worker's result and a cancel can both reach here. Once finish has been
                // called, later results are ignored, so the first setResult stands.
                if (isFinishing())
                    return;
                Intent aIntent = new Intent();
                aIntent.putExtra(mResultKey, aOperationResult);
                setResult(aResultCode, aIntent);
                finish();
            }
        });
    }

    /** Stops waiting: closing the relay connection ends the worker's request. */
    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the screen itself. Closing the relay makes
        // the worker's read fail, and finishWith then ends the activity with RESULT_CANCELED.
        mCanceled = true;
        mRelay.close();
    }

    /** Closes the relay connection so the worker's request ends with the activity. */
    @Override
    protected void onDestroy() {
        // Same flag-then-close order as Back, so a worker still blocked on the relay stops with
        // the activity instead of running on.
        mCanceled = true;
        mRelay.close();
        super.onDestroy();
    }
}
