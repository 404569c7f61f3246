/*
 * Runs the export off the UI thread. onCreate shows the certificate's name and starts
 * exportCertificate, which reads the raw sign and key-management certificates and keys, sends them
 * in one EXPORT request to the relay, shows the returned code in three parts, then waits on WAIT.
 * Every outcome goes through finishWith on the UI thread. Back and onDestroy set mCanceled and
 * close the relay, and the worker's catch turns that into a cancel result.
 */
package com.nortevia.xecure.certshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

import java.io.IOException;

/**
 * Hands the selected certificate (its password already checked by the password window, which
 * forwards its caller's result here) to the certificate-share relay, shows the authentication code
 * the relay gives for it and waits until the other device has taken it.
 * Result under "xecure_smart_result_key": 22 taken, 23 failed, 25 no code from the relay; Back
 * gives RESULT_CANCELED with 24.
 */
public class ExportCertWithCertShare extends Activity {

    private static final String mResultKey = "xecure_smart_result_key";
    private static final int mResultExportOK = 22;
    private static final int mResultExportFail = 23;
    private static final int mResultExportCancel = 24;
    private static final int mResultExportCreateCNumFail = 25;

    /**
     * One relay per screen. The worker's finally closes it, and so do Back and onDestroy on the UI
     * thread.
     */
    private final XCSRelay mRelay = new XCSRelay();
    /**
     * volatile because the UI thread sets it and the worker thread reads it in its catch.
     */
    private volatile boolean mCanceled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_cert_with_certshare);

        // -1 when the caller gave no media id; it is passed to CoreWrapper as is.
        final int aMediaID = getIntent().getIntExtra("export_cert_media_id_key", -1);
        XDetailData aSelectedData = new XDetailData(getIntent().getStringArrayExtra("export_cert_selected_cert_data_key"), XDetailData.TYPE_CERT_SIMPLE);
        final String aSubjectDN = aSelectedData.getValue(XDetailData.CERT_KEY_SIMPLE.SUBJECT_RDN);
        // The key leaves this phone encrypted under the certificate password, which the other
        // device asks for; the password itself is not sent.
        XUtil.resetByteArray(getIntent().getByteArrayExtra("export_cert_selected_cert_password_key"));

        ((WebView) findViewById(R.id.ExportCertificate_WebView)).loadDataWithBaseURL(null,
                "<p>" + XUtil.getCNFromRDN(aSubjectDN) + "</p><p>다른 기기의 인증서 가져오기 화면에 아래 인증번호를 입력하세요.</p>",
                "text/html", "utf-8", null);

        // The relay requests block, WAIT until the other device has taken the certificate, so they
        // must not run on the UI thread.
        new Thread() {
            public void run() {
                exportCertificate(aMediaID, aSubjectDN);
            }
        }.start();
    }

    private void exportCertificate(int aMediaID, String aSubjectDN) {
        byte[] aSignCert = CoreWrapper.getExportRawSignCert(aMediaID, aSubjectDN);
        byte[] aSignKey = CoreWrapper.getExportRawSignKey(aMediaID, aSubjectDN);
        byte[] aKmCert = CoreWrapper.getExportRawKmCert(aMediaID, aSubjectDN);
        byte[] aKmKey = CoreWrapper.getExportRawKmKey(aMediaID, aSubjectDN);
        boolean aCodeShown = false;

        // Only the sign pair is checked; the key-management pair may be null or empty and is sent
        // as it is.
        if (aSignCert == null || aSignCert.length == 0 || aSignKey == null || aSignKey.length == 0) {
            finishWith(RESULT_OK, mResultExportFail);
            return;
        }
        try {
            mRelay.connect();
            String[] aReply = mRelay.request("EXPORT " + XCSRelay.encode(aSignCert) + " " + XCSRelay.encode(aSignKey)
                    + " " + XCSRelay.encode(aKmCert) + " " + XCSRelay.encode(aKmKey));
            // Anything but OK followed by a code means the relay issued no code, which gives
            // result 25.
            if (!"OK".equals(aReply[0]) || aReply.length < 2) {
                finishWith(RESULT_OK, mResultExportCreateCNumFail);
                return;
            }
            showCode(aReply[1]);
            // From here a broken connection counts as a failed export (23) rather than as no code
            // (25).
            aCodeShown = true;

            // DONE means the other device took the certificate; any other status gives 23.
            aReply = mRelay.request("WAIT");
            finishWith(RESULT_OK, "DONE".equals(aReply[0]) ? mResultExportOK : mResultExportFail);
        } catch (IOException e) {
            // A cancel is told apart from a broken connection only by mCanceled, which is set
            // before the relay is closed.
            if (mCanceled)
                finishWith(RESULT_CANCELED, mResultExportCancel);
            else
                finishWith(RESULT_OK, aCodeShown ? mResultExportFail : mResultExportCreateCNumFail);
        } finally {
            // Clears the key bytes on every path out of the try; the early return above the try
            // happens before any connection is made.
            XUtil.resetByteArray(aSignKey, aKmKey);
            mRelay.close();
        }
    }

    private void showCode(final String aCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The last part takes the remainder: a code of 8 characters gives aPart 2, so the
                // parts have 2, 2 and 4 characters.
                int aPart = aCode.length() / 3;
                ((TextView) findViewById(R.id.GetAuthenticationcode_Export1)).setText(aCode.substring(0, aPart));
                ((TextView) findViewById(R.id.GetAuthenticationcode_Export2)).setText(aCode.substring(aPart, aPart * 2));
                ((TextView) findViewById(R.id.GetAuthenticationcode_Export3)).setText(aCode.substring(aPart * 2));
            }
        });
    }

    private void finishWith(final int aResultCode, final int aOperationResult) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Once finish() has run, or the screen is being destroyed, any later result is
                // dropped, so only the first finishWith sets the result.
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
        // Back does not finish the screen itself, since super is not called; the screen closes
        // when the worker reports the cancel.
        mCanceled = true;
        mRelay.close();
    }

    @Override
    protected void onDestroy() {
        // Set before the close so the worker's catch takes the cancel branch; its finishWith is
        // then dropped by the isFinishing check.
        mCanceled = true;
        mRelay.close();
        super.onDestroy();
    }
}
