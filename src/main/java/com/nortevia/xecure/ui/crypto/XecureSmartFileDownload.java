/*
 * Downloads a file on a worker thread from address, path, query, host and port values passed in
 * the launching intent, while a progress screen shows the file name and percent. A shared
 * XSFileDownload does the transfer, and the handler reads its progress every 200 ms through a
 * poller thread. The worker picks the cookie or no-cookie overload, depending on whether a
 * non-empty cookie extra was given. A non-null, non-empty returned string counts as success. Any
 * other result counts as failure, and finish turns it into RESULT_OK or RESULT_CANCELED for the
 * blocker utilities.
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
import com.nortevia.xecure.crypto.XSFileDownload;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

public class XecureSmartFileDownload extends Activity {

	/**
	 * Extra names shared with callers; every input comes in under these keys, and the result
	 * string goes back under mResultKey.
	 */
	public static final String mResultKey = "result_key";
	public static final String mSessionIDKey = "session_id_key";
	public static final String mXaddrKey = "xaddr_key";
	public static final String mPathKey = "path_key";
	public static final String mQueryStringKey = "query_string_key";
	public static final String mHostNameKey = "host_name_key";
	public static final String mPortKey = "port_key";
	public static final String mTargetFilePathKey = "target_file_path_key";
	public static final String mDownloadPathKey = "download_file_path_key";
	public static final String mEncStringKey ="en_c_string_key";
	public static final String mCookie ="cookie_key";
	
	private BlockerActivityResult mBlockerParam;
	private long mSessionID;
	private String mXaddr;
	private String mPath;
	private String mQueryString;	
	private String mHostName;
	private int mPort;
	private String mTargetFilePath;
	private String mDownloadPath;
	private String mEncString;
	
	private XSFileDownload mXSFileDownload;

	private TextView mTextViewMsg;
	private ProgressBar mProgressBar;
	private TextView mTextViewFileName;
	private TextView mTextViewPercent;
	private Button mCancelButton;
	private boolean mIsCanceled = false;

	private static final int mStatusStartProgress = 1;
	private static final int mStatusOnProgress = 2;
	
	private static final int mStatusDone = 3;
	private static final int mStatusCanceled = 4;
	/**
	 * Stays null when no cookie extra is present; the worker then uses the overload without a
	 * cookie.
	 */
	private String mCookieString = null;
	
	/**
	 * Starts empty, so finishing before the worker stores a value reports RESULT_CANCELED; success
	 * is any non-empty string the download returns.
	 */
	private String mResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_progress_dialog);
		
		Intent receivedIntent = getIntent();

		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
		mSessionID = receivedIntent.getLongExtra(mSessionIDKey, -1);
		mXaddr = receivedIntent.getStringExtra(mXaddrKey);
		mPath = receivedIntent.getStringExtra(mPathKey);
		mQueryString = receivedIntent.getStringExtra(mQueryStringKey);
		mHostName = receivedIntent.getStringExtra(mHostNameKey);
		// Falls back to -1 when the port extra is absent; it is passed to downloadFile unchecked.
		mPort = receivedIntent.getIntExtra(mPortKey, -1);
		mTargetFilePath = receivedIntent.getStringExtra(mTargetFilePathKey);
		mDownloadPath = receivedIntent.getStringExtra(mDownloadPathKey);
		mEncString =receivedIntent.getStringExtra(mEncStringKey);
		// Failing to read the cookie is only logged, leaving mCookieString null and choosing the
		// no-cookie path.
		try {
			mCookieString = receivedIntent.getStringExtra(mCookie);
		} catch (Exception e) {
			XSLog.i("Cookie not Receive");
		}
		// One instance is shared by the worker, the progress handler and both cancel paths for the
		// whole screen.
		mXSFileDownload = new XSFileDownload(mSessionID);

		mTextViewMsg = (TextView) findViewById(R.id.file_progress_msg);
		mTextViewMsg.setText(R.string.file_download_progress);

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

		// Started last, so all fields and views are set before any worker or progress message
		// arrives.
		runFileDownload();
	}

	/** Back only asks the job to stop; the screen closes when the job returns. */
	@Override
	public void onBackPressed() {
		mXSFileDownload.cancel();
	}

	private void onCancelButtonClick(View v) {
		mXSFileDownload.cancel();
	}

	private void runFileDownload() {

		// Runs the download off the main thread, so the screen stays responsive while downloadFile
		// blocks.
		Thread uploadThread = new Thread(new FileDownloadRunnable());
		uploadThread.start();
	}

	@Override
	public void finish() {
		Intent aIntent = new Intent(this, XecureSmartFileDownload.class);
		aIntent.putExtra(mResultKey, mResult);
		// Example: a return of "abc" gives RESULT_OK; null or "" gives RESULT_CANCELED, and in
		// both cases the returned value is placed in the extra.
		if (mResult != null && mResult.length() > 0) {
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
			// Runs on the main thread that created the handler, so the views are touched only
			// here.
			switch (msg.what) {
			case mStatusStartProgress:
				// The poller is started only after the worker signals that the download has begun.
				Thread statusThread = new Thread(new setProgressRunnable());
				statusThread.start();
				break;
			case mStatusOnProgress:
				mTextViewFileName.setText(mXSFileDownload.getFileName());

				int aPercent = mXSFileDownload.getPercent();

				mProgressBar.setProgress(aPercent);
				mTextViewPercent.setText(String.valueOf(aPercent) + "%");
				break;
			case mStatusDone:
			case mStatusCanceled:
				// Handles success and failure alike: it ends the poller's loop, then closes the
				// screen.
				mIsCanceled = true;
				finish();
			}
		}
	};
	
	private class setProgressRunnable implements Runnable {
		public void run() {
			// An interrupted sleep is only logged; polling stops only when mIsCanceled becomes
			// true.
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

	private class FileDownloadRunnable implements Runnable {

		public void run() {
			mHandler.sendEmptyMessage(mStatusStartProgress);
			
			// An empty cookie string counts the same as a missing one, so "" also takes the
			// five-argument-shorter call without a cookie.
			if (mCookieString == null || mCookieString.length() == 0) {
				mResult = mXSFileDownload.downloadFile(mXaddr, mPath,
					mQueryString, mHostName, mPort, mTargetFilePath, mDownloadPath, mEncString , 0);
			}
			else {
				mResult = mXSFileDownload.downloadFile(mXaddr, mPath,
						mQueryString, mHostName, mPort, mTargetFilePath, mDownloadPath, mEncString, mCookieString, 0);
			}
			// The same test that finish uses, so the message sent here matches the result code the
			// blocker receives.
			if (mResult != null && mResult.length() > 0) {
				mHandler.sendEmptyMessage(mStatusDone);				
			} else {
				mHandler.sendEmptyMessage(mStatusCanceled);
			}
		}
	}
}
