/*
 * Runs a file upload on a background thread while showing its progress, then returns the upload's
 * result string to the caller. onCreate reads the connection and file parameters from the
 * launching intent, builds an XSFileUpload for the session and starts FileUploadRunnable. That
 * runnable asks mHandler to start a second, polling thread, which posts a progress message every
 * 200 ms so the UI thread can read the file name and percent from the shared XSFileUpload. When
 * uploadFile returns, the outcome is posted to mHandler, which stops the polling and calls finish
 * to hand mResult back through mBlockerParam.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.XSFileUpload;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

public class XecureSmartFileUpload extends Activity {

	/**
	 * Intent extra keys a caller uses to pass the upload parameters in; mResultKey names the extra
	 * that carries the result string back.
	 */
	public static final String mSessionIDKey = "session_id_key";
	public static final String mXaddrKey = "xaddr_key";
	public static final String mPathKey = "path_key";
	public static final String mQueryStringKey = "query_string_key";
	public static final String mHostNameKey = "host_name_key";
	public static final String mPortKey = "port_key";
	public static final String mInFilePathKey = "infile_path_key";
	public static final String mEncStringKey = "en_c_string_key";
	public static final String mCookieKey = "cookie_key";
	public static final String mResultKey = "result_key";
	

	/**
	 * Message codes for mHandler: start and progress drive the display, while done and canceled
	 * both end the activity.
	 */
	private final static int mStatusStartProgress = 1;
	private final static int mStatusOnProgress = 2;
	private final static int mStatusDone = 3;
	private final static int mStatusCanceled = 4;

	/**
	 * Loop flag for setProgressRunnable; it is written on the UI thread and read by the polling
	 * thread, and becomes true once either final status arrives.
	 */
	private boolean mIsCanceled = false;
	
	private long mSessionID;
	private String mXaddr;
	private String mPath;
	private String mQueryString;
	private String mHostName;
	private int mPort;
	private String mInFilePath;
	private String mEncString;
	private String mCookieString = null;
	/**
	 * Starts empty, so finish reports a cancel if it runs before the upload thread has stored a
	 * result.
	 */
	private String mResult = "";
	
	private BlockerActivityResult mBlockerParam;
	
	private TextView mTextViewMsg;
	private ProgressBar mProgressBar;
	private TextView mTextViewFileName;
	private TextView mTextViewPercent;
	private Button mCancelButton;
	
	private XSFileUpload mXSFileUpload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_progress_dialog);
		
		Intent aIntent = getIntent();

		mBlockerParam = BlockerActivityUtil.getParam(this, aIntent);
		
		mSessionID = aIntent.getLongExtra(mSessionIDKey, -1);
		mXaddr = aIntent.getStringExtra(mXaddrKey);
		mPath = aIntent.getStringExtra(mPathKey);
		mQueryString = aIntent.getStringExtra(mQueryStringKey);
		mHostName = aIntent.getStringExtra(mHostNameKey);
		mPort = aIntent.getIntExtra(mPortKey, -1);
		mInFilePath = aIntent.getStringExtra(mInFilePathKey);
		mEncString = aIntent.getStringExtra(mEncStringKey);
		try {	//Cookie String이 없는 경우를 대비한다.
			mCookieString = aIntent.getStringExtra(mCookieKey);
		} catch (Exception e) {
			XSLog.i("Cookie not Receive");
		}
		
		// Shared by the upload thread, which runs the transfer, and the UI thread, which reads
		// progress and calls cancel.
		mXSFileUpload = new XSFileUpload(mSessionID);

		mTextViewMsg = (TextView)findViewById(R.id.file_progress_msg);
		mTextViewMsg.setText(R.string.file_upload_progress);

		mProgressBar = (ProgressBar)findViewById(R.id.file_progress_bar);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);

		mTextViewFileName = (TextView)findViewById(R.id.file_progress_name);

		mTextViewPercent = (TextView)findViewById(R.id.file_progress_percent);

		mCancelButton = (Button)findViewById(R.id.file_progress_cancel_btn);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancelButtonClick(v);
			}
		});
		runFileUpload();
	}
	
	/**
	 * A result string containing "OK" anywhere, such as "OK" itself, reports RESULT_OK; the
	 * initial "" or any other text reports RESULT_CANCELED, and in both cases the string goes back
	 * under mResultKey.
	 */
	public void finish() {
		Intent aIntent = new Intent(this, XecureSmartFileUpload.class);
		aIntent.putExtra(mResultKey, mResult);
		if(mResult.contains("OK")){
			mBlockerParam.setBlockerResult(RESULT_OK, aIntent);
		}else{
			mBlockerParam.setBlockerResult(RESULT_CANCELED, aIntent);
		}
		// The blocker result is set before finishBlockerActivity is called, and only then does the
		// activity itself close.
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		mXSFileUpload.cancel();
	}
	
	private void runFileUpload(){
		Thread aThread = new Thread(new FileUploadRunnable());
		aThread.start();
	}

	private void onCancelButtonClick(View v) {
		mXSFileUpload.cancel();
	}

	/**
	 * Created as a field during construction, so it is bound to the main thread's looper and
	 * handleMessage can update views directly.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case mStatusStartProgress:
				{
					// Polling runs on its own thread so the upload thread is not held up by the
					// 200 ms sleeps.
					Thread aStatusThread = new Thread(new setProgressRunnable());
					aStatusThread.start();

					break;
				}
				case mStatusOnProgress:
				{
					mTextViewFileName.setText(mXSFileUpload.getFileName());
					
					// The percent goes straight into a bar whose max is 100, so a value of 42
					// fills 42 of 100 steps and shows "42%".
					int aPercent = mXSFileUpload.getPercent();

					mProgressBar.setProgress(aPercent);

					mTextViewPercent.setText(String.valueOf(aPercent)+"%");

					break;
				}
				case mStatusDone:
				case mStatusCanceled:
				{
					mIsCanceled = true;

					finish();

					break;
				}
				default:
				{
				}
			}
		}
	};

	private class setProgressRunnable implements Runnable{
		public void run() {
			// Repeats until mIsCanceled turns true; an interrupt is only logged, so the loop keeps
			// going.
			while(mIsCanceled == false)
			{
				mHandler.sendEmptyMessage(mStatusOnProgress);
				try{
					Thread.sleep(200);
				} catch(InterruptedException ex){
					XSLog.e("InterruptedException in progress");
				}
			}
		}
	}
	
	private class FileUploadRunnable implements Runnable{
		public void run() {
			mHandler.sendEmptyMessage(mStatusStartProgress);
			// A null or empty cookie selects the uploadFile overload without the cookie argument.
			if(mCookieString != null && !(mCookieString.equals(""))){
				mResult = mXSFileUpload.uploadFile(mXaddr, mPath, mQueryString, mHostName, mPort, mInFilePath, mEncString, mCookieString, 0);
			}else{
				mResult = mXSFileUpload.uploadFile(mXaddr, mPath, mQueryString, mHostName, mPort, mInFilePath, mEncString, 0);
			}
			// Posted only after mResult is assigned, so finish on the UI thread reads the final
			// value.
			if(mResult.contains("OK")){
				mHandler.sendEmptyMessage(mStatusDone);
			}else{
				mHandler.sendEmptyMessage(mStatusCanceled);
			}
		}
	}
}
