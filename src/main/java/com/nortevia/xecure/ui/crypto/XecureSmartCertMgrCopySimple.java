/*
 * Runs a two-step certificate copy from a remote server. On start, a worker thread calls import1
 * to get a number, and the handler shows it on screen. The import button then starts
 * ImportRunnable, which calls import2, writes the returned certificate and key to a temp folder
 * and imports them through CertMgr. Each worker outcome is posted to mHandler as a message number.
 * The handler turns every outcome except the number into an xecure_smart_result_key extra and
 * finishes. mCertificateNumber links the two steps: import2 runs only after import1 has stored it.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lumensoft.icrp.KSICRProtocol;
import com.nortevia.sample.R;
import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.XSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class XecureSmartCertMgrCopySimple extends Activity {
	public static final int mXecureSmartCertMgrCopySimpleID = 72700;

	/**
	 * Created on each press of the import button; the handler dismisses it only when set, because
	 * an import1 failure can close the screen before any dialog exists.
	 */
	private ProgressDialog mProgressDialog = null;
	private KSICRProtocol mKSICRProtocol = null;
	private Handler mHandler = null;

	/**
	 * Worker threads write these and the UI thread reads them once the matching message arrives.
	 */
	private String mResultCode = null;
	private String mResultMessage = null;
	private String mCertificateNumber = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_cert_mgr_copy_simple);

		// One instance for a fixed host and port serves both import1 at startup and import2 from
		// ImportRunnable.
		mKSICRProtocol = new KSICRProtocol("203.0.113.10", 10500);

		Button aImportButton = (Button) findViewById(R.id.top_right_button);
		aImportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				importCertificate(pView);
			}
		});

		// Maps the import outcome message to the result code returned to the caller
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message pMessage) {
				// The launching intent is reused as the result, so the caller gets its own extras
				// back plus xecure_smart_result_key.
				Intent aIntent = getIntent();

				if (pMessage.what == 1) {
					// The number import1 gave is shown; the screen waits for the import button.
					((TextView) findViewById(R.id.simple_cnum)).setText("인증번호 : " + mCertificateNumber);
				} else if (pMessage.what == 2) {
					// Messages 2 to 7 all end the screen with RESULT_OK, and the outcome travels
					// only in the extra. Messages 2 and 3 keep their number: 2 when importCert
					// returned anything but -1, 3 when it returned -1.
					aIntent.putExtra("xecure_smart_result_key", 2);
					setResult(RESULT_OK, aIntent);
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					finish();
				} else if (pMessage.what == 3) {
					aIntent.putExtra("xecure_smart_result_key", 3);
					setResult(RESULT_OK, aIntent);
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					finish();
				} else if (pMessage.what == 4) {
					// From here the key is one above the message: 4 (file write or close failure)
					// gives 5, 5 (mkdir failed) gives 6, 6 (import2 not SC201) gives 7, 7 (import1
					// failed) gives 8.
					aIntent.putExtra("xecure_smart_result_key", 5);
					setResult(RESULT_OK, aIntent);
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					finish();
				} else if (pMessage.what == 5) {
					aIntent.putExtra("xecure_smart_result_key", 6);
					setResult(RESULT_OK, aIntent);
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					finish();
				} else if (pMessage.what == 6) {
					aIntent.putExtra("xecure_smart_result_key", 7);
					setResult(RESULT_OK, aIntent);
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					finish();
				} else if (pMessage.what == 7) {
					aIntent.putExtra("xecure_smart_result_key", 8);
					setResult(RESULT_OK, aIntent);
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					finish();
				}
			}
		};

		// Must run after mHandler is assigned, because the number (message 1) and the failure
		// (message 7) are posted through it. import1 waits on the network, so it runs off the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getCertificateNumber();
			}
		}).start();
	}

	/**
	 * Runs on a worker thread: requests the number with import1 and on success ("SC200") posts
	 * message 1, which shows it. mCertificateNumber is stored whatever the code, so it can be null
	 * after a failure. Any other code closes the activity with result 8.
	 */
	private void getCertificateNumber() {
		Hashtable<String, Object> aMessageHashtable = new Hashtable<String, Object>();
		aMessageHashtable = mKSICRProtocol.import1();

		mResultCode = (String) aMessageHashtable.get("CODE");
		mResultMessage = (String) aMessageHashtable.get("MESSAGE");
		mCertificateNumber = (String) aMessageHashtable.get("RANDOMNUMBER");

		if (mResultCode.equals("SC200")) {
			XSLog.d(this.getClass().getName()
					+ "::import1 (Create cnum) Success [ResultCode : ResultMsg] ["
					+ mResultCode + " : " + mResultMessage + "]");
			mHandler.sendMessage(mHandler.obtainMessage(1));
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(7));
		}
	}

	/**
	 * Shows the progress dialog before starting the thread, so any message the thread posts finds
	 * mProgressDialog set and can dismiss it; cancelling the dialog interrupts the thread while it
	 * is alive.
	 */
	private void importCertificate(View pView) {
		final Thread aImportThread = new Thread(new ImportRunnable());
		mProgressDialog = new ProgressDialog(this);

		mProgressDialog.setTitle(getString(R.string.xecure_smart_cert_mgr_copy_copying));
		// Reads mCertificateNumber as it stands at the moment the button is pressed.
		mProgressDialog.setMessage("인증번호 : " + mCertificateNumber);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (aImportThread.isAlive())
					aImportThread.interrupt();
			}
		});
		mProgressDialog.show();

		aImportThread.start();
	}

	/**
	 * Fetches the certificate and key with import2, writes them as SignCert.der and SignPri.key in
	 * a temp folder under the app's files directory, hands those paths to CertMgr.importCert and
	 * reports through mHandler. It runs only when import1 supplied a number.
	 */
	private class ImportRunnable implements Runnable {
		@Override
		public void run() {
			// aCertPath and aKeyPath name the same files created below, and they are the paths
			// importCert reads.
			String aSofoPath = XApplication.getContext().getFilesDir() + "/temp";
			String aCertPath = aSofoPath + "/SignCert.der";
			String aKeyPath = aSofoPath + "/SignPri.key";
			if (mCertificateNumber != null) {
				FileOutputStream aCert = null;
				FileOutputStream aKey = null;

				try {
					Hashtable<String, Object> aMessageHashtable = new Hashtable<String, Object>();

					aMessageHashtable = mKSICRProtocol.import2();

					mResultCode = (String) aMessageHashtable.get("CODE");
					mResultMessage = (String) aMessageHashtable.get("MESSAGE");

					// Only SC201 counts as success; any other code posts message 6 without
					// touching files.
					if (mResultCode.equals("SC201")) {
						XSLog.d(this.getClass().getName()
								+ "::import2 (Import Cert) Success [ResultCode : ResultMsg] ["
								+ mResultCode + " : " + mResultMessage + "]");

						byte[] aUserCert = (byte[]) aMessageHashtable.get("CERT");
						byte[] aUserKey = (byte[]) aMessageHashtable.get("KEY");
						File aTempDir = new File(aSofoPath);

						// mkdir creates only the temp folder, whose parent is the app files
						// directory; a failure posts message 5 and returns, and finally still runs
						// with both streams null.
						if (!aTempDir.exists()) {
							final boolean aMkdirResult = aTempDir.mkdir();
							XSLog.d(this.getClass().getName() + "::Make directory result : " + aMkdirResult);

							if (!aMkdirResult) {
								mHandler.sendMessage(mHandler.obtainMessage(5));
								return;
							}
						}

						final File aTempUserCert = new File(aSofoPath, "SignCert.der");
						final File aTempUserKey = new File(aSofoPath, "SignPri.key");

						// Opening creates or truncates each file.
						aCert = new FileOutputStream(aTempUserCert);
						aKey = new FileOutputStream(aTempUserKey);


						aCert.write(aUserCert);
						aKey.write(aUserKey);

						// FileOutputStream writes go straight to the file, so importCert sees the
						// full bytes even though the streams are closed only in finally.
						int aResult = CertMgr.getInstance().importCert(101, null, null, null, aCertPath, aKeyPath, null, null);
						XSLog.d(this.getClass().getName() + "::importCert result : " + aResult);

						if (aResult == -1) {
							mHandler.sendMessage(mHandler.obtainMessage(3));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(2));
						}

						// The files are removed after the import whatever the result; the folder
						// delete succeeds only once the folder is empty.
						aTempUserCert.delete();
						aTempUserKey.delete();
						aTempDir.delete();
					} else {
						XSLog.d(this.getClass().getName()
								+ "::import2 (Import Cert) Fail [ResultCode : ResultMsg] ["
								+ mResultCode + " : " + mResultMessage + "]");
						mHandler.sendMessage(mHandler.obtainMessage(6));
					}
				} catch (IOException aException) {
					XSLog.e("Could not write file");
					mHandler.sendMessage(mHandler.obtainMessage(4));
				} finally {
					// A close failure also posts message 4, which maps to result 5.
					try {
						if (aCert != null) {
							aCert.close();
						}
						if (aKey != null) {
							aKey.close();
						}
					} catch (IOException aException) {
						XSLog.e("Could not close file");
						mHandler.sendMessage(mHandler.obtainMessage(4));
					}
				}
			}
		}
	}
}
