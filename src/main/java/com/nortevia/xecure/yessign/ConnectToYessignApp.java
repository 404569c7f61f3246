/*
 * Moves a certificate set between a local medium and an external certificate app, based on the
 * "ChoiceAction" extra: 0 exports and 1 imports. On export, a worker thread reads the signing and
 * KM certificate and key DER blobs through CoreWrapper and sends them in a VIEW intent. On import,
 * the activity opens the app's certget URI, and onActivityResult receives the same four byte
 * arrays, which importCertificate writes to temp files for CertMgr.importCert. Both directions
 * resolve the target through queryTrustedApplicationList before startActivityForResult. Failures
 * go through ErrorMessage, which posts to the handler, sets a result and finishes.
 */
package com.nortevia.xecure.yessign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 공용앱과 연동되는 클래스.<br>
 * 인증서 내보내기, 가져오기 Action을 처리한다.<br>
 * mChoiceActionFlag의 값을 확인하여 0이면 인증서를 내보내고, 1이면 인증서를 가져온다.
 */
public class ConnectToYessignApp extends Activity 
{
	/**
	 * Static, and set only by the export branch of onCreate from the caller's string array extra;
	 * the export thread reads its subject RDN.
	 */
	private static XDetailData mSelectedData;
	
	public static final int mExportCertificateID = 72900;
	/**
	 * Derived from the export id: 72900 + 200 = 73100.
	 */
	public static final int mImportCertificateID = mExportCertificateID + 200;
	/**
	 * Extra keys the caller fills for export: the medium id and the selected certificate's record
	 * as a string array.
	 */
	public static final String mMediaIDKey                    = "export_cert_media_id_key";  
	public static final String mSelectedCertDataKey           = "export_cert_selected_cert_data_key";
	public static final int RESULT_EXPORT_CERT_FAIL = 2;
	/**
	 * Export outcomes go back through setResult without data, while import outcomes use RESULT_OK
	 * with an xecure_smart_result_key extra: 2 for success, 3 for failure and 13 when the app
	 * rejects an export.
	 */
	public static final int RESULT_EXPORT_CERTIFICATE_OK = 4;
	public static final int RESULT_EXPORT_CERTIFICATE_FAIL = 6;
	public static final int RESULT_IMPORT_CERTIFICATE_FAIL = 7;
	/**
	 * Starts as the launching intent and is replaced by the reply intent in onActivityResult;
	 * ErrorMessage stamps result "11" on it before logging it.
	 */
	private static Intent mIntent = null;

	private static final String YESSIGN_PACKAGE_NAME = "com.yessign.cert.android";

	/**
	 * Passed to queryTrustedApplicationList on each launch; it is static, so a caller can set it
	 * before starting this activity.
	 */
	public static boolean testConfiguration = false;

	private String mResult = null;
	private String aProgressDialogMessage = "";

	/**
	 * The four DER arrays are static and shared by the export thread, onActivityResult and the
	 * import thread; an import reply overwrites them, possibly with null.
	 */
	private static byte[] mCertificateDER = null;
	private static byte[] mKeyDER = null;
	private static byte[] mKMCertificateDER = null;
	private static byte[] mKMKeyDER = null;
	private ProgressDialog mProgressDialog;

	/**
	 * Read from the extra on export, giving -1 if the extra is absent; on import it is overwritten
	 * with 101 or 1401 just before importCert.
	 */
	private int mMediaID;
	private int mChoiceActionFlag;
	private Thread mExportCertificateThread, mImportCertificateThread;
	/**
	 * Worker threads post UI work through this handler, so it must already exist and be bound to
	 * the main looper; ShowProgressDialog creates it on the main thread.
	 */
	Handler mViewControlHandler = null;
	
	/**
	 * These values are matched against "ChoiceAction" and also used as startActivityForResult
	 * request codes, so onActivityResult branches on the same 0 and 1.
	 */
	private static final int mExportCertificateToYessign = 0;
	private static final int mImportCertificateToYessign = 1;

	/**
	 * onCreate.<br>
	 * 공용앱 액션정보를 받는다.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which matches neither branch, so the activity stays open and
		// takes no action.
		mChoiceActionFlag = getIntent().getIntExtra("ChoiceAction", -1);
		mIntent = getIntent();
		if (mChoiceActionFlag == mExportCertificateToYessign) {
			mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
			mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
			exportCertificate();
		} else if (mChoiceActionFlag == mImportCertificateToYessign) {
			// Import starts no worker here: the data arrives later through onActivityResult.
			Intent aIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("yessign-cert-gw://localhost/certget"));
			startYessignApplication(aIntent, mImportCertificateToYessign);
		}
	}

	/**
	 * A new handler is made on every call, but the indeterminate, non-cancelable dialog is created
	 * only once.
	 */
	private void ShowProgressDialog(String pProgressDialogMessage) {
		mViewControlHandler = new Handler();
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "Waiting", pProgressDialogMessage, true, false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	/**
	 * 인증서내보내기 Action.
	 */
	protected void exportCertificate() {
		
		aProgressDialogMessage = "인증서를 공용앱으로 내보내는 중 입니다.";
		ShowProgressDialog(aProgressDialogMessage);
		
		// Medium reads run off the main thread; every UI effect from this thread goes through the
		// handler.
		mExportCertificateThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{					
					// The password window passes on the list's simple record: its subject RDN picks
					// all four exported parts on the medium.
					String aSubjectRDN = mSelectedData.getValue(XDetailData.CERT_KEY_SIMPLE.SUBJECT_RDN);
					
					// Each call returns one DER blob for the RDN from mMediaID; a null return
					// makes the length check throw NullPointerException, which the catch below
					// reports as an export failure with flag 1.
					mCertificateDER = CoreWrapper.getExportRawSignCert(mMediaID, aSubjectRDN);
					mKeyDER = CoreWrapper.getExportRawSignKey(mMediaID, aSubjectRDN);
					mKMCertificateDER = CoreWrapper.getExportRawKmCert(mMediaID, aSubjectRDN);
					mKMKeyDER = CoreWrapper.getExportRawKmKey(mMediaID, aSubjectRDN);
		
					// The failure check fires only when both the signing and the KM certificate
					// are empty, so a set with either one alone is still sent.
					if (mCertificateDER.length < 1 && mKMCertificateDER.length < 1)
						ErrorMessage("", 1);
					
					toastIntent("공용앱이 XecureSmart로부터 인증서 가져오기(요청)", "00", mCertificateDER, mKMCertificateDER);
					
					// The extras are named cert, key, kmcert and kmkey; the import reply is read
					// back under the same names.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yessign-cert-gw://localhost/certpush"));
					intent.putExtra("result", "00");
					intent.putExtra("cert", mCertificateDER);
					intent.putExtra("key", mKeyDER);
					intent.putExtra("kmcert", mKMCertificateDER);
					intent.putExtra("kmkey", mKMKeyDER);
					startYessignApplication(intent, mExportCertificateToYessign);
					
				}
				catch (NullPointerException e) 
				{
					ErrorMessage("", 1);
				}
			}
		});
		
		mExportCertificateThread.start();
	}
	
	/**
	 * 공용앱을 찾아서 intent를 호출한다.
	 * 
	 * @param intent
	 *            실행할 intent를 지정한다.
	 * @param requestCode
	 *            Activity를 호출할 때 사용하는 code를 지정한다.
	 */

	private void startYessignApplication(Intent intent, final int requestCode) 
	{
		final Intent fIntent = intent;
		final int fRequestCode = requestCode;
		
		// The query runs asynchronously; on success, its byte result feeds getExplicitIntent,
		// which turns the implicit VIEW intent into a launchable one or returns null.
		YessignApplicationUtil.queryTrustedApplicationList(getApplicationContext(), testConfiguration, new YessignApplicationUtil.OnCompleteListener<byte[]>() 
		{
			@Override
			public void onComplete(byte[] result, Exception exception) 
			{
				// The dialog is dismissed before any outcome is handled; on the import path it was
				// never shown, so it stays null.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				
				if (exception != null) 
				{
					// Flag 1 makes ErrorMessage set RESULT_EXPORT_CERTIFICATE_FAIL, and flag 0
					// makes it set RESULT_OK with result key 3.
					if (mChoiceActionFlag == mExportCertificateToYessign)
						ErrorMessage(exception.getMessage(), 1);
					else
						ErrorMessage(exception.getMessage(), 0);
				}
				else 
				{
					Intent intent = YessignApplicationUtil.getExplicitIntent(getApplicationContext(), result, fIntent, null);
					if (intent != null) 
					{
						startActivityForResult(intent, fRequestCode);
					}
					
					if (intent == null) 
					{
						try 
						{
							// If the package is installed but no explicit intent was built, this
							// line succeeds and the not-registered message follows; if it is
							// absent, NameNotFoundException leads to the store page.
							getPackageManager().getPackageInfo(YESSIGN_PACKAGE_NAME, 0);
							if (mChoiceActionFlag == mExportCertificateToYessign)
								ErrorMessage(getString(R.string.message_not_registered_callee), 1);
							else
								ErrorMessage(getString(R.string.message_not_registered_callee), 0);
						} 
						catch (PackageManager.NameNotFoundException e) 
						{
							try 
							{
								// The market: scheme is tried first; if no activity handles it,
								// the web store page opens instead, and either way the activity
								// finishes with the install message.
								startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + YESSIGN_PACKAGE_NAME)));
								if (mChoiceActionFlag == mExportCertificateToYessign)
									ErrorMessage("공용앱을 먼저 설치해주시기 바랍니다.", 1);
								else
									ErrorMessage("공용앱을 먼저 설치해주시기 바랍니다.", 0);
							} 
							catch (ActivityNotFoundException e1) 
							{
								startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + YESSIGN_PACKAGE_NAME)));
								if (mChoiceActionFlag == mExportCertificateToYessign)
									ErrorMessage("공용앱을 먼저 설치해주시기 바랍니다.", 1);
								else
									ErrorMessage("공용앱을 먼저 설치해주시기 바랍니다.", 0);
							}
						}
					}
				}
			}
		});
	}

	private void toastIntent(final String pMessage, final String pResult, 
			final byte[] mCertificateDER, final byte[] mKMCertificateDER) 
	
	{
		if (mViewControlHandler == null)
			mViewControlHandler = new Handler();
		mViewControlHandler.post(new Runnable() {
			public void run() 
			{
				try 
				{
					// The toast text is the message, an optional result line, and then one subject
					// DN.
					StringBuilder builder = new StringBuilder();
					builder.append(pMessage);
					if (pResult != null) 
					{
						builder.append("\n").append("결과:").append(pResult);
					}
					
					// The signing certificate's DN is used when its array is longer than one byte,
					// and otherwise the KM certificate's DN; for example, an empty signing array
					// with a KM certificate shows the KM subject.
					if (mCertificateDER != null && mCertificateDER.length > 1) 
						builder.append("\n").append("서명용인증서:").append(YessignApplicationUtil.getCertSubjectDn(mCertificateDER));
					else
						builder.append("\n").append("서명용인증서:").append(YessignApplicationUtil.getCertSubjectDn(mKMCertificateDER));
					
					Toast.makeText(ConnectToYessignApp.this, builder.toString(), Toast.LENGTH_LONG).show();
				} 
				catch (NullPointerException e) 
				{
					// A NullPointerException is only logged and the toast is skipped.
					XSLog.e(e.getMessage());
				}
			}
		});
	}

	/**
	 * 인증서 가져오기 Action.<br>
	 * 공용앱에서 받은 인증서와 키를 임시 파일로 저장한 뒤 매체에 가져온다.
	 */
	protected void importCertificate() 
	{
		
		aProgressDialogMessage = "공용앱으로 부터 가져온 인증서를 저장하는 중 입니다.";
		ShowProgressDialog(aProgressDialogMessage);
		
		mImportCertificateThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// importCert reads these files by path, so the file names written below must
					// match these strings.
					String aSofoPath = XApplication.getContext().getFilesDir() + "/temp";
					String aCertPath = aSofoPath + "/SignCert.der";
					String aKeyPath = aSofoPath + "/SignPri.key"; 
					String aKmCertPath = aSofoPath + "/KmSignCert.der";
					String aKmKeyPath = aSofoPath + "/KmSignPri.key";
					
					FileOutputStream aCert = null, aKey = null, 
							aKMCert = null, aKMKey = null;
	
					// A KM pair without the signing pair is never imported below, so it keeps
					// this failure value.
					int aResult = -1;
					
					// When neither the signing pair nor the KM pair is complete, nothing below
					// runs.
					if ((mCertificateDER != null && mKeyDER != null) || (mKMCertificateDER != null && mKMKeyDER != null)) 
					{
						try
						{
							File aTempDir = new File(aSofoPath);
							File aTempUserCert = null, aTempUserKey = null;
							File aTempUserKmCert = null, aTempUserKmKey = null;
							if (!aTempDir.exists())
							{
								// mkdir creates only the last level; getFilesDir() supplies the
								// parent directory.
								boolean aMkdirResult  = aTempDir.mkdir();
								XSLog.d(getClass().getName() + "::Make directory result : " + aMkdirResult);
								if (!aMkdirResult)
									ErrorMessage("", 0);
							}
							
							if (mCertificateDER != null && mKeyDER != null)
							{
								aTempUserCert = new File(aSofoPath, "SignCert.der");
								aTempUserKey = new File(aSofoPath, "SignPri.key");
								// FileOutputStream is unbuffered, so the bytes are in the file
								// before importCert reads it, even though the streams close only
								// in the finally block.
								aCert = new FileOutputStream(aTempUserCert);
								aKey = new FileOutputStream(aTempUserKey);
								
								aCert.write(mCertificateDER);
								aKey.write(mKeyDER);
							}
							
							if (mKMCertificateDER != null && mKMKeyDER != null)
							{
								aTempUserKmCert = new File(aSofoPath, "KmSignCert.der");
								aTempUserKmKey = new File(aSofoPath, "KmSignPri.key");
								aKMCert = new FileOutputStream(aTempUserKmCert);
								aKMKey = new FileOutputStream(aTempUserKmKey);
								
								aKMCert.write(mKMCertificateDER);
								aKMKey.write(mKMKeyDER);
							}
							
							// SD카드 전용이면 101, 아니면 1401 매체에 저장한다.
							mMediaID = (EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
							
							// 서명용, KM용 인증서를 한 번의 importCert() 호출로 함께 가져온다.
							if (mKMCertificateDER != null && mKMKeyDER != null)
							{
								if (mCertificateDER != null && mKMCertificateDER != null)
								{
									// Both pairs are passed by path in one call, and the temp
									// files are deleted afterwards whatever the call returns.
									aResult = CertMgr.getInstance().importCert(mMediaID, null, null, null, 
											aCertPath, aKeyPath, aKmCertPath, aKmKeyPath);
									
									aTempUserCert.delete();
									aTempUserKey.delete();
									aTempUserKmCert.delete();
									aTempUserKmKey.delete();
									// Deleting a directory succeeds only when it is empty, which
									// holds once the files above are removed.
									aTempDir.delete();
								}
							}
							else
							{
								aResult = CertMgr.getInstance().importCert(mMediaID, null, null, null, 
										aCertPath, aKeyPath, null, null);
								aTempUserCert.delete();
								aTempUserKey.delete();
								aTempDir.delete();
							}
							
							// Only -1 is treated as failure; any other return value counts as
							// success.
							if (aResult == -1)
							{
								ErrorMessage("", 0);
								return;
							}
								
							if (mProgressDialog != null)
								mProgressDialog.dismiss();
							
							Intent aIntent = getIntent();
							// Success goes back as RESULT_OK with result key 2 on the launching
							// intent.
							aIntent.putExtra("xecure_smart_result_key", 2);
							setResult(RESULT_OK, aIntent);
							
							finish();
						}
						catch (FileNotFoundException e) 
						{
							ErrorMessage("", 0);
						}
						catch (IOException e) 
						{
							ErrorMessage("", 0);
						}
						finally
						{
							// The streams close here even if writing or importing throws; a close
							// error is reported as an import failure.
							try 
							{
								if (aCert != null)
									aCert.close();
								if (aKey != null)
									aKey.close();
								if (aKMCert != null)
									aKMCert.close();
								if (aKMKey != null)
									aKMKey.close();
							} 
							catch (IOException e) 
							{
								ErrorMessage("", 0);
							}
						}			
					}
				}
				catch(NullPointerException e) {
					ErrorMessage("", 0);
				}
			}
		});
		
		mImportCertificateThread.start();
	}

	/**
	 * 실패 결과를 설정하고 메시지를 보여준 뒤 화면을 종료한다.
	 */
	private void ErrorMessage(final String pMessage, final int pFlag) {
		// ErrorMessage can be called from worker threads; posting moves the dialog dismissal,
		// setResult and finish onto the handler's thread.
		if (mViewControlHandler == null)
			mViewControlHandler = new Handler();
		mViewControlHandler.post(new Runnable() {
			public void run() {
				
				try
				{
					StringBuilder builder = new StringBuilder();
					builder.append(pMessage);
					
					mIntent.putExtra("result", "11");
					YessignApplicationUtil.printIntent("BANK-SEND-RESP", mIntent);
					
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					
					Intent aIntent = getIntent();
					if (pFlag == 0)
					{
						aIntent.putExtra("xecure_smart_result_key", 3);
						setResult(RESULT_OK, aIntent);
					}
					else
						setResult(RESULT_EXPORT_CERTIFICATE_FAIL);
					
					
					// Only messages longer than one character are shown, so calls with an empty
					// message finish at once; the one-second sleep delays finish on the handler's
					// thread after the toast.
					if (builder.length() > 1) 
					{
						Toast.makeText(ConnectToYessignApp.this, builder.toString(), Toast.LENGTH_LONG).show();
						Thread.sleep(1000);
					}
					
					finish();
				} 
				catch (InterruptedException e) 
				{
					XSLog.e(e.getMessage());
				}
				catch (NullPointerException e)
				{
					XSLog.e(e.getMessage());
				}
			}
		});
	}

	/**
	 * 외부앱에서 돌아왔을 때 처리
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// A null intent means the other app returned no data, such as a cancel without data.
		if (intent != null) 
		{
			mIntent = intent;
			YessignApplicationUtil.printIntent("BANK-RECV-RESP", intent);
			if (requestCode == mExportCertificateToYessign) 
			{
				mResult = intent.getStringExtra("result");
				toastIntent("XecureSmart가 공용앱으로 인증서 내보내기(응답)", mResult, mCertificateDER, mKMCertificateDER);
				super.onActivityResult(requestCode, resultCode, intent);
				// Only "00" counts as success; any other or missing result returns RESULT_OK with
				// result key 13.
				if ("00".equals(mResult)) 
				{
					setResult(RESULT_EXPORT_CERTIFICATE_OK);
					finish();
				}
				else {
					Intent aIntent = getIntent();
					aIntent.putExtra("xecure_smart_result_key", 13);
					setResult(RESULT_OK, aIntent);
					finish();
				}
			} 
			else if (requestCode == mImportCertificateToYessign) 
			{
				mResult = intent.getStringExtra("result");
				mCertificateDER = intent.getByteArrayExtra("cert");
				mKeyDER = intent.getByteArrayExtra("key");
				mKMCertificateDER = intent.getByteArrayExtra("kmcert");
				mKMKeyDER = intent.getByteArrayExtra("kmkey");
				
				// A missing array counts as an empty one: a reply with only one kind of
				// certificate goes on to importCertificate.
				if ((mCertificateDER == null || mCertificateDER.length < 1) && (mKMCertificateDER == null || mKMCertificateDER.length < 1)) 
				{
					intent.putExtra("result", "11");
					ErrorMessage("인증서 가져오기에 실패하였습니다.", 0);
				}
				
				toastIntent("XecureSmart가 공용앱으로부터 인증서 가져오기(응답)", mResult, mCertificateDER, mKMCertificateDER);
				
				// Starts the worker that writes and imports the static arrays set just above.
				importCertificate();

				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
		else
		{
			// An export with no reply data becomes RESULT_EXPORT_CERTIFICATE_FAIL, and an import
			// with no reply data becomes RESULT_OK with result key 3.
			if (requestCode == mExportCertificateToYessign)
			{
				setResult(RESULT_EXPORT_CERTIFICATE_FAIL);
			}
			else if (requestCode == mImportCertificateToYessign)
			{
				Intent aIntent = getIntent();
				aIntent.putExtra("xecure_smart_result_key", 3);
				setResult(RESULT_OK, aIntent);
			}
			finish();
		}
	}
}
