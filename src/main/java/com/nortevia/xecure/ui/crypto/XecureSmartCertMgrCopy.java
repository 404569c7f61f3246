/*
 * Runs a two-step certificate import screen that talks to a KSHsaNet session built from the vid
 * passed in the launching intent. On creation, a worker thread asks the session for a number and
 * shows it. Only after that succeeds does the OK button start a second worker thread. That thread
 * fetches a certificate and key, writes them to temporary files under the app's files directory,
 * imports them through CertMgr and deletes the files. Both threads report to mHandler with the
 * mResultFor codes, and the handler writes a result extra into the intent and finishes the
 * activity.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lumensoft.ks.KSException;
import com.lumensoft.ks.KSHsaNet;
import com.nortevia.sample.R;
import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.XSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the shared session, the cancel flag and the completion flag that the main thread and both
 * worker threads read and write without synchronization.
 */
public class XecureSmartCertMgrCopy extends Activity
{
	public static final int mXecureSmartCertMgrCopyID = 72500;
	
	/**
	 * Intent extra key whose string value becomes the vid argument of the KSHsaNet session.
	 */
	public static final	String mVidKey = "vid_key";
	
	/**
	 * Counts timer ticks rather than deriving progress from the remaining time, and is never
	 * reset.
	 */
	private int	mProgressStatus = 0;
	
	/**
	 * Created on the number thread and reused by the copy thread, so the copy step depends on the
	 * number step having run first.
	 */
	private KSHsaNet		mHsa = null;
	private String			mCnum = null;
	
	private TextView		mTextview;
	private Handler			mHandler;

	/**
	 * 1000 * 60 * 3 is 180000 ms, which gives the progress bar a maximum of 180 and about 180
	 * one-second ticks.
	 */
	private long			mTotalTime = 1000 * 60 * 3;
	private	long			mCountDownInterval = 1000;
	private RestTimeCountDownTimer	mRestTimeCountDownTimer;
	
	private ProgressBar		mProgressBar;
	
	private	ProgressDialog	mProgressBarDialog;
	
	private	Thread			mCopyThread;
	
	/**
	 * Set on the main thread when the user cancels, but each worker thread checks it only after
	 * its blocking network call returns.
	 */
	private	boolean			mCancelFlag = false;
	
	/**
	 * Set only after the number is fetched successfully, and gates the OK button.
	 */
	private	boolean			mCompleteGetCNum = false;
	
	private int				mGetCNumResult = 0;
	private	int				mGetCertificateResult = 0;
	
	/**
	 * Message what codes shared by the worker threads and the handler; several are translated into
	 * different result values before finish.
	 */
	private	int	mResultForImportCertOK = 2;
	private	int	mResultForImportCertFail = 3;
	private int	mResultForImportCertCancel = 4;
	private	int	mResultForImportCertCopyFail = 5;
	private	int	mResultForImportCertCreateCNumOK = 6;
	private	int mResultForImportCertCreateCNumFail = 7;
	private	int mResultForImportCertWrongVID = 8;
	private	int mResultForImportCertNotExistSDCard = 9;
	private	int mResultForImportCertConnectionDone = 10;
	private	int mResultForImportCertNetworkError = 11;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_cert_mgr_copy);
		
		Button aOKButton = (Button) findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View aView) 
			{
				onOKButtonClick(aView);
			}
		});
		
		// Runs on the main thread, so worker threads post results here instead of touching views
		// or finishing directly.
		mHandler = new Handler()
		{
			public void handleMessage(Message aMsg)
			{
				Intent			aIntent = getIntent();
				
				if ( aMsg.what == mResultForImportCertOK )
				{	
					aIntent.putExtra("xecure_smart_result_key", 2);
					setResult(RESULT_OK, aIntent);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
					
					finish();
				}
				else if ( aMsg.what == mResultForImportCertFail )
				{
					aIntent.putExtra("xecure_smart_result_key", 3);
					setResult(RESULT_OK, aIntent);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
					
					finish();
				}
				else if ( aMsg.what == mResultForImportCertCancel )
				{
					aIntent.putExtra("xecure_smart_result_key", 4);
					setResult(RESULT_OK, aIntent);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
					
					finish();
				}
				else if ( aMsg.what == mResultForImportCertCopyFail )
				{
					aIntent.putExtra("xecure_smart_result_key", 5);
					setResult(RESULT_OK, aIntent);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
					
					finish();
				}
				else if ( aMsg.what == mResultForImportCertCreateCNumOK )
				{
					// Unlike every other branch this one does not finish, leaving the screen open
					// so the user can press OK.
					mTextview = (TextView) findViewById(R.id.cnum);
					mTextview.setText("인증번호 : " + mCnum);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
				}
				else if ( aMsg.what == mResultForImportCertCreateCNumFail )
				{
					// The code sent to the caller differs from the message code: the
					// number-failure message 7 becomes result 8, wrong vid 8 becomes 10, missing
					// storage 9 becomes 6 and connection done 10 becomes 9.
					aIntent.putExtra("xecure_smart_result_key", 8);
					setResult(RESULT_OK, aIntent);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
					
					finish();
				}
				else if ( aMsg.what == mResultForImportCertWrongVID )
				{
					aIntent.putExtra("xecure_smart_result_key", 10);
					setResult(RESULT_OK, aIntent);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
					
					finish();
				}
				else if ( aMsg.what == mResultForImportCertNotExistSDCard )
				{
					aIntent.putExtra("xecure_smart_result_key", 6);
					setResult(RESULT_OK, aIntent);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
					
					finish();
				}
				else if ( aMsg.what == mResultForImportCertConnectionDone )
				{
					aIntent.putExtra("xecure_smart_result_key", 9);
					setResult(RESULT_OK, aIntent);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
					
					finish();
				}
				else if ( aMsg.what == mResultForImportCertNetworkError )
				{
					aIntent.putExtra("xecure_smart_result_key", 11);
					setResult(RESULT_OK, aIntent);
					
					if ( mProgressBarDialog != null )
						mProgressBarDialog.dismiss();
					
					finish();
				}
			}
		};
		getCNum();
	}

	@Override
	public void finish()
	{
		// Every handler path that ends the activity goes through here, so the session is closed on
		// all of those outcomes.
		super.finish();
		
		if(mHsa != null)
			mHsa.close();
	}
	
	@Override
	public 	void onBackPressed()
	{
		super.onBackPressed();
		
		if(mHsa != null)
			mHsa.close();
		
		// Cancellation only reaches a copy thread that is still running; the thread sees the flag
		// after getCertificateSofo returns and then sends nothing.
		if(mCopyThread != null && mCopyThread.isAlive())
		{
			mCancelFlag = true;
			mRestTimeCountDownTimer.cancel();
			mCopyThread.interrupt();
		}
	}
	
	private void onOKButtonClick(View aView)
	{
		// If the number step has not completed, pressing OK ends the activity with result 8
		// instead of starting the copy.
		if(mCompleteGetCNum == true)
		{
			findViewById(R.id.rest_time_layout).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.top_right_button)).setVisibility(View.INVISIBLE);
			
			mRestTimeCountDownTimer = new RestTimeCountDownTimer(mTotalTime, mCountDownInterval);
			mProgressBar = (ProgressBar) findViewById(R.id.rest_time_progressbar);
			// Measures the bar in whole seconds (180) so that one tick advances it by one.
			mProgressBar.setMax((int)(mTotalTime / 1000));
			
			mCopyThread = new Thread(new CopyRunnable());
			mCopyThread.start();
		}
		else
		{
			mHandler.sendMessage(mHandler.obtainMessage(mResultForImportCertCreateCNumFail));
		}
	}
	
	private void getCNum()
	{
		// Created before the dialog so that the cancel listener can check and interrupt this exact
		// thread.
		final Thread aGetCNumThread = new Thread(new GetCNNumRunnable());
		
		mProgressBarDialog = new ProgressDialog(this);
		mProgressBarDialog.setTitle(getString(R.string.xecure_smart_cert_mgr_copy_copying));
		mProgressBarDialog.setMessage("인증번호를 가져오는 중입니다.");
		mProgressBarDialog.setIndeterminate(true);
		// Lets the back key dismiss the dialog, which fires onCancel below.
		mProgressBarDialog.setCancelable(true);
		mProgressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface aDialog)
			{
				if ( mCnum != null )
					mHsa.close();
				
				// Interrupts only while the fetch is still pending; once the number is in, a
				// cancel just closes the session.
				if ( aGetCNumThread.isAlive() && !mCompleteGetCNum )
				{
					mCancelFlag = true;
					aGetCNumThread.interrupt();
				}
			}
		});
		mProgressBarDialog.show();
		
		// Started after show so the dialog is visible for the whole network call.
		aGetCNumThread.start();
	}
	
	private class RestTimeCountDownTimer extends CountDownTimer
	{
		public RestTimeCountDownTimer(long aStartTime, long aInterval)
		{
			super(aStartTime, aInterval);
		}

		@Override
		public void onFinish()
		{
			// Expiry reports the same code as a -209 result, so the caller sees result 9 in both
			// cases.
			mHandler.sendMessage(mHandler.obtainMessage(mResultForImportCertConnectionDone));
		}

		@Override
		public void onTick(long aCurrentSecond)
		{
			TextView 	aTextView = (TextView) findViewById(R.id.rest_time_text);
			aTextView.getText().toString();
			// For example, 125000 ms left gives 125 s, which is 2 minutes and 5 seconds and is
			// shown as "2분 05초"; with under a minute left only the padded seconds are shown.
			int			aSecond = (int) (aCurrentSecond / 1000);
			int			aMinute = aSecond / 60;
			
			aSecond %= 60;
			
			String	aRestTime = "인증서를 가져오고 있는 중입니다.\n";
			aRestTime += "남은 시간 : ";
			
			if ( aMinute != 0 )
			{
				aRestTime += aMinute + "분 ";
				
				if (aSecond < 10)
					aRestTime += "0" + aSecond + "초";
				else
					aRestTime += aSecond + "초";
			}
			else
			{
				if (aSecond < 10)
					aRestTime += "0" + aSecond + "초";
				else
					aRestTime += aSecond + "초";
			}

			aTextView.setText(aRestTime);
			
			mProgressStatus++;
			mProgressBar.setProgress(mProgressStatus);
		}
	}
	
	private class GetCNNumRunnable implements Runnable
	{
		@Override
		public void run()
		{
			String aVid = getIntent().getStringExtra(mVidKey);
			
			mHsa = new KSHsaNet("203.0.113.10", 9500, "203.0.113.10", 9500, aVid);
			
			// A result of 0 leads to getCnum, -211 to the wrong-vid message and -209 to connection
			// done; any other value is reported as a network error.
			mGetCNumResult = mHsa.putIdv();
			XSLog.d(getClass().getName() + "::putIDV return value : " + mGetCNumResult);

			if(!mCancelFlag)
			{
				if(mGetCNumResult == 0)
				{
					try
					{
						mCnum = mHsa.getCnum();
						mHandler.sendMessage(mHandler.obtainMessage(mResultForImportCertCreateCNumOK));
						// Set after the message is posted, so it is already true by the time the
						// user can press OK on the shown number.
						mCompleteGetCNum = true;
					}
					catch( KSException e)
					{
						XSLog.e("KSException Error : " + e.getMessage());
						mHandler.sendMessage(mHandler.obtainMessage(mResultForImportCertCreateCNumFail));
					}
				}
				else if( mGetCNumResult == -211 )
				{
					mHandler.sendMessage(mHandler.obtainMessage(mResultForImportCertWrongVID));
				}
				else if( mGetCNumResult == -209 )
				{
					mHandler.sendMessage(mHandler.obtainMessage(mResultForImportCertConnectionDone));
				}
				else
				{
					mHandler.sendMessage(mHandler.obtainMessage(mResultForImportCertNetworkError));
				}
			}
			else
			{
				// A cancel during putIdv still posts a cancel message, which finishes the activity
				// with result 4.
				mHandler.sendMessage(mHandler.obtainMessage(mResultForImportCertCancel));
			}
		}
	}
	
	private class CopyRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// The countdown runs while getCertificateSofo blocks; if it expires first, the
			// activity finishes with result 9.
			mRestTimeCountDownTimer.start();
			
			Message	aMsg = null;
			
			FileOutputStream	aCert = null;
			FileOutputStream	aKey = null;
			
			String aSofoPath = XApplication.getContext().getFilesDir() + "/temp";
			String	aCertPath = aSofoPath + "/SignCert.der";
			String	aKeyPath = aSofoPath + "/SignPri.key";
			
			mGetCertificateResult = mHsa.getCertificateSofo();
			
			// When cancelled, no message is sent because the back press has already left the
			// screen.
			if(!mCancelFlag)
			{
				if( mGetCertificateResult == 0 )
				{
					try
					{
						byte[]	aUserCert = mHsa.getHsaCert();
						byte[]	aUserKey = mHsa.getHsaKey();
						
						File aTempDir = new File(aSofoPath);
						
						// mkdir creates only the last level, which works because getFilesDir
						// already exists.
						if ( !aTempDir.exists() ) 
						{
							boolean aResult = aTempDir.mkdir();
							XSLog.d(getClass().getName() + "::Make directory result : " + aResult);
							if (!aResult) {
								mHandler.sendMessage(mHandler.obtainMessage(mResultForImportCertCopyFail));
								return;
							}
						}
						
						File aTempUserCert = new File(aSofoPath , "SignCert.der");
						File aTempUserKey = new File(aSofoPath , "SignPri.key");
						
						aCert = new FileOutputStream(aTempUserCert);
						aKey = new FileOutputStream(aTempUserKey);
						
						aCert.write(aUserCert);
						aKey.write(aUserKey);
						
						// Reads the certificate and key back from the two paths just written.
						int aResult = CertMgr.getInstance().importCertificateWithDer(101, null, aCertPath, aKeyPath, null, null, 1);
						XSLog.d(getClass().getName() + "::importCert result : " + aResult);
						
						if( aResult == 0 )
						{
							aMsg = mHandler.obtainMessage(mResultForImportCertOK);
						}
						else
						{
							aMsg = mHandler.obtainMessage(mResultForImportCertFail);
						}
						
						// The files and the directory are removed only on this path; after an
						// IOException they stay on disk.
						aTempUserCert.delete();
						aTempUserKey.delete();
						aTempDir.delete();
					}
					catch(IOException exception)
					{
						XSLog.e("Could not write file");
						aMsg = mHandler.obtainMessage(mResultForImportCertCopyFail);
					}
					finally
					{
						try
						{
							if ( aCert != null )
								aCert.close();
							if ( aKey != null )
								aKey.close();
						}
						catch(IOException e)
						{
							XSLog.e("Fail to close FileOutputStream.");
							// A failure to close overrides any earlier import result with the
							// copy-fail code.
							aMsg = mHandler.obtainMessage(mResultForImportCertCopyFail);
						}
					}
				}
				else
				{
					aMsg = mHandler.obtainMessage(mResultForImportCertCopyFail);
				}
				
				// Sends exactly one outcome for the non-cancelled path, covering success, import
				// failure and copy failure.
				mHandler.sendMessage(aMsg);
			}
		}
	}
}
