/*
 * Runs a password-based file de-envelope on a worker thread while a progress screen shows the file
 * name and percent, then hands the result back through the blocker utilities. onCreate reads the
 * session id, paths and password from the launching intent and builds one XSFileDeEnvelope that
 * the worker, the progress handler and both cancel paths share. The worker posts a start message,
 * and the handler then launches a poller that asks for a screen refresh every 200 ms. When the
 * call returns, the done or canceled message stops the poller and calls finish, which maps a
 * return of 0 to RESULT_OK and any other value to RESULT_CANCELED.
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
import com.nortevia.xecure.crypto.XSFileDeEnvelope;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

public class XecureSmartFileDeenvelopWithPasswd extends Activity {

	/**
	 * Extra names shared with callers: the launching intent carries its inputs under the other
	 * keys, and the result intent carries mResult under this one.
	 */
	public static final String mResultKey = "result_key";
	public static final String mSessionIDKey = "session_id_key";
	public static final String mInFilePathKey = "infile_path_key";
	public static final String mOutFilePathKey = "outfile_path_key";
	public static final String mPasswordKey = "password_key";

	private BlockerActivityResult mBlockerParam;
	private long mSessionID;
	private String mInFilePath;
	private String mOutFilePath;
	private byte[] password;
	private XSFileDeEnvelope mXSFileDeEnvelope;

	private TextView mTextViewMsg;
	private ProgressBar mProgressBar;
	private TextView mTextViewFileName;
	private TextView mTextViewPercent;
	private Button mCancelButton;

	/**
	 * Read by the poller's loop and set on the main thread once the job ends, so it ends polling
	 * in both the success and failure cases.
	 */
	private boolean mIsCanceled = false;

	/**
	 * Message codes for mHandler; 3 and 4 take the same path and differ only in which one the
	 * worker sends.
	 */
	private static final int mStatusStartProgress = 1;
	private static final int mStatusOnProgress = 2;
	
	private static final int mStatusDone = 3;
	private static final int mStatusCanceled = 4;

	/**
	 * Stays -1 until the worker stores the call's return value, so finishing before then reports
	 * RESULT_CANCELED.
	 */
	private int mResult = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.file_progress_dialog);

		Intent receivedIntent = getIntent();

		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
		// Falls back to -1 when the extra is absent; the value is passed on to XSFileDeEnvelope
		// without a check.
		mSessionID = receivedIntent.getLongExtra(mSessionIDKey, -1);
		mInFilePath = receivedIntent.getStringExtra(mInFilePathKey);
		mOutFilePath = receivedIntent.getStringExtra(mOutFilePathKey);
		password = receivedIntent.getByteArrayExtra(mPasswordKey);
		mXSFileDeEnvelope = new XSFileDeEnvelope(mSessionID);
		mTextViewMsg = (TextView) findViewById(R.id.file_progress_msg);
		mTextViewMsg.setText(R.string.file_deenvelope_progress);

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

		// Started last, so the views and mXSFileDeEnvelope exist before the first progress message
		// reaches the handler.
		runFileDeenvelope();
	}
	
	@Override
	public void finish() {
		Intent aIntent = new Intent(this, XecureSmartFileDeenvelopWithPasswd.class);
		// Example: a return of 0 gives RESULT_OK with 0 in the extra; -1 or any other code gives
		// RESULT_CANCELED with that code.
		aIntent.putExtra(mResultKey, mResult);
		if(mResult == 0) {
			mBlockerParam.setBlockerResult(Activity.RESULT_OK, aIntent);
		} else {
			mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, aIntent);
		}
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, because the handler is created with the activity, so view
			// updates are made here and not on the worker or poller.
			switch (msg.what) {
			case mStatusStartProgress:
				// The poller is only started after the worker reports that it has begun.
				Thread statusThread = new Thread(new setProgressRunnable());
				statusThread.start();
				break;
			case mStatusOnProgress:
				mTextViewFileName.setText(mXSFileDeEnvelope.getFileName());

				int aPercent = mXSFileDeEnvelope.getPercent();

				mProgressBar.setProgress(aPercent);
				mTextViewPercent.setText(String.valueOf(aPercent) + "%");
				break;
			case mStatusDone:
				// done and canceled both stop the progress thread and close the activity
			case mStatusCanceled:
				// Ends the poller's loop at its next check before the screen closes.
				mIsCanceled = true;
				finish();
			}
		}
	};

	private void runFileDeenvelope() {
		Thread deenvelopeThread = new Thread(new FileDeenvelopeRunnable());
		deenvelopeThread.start();
	}

	private class setProgressRunnable implements Runnable {
		public void run() {
			// An interrupted sleep is only logged, so the loop keeps running until mIsCanceled is
			// set.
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

	private class FileDeenvelopeRunnable implements Runnable {
		public void run() {
			mHandler.sendEmptyMessage(mStatusStartProgress);
			// Blocks this worker thread until the call returns; 0 is the only value treated as
			// success.
			mResult = mXSFileDeEnvelope.deenvelopeFileWithPasswd(mInFilePath, mOutFilePath, password);
			if (mResult == 0) {
				mHandler.sendEmptyMessage(mStatusDone);	
			} else {
				mHandler.sendEmptyMessage(mStatusCanceled);
			}
		}
	}

	/** Back only asks the job to stop; the screen closes when the job returns. */
	@Override
	public void onBackPressed() {
		mXSFileDeEnvelope.cancel();
	}

	/**
	 * Same effect as Back: it only requests a stop, and closing waits for the worker's final
	 * message.
	 */
	private void onCancelButtonClick(View v) {
		mXSFileDeEnvelope.cancel();
	}
}
