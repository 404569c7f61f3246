/*
 * Encrypts one file with a password passed as a byte array, running envelopeFileWithPasswd on a
 * worker thread. Meanwhile a poller thread refreshes the progress views through the main-thread
 * handler every 200 ms. The worker posts a start message that launches the poller, then a done or
 * canceled message that sets mIsCanceled and finishes the screen. If finish() is reached before
 * the job has reported, it also asks the job to stop, and it always returns the numeric result
 * through the blocker helper.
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
import com.nortevia.xecure.crypto.XSFileEnvelope;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

/**
 * [Cipher Encryption in File].
 */
public class XecureSmartFileEnvelopWithPasswd extends Activity {

	/**
	 * Extra keys for the session, the paths and the password; finish() returns the numeric result
	 * under mResultKey.
	 */
	public static final String mSessionIDKey = "session_id_key";
	public static final String mInFilePathKey = "infile_path_key";
	public static final String mOutFilePathKey = "outfile_path_key";
	public static final String mPasswordKey = "password_key";
	public static final String mResultKey = "result_key";

	private static final int mStatusStartProgress = 1;
	private static final int mStatusOnProgress = 2;
	private static final int mStatusDone = 3;
	private static final int mStatusCanceled = 4;

	private ProgressBar mProgressBar;
	private TextView mTextViewFileName, mTextViewMsg, mTextViewPercent;

	private XSFileEnvelope mXSFileEnvelope;
	private Button mCancelButton;
	private BlockerActivityResult mBlockerParam;
	private byte[] password;
	private long mSessionID;
	private String mInFilePath;
	private String mOutFilePath;
	/**
	 * Volatile so the poller thread sees the main thread's write and leaves its loop; finish()
	 * also reads it to tell whether the job has already reported.
	 */
	private volatile boolean mIsCanceled = false;
	/**
	 * Holds -1 until the worker stores the return value; only 0 counts as success.
	 */
	private int mResult = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_progress_dialog);

		Intent receivedIntent = getIntent();
		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
		mSessionID = receivedIntent.getLongExtra(mSessionIDKey, -1);
		mInFilePath = receivedIntent.getStringExtra(mInFilePathKey);
		mOutFilePath = receivedIntent.getStringExtra(mOutFilePathKey);
		// Kept as the raw byte array from the Intent and passed as-is to the envelope call.
		password = receivedIntent.getByteArrayExtra(mPasswordKey);

		mXSFileEnvelope = new XSFileEnvelope(mSessionID);
		mTextViewMsg = (TextView) findViewById(R.id.file_progress_msg);
		mTextViewMsg.setText(R.string.file_envelope_progress);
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
		runFileEnvelope();
	}

	public void finish() {

		// The flag is still false when finish() runs before any done or canceled message, for
		// example through default Back handling, since this class does not override onBackPressed.
		// The job is then asked to cancel and the poller stops.
		if (!mIsCanceled) {
			mIsCanceled = true;
			mXSFileEnvelope.cancel();
		}

		Intent aIntent = new Intent(this,
				XecureSmartFileEnvelopWithPasswd.class);
		aIntent.putExtra(mResultKey, mResult);
		// A result of 0 reports -1 (Activity.RESULT_OK). Any other value, including the initial -1
		// when the job had not yet returned, reports 0 (RESULT_CANCELED).
		if (mResult == 0)
			mBlockerParam
					.setBlockerResult(-1, aIntent);
		else
			mBlockerParam.setBlockerResult(0,
					aIntent);

		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}

	private void runFileEnvelope() {
		Thread aFileEnvelopThread = new Thread(new FileEnvelopeRunnable());
		aFileEnvelopThread.start();
	}

	private void onCancelButtonClick(View v) {
		mXSFileEnvelope.cancel();
	}

	/**
	 * Bound to the main thread at construction, so the view updates and finish() run there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case mStatusStartProgress:
				Thread forProgressThread = new Thread(new setProgressRunnable());
				forProgressThread.start();
				break;

			// With the bar's max of 100, a percent of 75 fills three quarters of the bar and shows
			// "75%".
			case mStatusOnProgress:
				mTextViewFileName.setText(mXSFileEnvelope.getFileName());
				int aPercent = mXSFileEnvelope.getPercent();
				mProgressBar.setProgress(aPercent);
				mTextViewPercent.setText(String.valueOf(aPercent) + "%");
				break;

			case mStatusDone:
			case mStatusCanceled:
				// Setting the flag ends the polling loop. Success and failure both finish here,
				// unless Back has already finished the screen.
				mIsCanceled = true;
				if (!isFinishing())
					finish();
				break;
			}
		}
	};

	/**
	 * Thread for setProgressRunnable. This thread loop until progress done
	 * (mIsCanceled == true).
	 */
	private class setProgressRunnable implements Runnable {

		public void run() {

			while (!mIsCanceled) {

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
	 * Thread for file encryption. call the
	 * envelopeFileWithPasswd() to cipher the file
	 */
	private class FileEnvelopeRunnable implements Runnable {
		public void run() {

			mHandler.sendEmptyMessage(mStatusStartProgress);

			// Runs on the worker thread until encryption ends or cancel() takes effect. mResult is
			// stored before the status message is sent, so the finish() that message triggers sees
			// it.
			mResult = mXSFileEnvelope.envelopeFileWithPasswd(mInFilePath,
					mOutFilePath, password);

			if (mResult == 0)
				mHandler.sendEmptyMessage(mStatusDone);
			else
				mHandler.sendEmptyMessage(mStatusCanceled);
		}
	}
}
