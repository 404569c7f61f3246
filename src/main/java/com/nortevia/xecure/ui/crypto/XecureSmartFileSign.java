/*
 * Signs a file on a worker thread, passing the sign option, address, input path, output location,
 * media ID, subject DN and password to fileSign. Meanwhile a poller thread refreshes the progress
 * views through the main-thread handler every 200 ms. The worker posts a start message that
 * launches the poller, runs fileSign, then posts canceled when the returned string is "CANCEL" and
 * done for any other string. The handler turns these into finish(-1) or finish(0). That call stops
 * the poller and returns the result string and the activity result through the blocker helper.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.XSFileSign;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

/**
 * [Sign File].<br>
 * This Activity sign source file with cert/key to dest file.
 */
public class XecureSmartFileSign extends Activity {

	/**
	 * Extra keys for the signing inputs; the value under mOutDirKey is stored in mOutFilePath and
	 * passed as the output argument.
	 */
	public static final String mSessionIDKey = "session_id_key";
	public static final String mXaddrKey = "xaddr_key";
	public static final String mSignOptionKey = "sign_option_key";
	public static final String mInFilePathKey = "infile_path_key";
	public static final String mOutDirKey = "out_dir_key";
	public static final String mMediaIDKey = "media_id_key";
	public static final String mSubjectDNKey = "subject_dn_key";
	public static final String mPasswordKey = "password_key";
	public static final String mResultKey = "result_key";

	private static final int mStatusStartProgress = 1;
	private static final int mStatusOnProgress = 2;
	private static final int mStatusDone = 3;
	private static final int mStatusCanceled = 4;

	private ProgressBar mProgressBar;
	private TextView mTextViewFileName, mTextViewMsg, mTextViewPercent;

	private XSFileSign mXSFileSign;
	private Button mCancelButton;
	private BlockerActivityResult mBlockerParam;
	private byte[] password;
	private long mSessionID;
	private String mXaddr;
	private int mSignOption;
	private String mInFilePath;
	private String mOutFilePath;
	private int mMediaID;
	private String mSubjectDN;

	/**
	 * Set by finish(int) on the main thread and polled by the progress thread, which leaves its
	 * loop once it is true.
	 */
	private boolean mStopProgressFlag = false;
	/**
	 * Holds "" until the worker stores fileSign's string; "CANCEL" selects the canceled path and
	 * any other string the done path.
	 */
	private String mResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_progress_dialog);

		// This way you can receive the parameters from the activity
		Intent receivedIntent = getIntent();
		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
		mSessionID = receivedIntent.getLongExtra(mSessionIDKey, -1);
		// Missing extras fall back to sign option 0, session -1 and media ID
		// XecureSmart.mDefaultMediaID; missing strings and the password become null.
		mSignOption = receivedIntent.getIntExtra(mSignOptionKey, 0);
		mXaddr = receivedIntent.getStringExtra(mXaddrKey);
		mInFilePath = receivedIntent.getStringExtra(mInFilePathKey);
		mOutFilePath = receivedIntent.getStringExtra(mOutDirKey);
		mMediaID = receivedIntent.getIntExtra(mMediaIDKey,
				XecureSmart.mDefaultMediaID);
		mSubjectDN = receivedIntent.getStringExtra(mSubjectDNKey);
		password = receivedIntent.getByteArrayExtra(mPasswordKey);

		mXSFileSign = new XSFileSign(mSessionID);
		mTextViewMsg = (TextView) findViewById(R.id.file_progress_msg);
		mProgressBar = (ProgressBar) findViewById(R.id.file_progress_bar);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mTextViewFileName = (TextView) findViewById(R.id.file_progress_name);
		mTextViewPercent = (TextView) findViewById(R.id.file_progress_percent);

		mCancelButton = (Button) findViewById(R.id.file_progress_cancel_btn);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancelButtonClick(v);
			}
		});
		runFileSign();
	}

	/**
	 * Takes the activity result as given: -1 (Activity.RESULT_OK) from the done message, and 0
	 * (RESULT_CANCELED) from the canceled message or a plain finish(). The result string goes into
	 * the Intent in every case.
	 */
	public void finish(int activityResult) {

		mStopProgressFlag = true;
		Intent aIntent = new Intent(this, XecureSmartFileSign.class);
		aIntent.putExtra(mResultKey, mResult);
		mBlockerParam.setBlockerResult(activityResult, aIntent);

		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);

		// Calls Activity.finish directly, so the finish() override below is not entered again.
		super.finish();
	}

	/**
	 * A plain finish() releases the blocker as a cancel.
	 */
	@Override
	public void finish() {
		finish(0);
	}

	/**
	 * Asynchronous Call - File Sign
	 */
	private void runFileSign() {
		Thread aFileSignThread = new Thread(new FileSignRunnable());
		aFileSignThread.start();
	}

	/** Back only asks the job to stop; the screen closes when the job returns. */
	@Override
	public void onBackPressed() {
		mXSFileSign.cancel();
	}

	/**
	 * If you push cancel button, calls cancel method.
	 */

	private void onCancelButtonClick(View v) {
		mXSFileSign.cancel();
	}

	/**
	 * Update the status of the progress message, the progress and progress
	 * handling.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case mStatusStartProgress:
				Thread ct = new Thread(new setProgressRunnable());
				ct.start();
				break;

			case mStatusOnProgress:
				// Progress status 1 shows the digest message and 2 the save-file message. Any
				// other value leaves the current text, which until then is whatever the layout
				// sets, since onCreate sets none.
				if (mXSFileSign.getProgressStatus() == 1)
					mTextViewMsg.setText(R.string.file_sign_progress_make_digest);
				else if (mXSFileSign.getProgressStatus() == 2)
					mTextViewMsg.setText(R.string.file_sign_progress_save_file);
				mTextViewFileName.setText(mXSFileSign.getFileName());
				// With the bar's max of 100, a percent of 60 fills 60 units and shows "60%".
				int aPercent = mXSFileSign.getPercent();
				mProgressBar.setProgress(aPercent);
				mTextViewPercent.setText(String.valueOf(aPercent) + "%");
				break;

			// Runs on the main thread, where the handler was created, so finish(int) and its view
			// and blocker work happen there.
			case mStatusDone:
				finish(-1);
				break;
			case mStatusCanceled:
				finish(0);
				break;
			}
		}
	};

	/**
	 * Thread for setProgressRunnable. This thread loop until sign done
	 * (mStopProgressFlag == true).
	 */
	private class setProgressRunnable implements Runnable {
		public void run() {

			while (!mStopProgressFlag) {
				mHandler.sendEmptyMessage(mStatusOnProgress);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					XSLog.e("InterruptedException in progress");
				}
			}
		}
	}

	/**
	 * Thread for file signing. call the fileSign() to sign the file
	 */
	private class FileSignRunnable implements Runnable {
		public void run() {
			// Start progress handler
			mHandler.sendEmptyMessage(mStatusStartProgress);

			// Blocks this worker thread until signing ends or cancel() takes effect. mResult is
			// stored before the status message is sent, so finish(int) puts this string in the
			// Intent.
			mResult = mXSFileSign.fileSign(mSignOption, mXaddr,
					mInFilePath, mOutFilePath, mMediaID, mSubjectDN, password);

			// End progress handler
			// Finish with done or canceled depending on the sign result.
			if (mResult.equals("CANCEL"))
				mHandler.sendEmptyMessage(mStatusCanceled);
			else
				mHandler.sendEmptyMessage(mStatusDone);
		}
	}
}
