/*
 * Receives signing certificate and key bytes from a calling app, checks the caller against a
 * trusted-application list, writes the bytes to temporary files, registers them with CertMgr, and
 * returns a response intent. A button click starts the chain: verifyReceivedIntent queries the
 * trusted list asynchronously, processReceivedIntent moves the extras into static fields and
 * builds the response intent, and importCertificate does file and registration work on a worker
 * thread. ErrorMessage and toastIntent post to mViewControlHandler, which ShowProgressDialog
 * creates, so ShowProgressDialog must run before them. Outcomes go back as a "result" extra: "00"
 * for success, "11" for failure.
 */
package com.nortevia.xecure.yessign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 공용앱으로부터 인증서를 받아 저장하는 화면
 * - 호출한 앱 검증
 * - 수신받은 인증서를 임시 파일로 저장 후 등록
 * - 처리결과를 공용앱으로 돌려주기
 */
public class ImportCertificateToYessign extends Activity {

	/**
	 * Taken from the request extras "cert", "key", "kmcert" and "kmkey". They are static, so the
	 * worker thread reads them after processReceivedIntent returns.
	 */
	private static byte[] mCertificateDER = null;
	private static byte[] mKeyDER =null;
	private static byte[] mKMCertificateDER = null;
	private static byte[] mKMKeyDER = null;

	/** 수신받은 인텐트 내부에 처리결과를 저장하기 위한 변수 */
	private static Intent mIntent = null;
	/** 수신받은 처리결과 */
	private static String mResult;

	/**
	 * Created once by ShowProgressDialog. Later calls keep the existing dialog, so only the first
	 * message is ever shown.
	 */
	private ProgressDialog mProgressDialog ;
	private String aProgressDialogMessage = "";
	
	/**
	 * Created by ShowProgressDialog on the thread that calls it (the UI thread here), and used by
	 * the worker thread to reach the UI.
	 */
	Handler mViewControlHandler;

	private Thread mImportCertificateThread;
	/**
	 * Media ID passed to importCert. It is 101 when EnvironmentConfig.mSDCardOnlyUse is set and
	 * 1401 otherwise.
	 */
	private static int mMediaID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_certificate_to_yessign);

		XUtil.initializeXecureCoreConfig(getApplicationContext(), false);

		Button aImportButton = (Button) findViewById(R.id.top_right_button);
		aImportButton.setOnClickListener(new Button.OnClickListener() {

			@Override 
			public void onClick(View pView) {

				// With no calling activity there is no caller package to check: the error is shown
				// and the screen ends with result "11", as in the export screen.
				if (getCallingActivity() == null) {
					ShowProgressDialog( getString(R.string.message_fail_get_caller) );
					mIntent = getIntent();
					ErrorMessage(getString(R.string.message_fail_get_caller));
					return;
				}
				// The caller package is checked against the trusted list before any extras are
				// read.
				verifyReceivedIntent(getCallingPackage(), getIntent());
			}

		});

	}

	private void verifyReceivedIntent(final String callingPackageName, Intent intent) {
		// Stored first so that error dialogs raised during verification can put "11" on the
		// request intent.
		mIntent = intent;

		
		aProgressDialogMessage ="\uc778\uc99d\uc11c\ub97c \uc800\uc7a5\ud558\ub294 \uc911 \uc785\ub2c8\ub2e4.";
		ShowProgressDialog(aProgressDialogMessage);
		
		
		// The listener gets either the trusted-list bytes or an exception. The progress dialog is
		// dismissed on every branch before an error is shown or processing continues.
		YessignApplicationUtil.queryTrustedApplicationList(getApplicationContext(), ConnectToYessignApp.testConfiguration,
				new YessignApplicationUtil.OnCompleteListener<byte[]>() {
					public void onComplete(byte[] result, Exception exception) {
						if (exception != null) {
							if(mProgressDialog != null) mProgressDialog.dismiss();
							ErrorMessage(exception.getMessage());
						} else {
							// checkReceivedIntent decides, from the list bytes, whether the
							// calling package and its intent are accepted. A false result means
							// the caller is not registered.
							final boolean integrity = YessignApplicationUtil.checkReceivedIntent(
									getApplicationContext(), result,
									callingPackageName, mIntent);

							if (!integrity) {
								if(mProgressDialog != null) mProgressDialog.dismiss();
								ErrorMessage( getString(R.string.message_not_registered_caller) );
							} else {
								if(mProgressDialog != null) mProgressDialog.dismiss();
								processReceivedIntent(mIntent);
							}
						}
					}
				});

	}
	private void processReceivedIntent(Intent intent) {

		// 수신받은 인텐트
		YessignApplicationUtil.printIntent("BANK-RECV-REQ", intent);

		mCertificateDER =intent.getExtras().getByteArray("cert");
		mKeyDER =intent.getExtras().getByteArray("key");

		mKMCertificateDER =intent.getExtras().getByteArray("kmcert");
		mKMKeyDER =intent.getExtras().getByteArray("kmkey");
		mResult =intent.getExtras().getString("result");

		// 응답용 인텐트 생성
		mIntent = new Intent("android.intent.action.VIEW", Uri.parse("yessign-cert-gw://localhost/certpush"));

		// mIntent now holds the new response intent for the yessign-cert-gw URI, so every later
		// result goes on it instead of the request. This check fails only when both certificates
		// are null or empty; whether each key matches its certificate is checked in
		// importCertificate.
		if( (mCertificateDER == null || mCertificateDER.length <1) && (mKMCertificateDER == null || mKMCertificateDER.length <1) )
		{
			ErrorMessage("인증서 저장에 실패하였습니다.");
			return;
		}
		// 인증서 저장
		importCertificate();

	}
	/**
	 * Makes a new Handler on every call. The dialog it shows is indeterminate and cannot be
	 * cancelled.
	 */
	private void ShowProgressDialog(String pProgressDialogMessage) {

		mViewControlHandler = new Handler();

		
		
		if(mProgressDialog == null ){

			mProgressDialog = ProgressDialog.show(this, "Waiting",pProgressDialogMessage,true,false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		
		
	}
	/**
	 * 파일로 인증서 정보를 저장합니다.
	 */
	protected void importCertificate() {

		// File writes and importCert run off the UI thread. Dialogs, toasts and the progress
		// dismissal reach the UI through mViewControlHandler.
		mImportCertificateThread = new Thread( new Runnable() {

			public void run() {

				FileOutputStream aCert = null, aKey = null, aKMCert = null, aKMKey = null;
				try {

					// These path strings are what importCert receives. The File objects below name
					// the same files inside the files/temp directory.
					final String aSofoPath = XApplication.getContext().getFilesDir() + "/temp";
					String aCertPath = aSofoPath + "/SignCert.der";
					String aKeyPath = aSofoPath + "/SignPri.key";

					String aKmCertPath = aSofoPath + "/KmSignCert.der";
					String aKmKeyPath = aSofoPath + "/KmSignPri.key";


					// At least one complete certificate/key pair is required; otherwise an error is
					// shown and result "11" is returned.
					if ( (ImportCertificateToYessign.mCertificateDER != null && ImportCertificateToYessign.mKeyDER != null) ||
							(ImportCertificateToYessign.mKMCertificateDER != null && ImportCertificateToYessign.mKMKeyDER != null)) {
						File aTempFileDirectory;
						File aTempUserCert=null, aTempUserKey=null, aTempUserKmCert=null, aTempUserKmKey=null;

						try {


							// 디렉토리가 존재하지 않는 경우
							aTempFileDirectory = new File(aSofoPath);
							// If mkdir fails, an error is only posted, and the writes below are
							// still attempted.
							if (!aTempFileDirectory.exists()) {

								// 디렉토리를 생성합니다.
								boolean aMkdirResult = aTempFileDirectory.mkdir();
								XSLog.d( getClass().getName() + "::Make directory result : " + aMkdirResult);
								if( !aMkdirResult) ErrorMessage("\uc778\uc99d\uc11c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
							}

							// Each pair is written only when both its certificate and its key are
							// non-null, so a lone certificate or key is never written.
							if( mCertificateDER != null && mKeyDER != null){
								aTempUserCert = new File(aSofoPath, "SignCert.der");
								aTempUserKey = new File(aSofoPath, "SignPri.key");

								aCert = new FileOutputStream(aTempUserCert);
								aKey = new FileOutputStream(aTempUserKey);

								aCert.write(mCertificateDER);
								aKey.write(mKeyDER);
							}

							if( mKMCertificateDER != null && mKMKeyDER != null){

								aTempUserKmCert = new File(aSofoPath, "KmSignCert.der");
								aTempUserKmKey = new File(aSofoPath, "KmSignPri.key");

								aKMCert = new FileOutputStream(aTempUserKmCert);
								aKMKey = new FileOutputStream(aTempUserKmKey);

								aKMCert.write(mKMCertificateDER);
								aKMKey.write(mKMKeyDER);

							}

							// 인증서 등록하기
							int aResult = 0;

							if(EnvironmentConfig.mSDCardOnlyUse )
							{
								mMediaID=101;
							}else{
								mMediaID=1401;
							}
							 
							// When the KM pair is present, all four paths are passed, and the
							// inner check also requires the signing certificate. Otherwise only
							// the signing paths are passed, with null KM paths. The temp files and
							// directory are deleted right after the call.
							if( mKMCertificateDER != null && mKMKeyDER != null ){
								if(mCertificateDER != null && mKMCertificateDER != null)
								{

									aResult = CertMgr.getInstance().importCert(
											mMediaID,// LocalStorage
											// Type,
											// MediaID,
											null, // Web Storage Type
											null, // Token Type
											null, // Browser Storage Type
											aCertPath, aKeyPath, aKmCertPath,
											aKmKeyPath
											);
									// 임시 저장 파일 삭제
									aTempUserCert.delete();
									aTempUserKey.delete();
									aTempUserKmCert.delete();
									aTempUserKmKey.delete();
									aTempFileDirectory.delete();
								}
							}
							else{

								aResult = CertMgr.getInstance().importCert(
										mMediaID,// LocalStorage
										// Type,
										// MediaID,
										null, // Web Storage Type
										null, // Token Type
										null, // Browser Storage Type
										aCertPath, aKeyPath, null,
										null
										);
								// 임시 저장 파일 삭제
								aTempUserCert.delete();
								aTempUserKey.delete();
								aTempFileDirectory.delete();
							}

							// Only -1 is treated as failure; any other return value leads to the
							// success path.
							if( aResult == -1) {
								ErrorMessage("\uc778\uc99d\uc11c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
								return;
							}

							// 처리결과 : 성공
							mIntent.putExtra("result", "00");
							YessignApplicationUtil.printIntent("BANK-SEND-RESP", mIntent);

							// Toast 알림
							toastIntent("공용앱이 XecureSmart로 인증서 내보내기(요청)", mResult, mCertificateDER, mKMCertificateDER);

							// 공용앱으로 처리결과와 함께 돌아가기
							// 진행 중 다이얼로그 닫기
							
							if(mProgressDialog != null) mProgressDialog.dismiss();
							
							// RESULT_OK is also used on failure paths, so the caller has to read
							// the "result" extra to tell the outcomes apart.
							setResult(RESULT_OK, mIntent);
							finish();

						}catch (FileNotFoundException e) {
							ErrorMessage("\uc778\uc99d\uc11c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
						} catch (IOException e) {
							ErrorMessage("\uc778\uc99d\uc11c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
						} finally {
							// Closes whichever streams were opened. A close failure posts the same
							// failure message.
							try {
								if (aCert != null) aCert.close();
								if (aKey != null) aKey.close();

								if (aKMCert != null) aKMCert.close();
								if (aKMKey != null) aKMKey.close();

							}
							catch (IOException e) { ErrorMessage("\uc778\uc99d\uc11c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4."); }
						}

					} else {
						// Reached when neither pair has both its certificate and its key.
						ErrorMessage("\uc778\uc99d\uc11c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
					}
				}catch( NullPointerException e)
				{
					// Any NullPointerException in the worker ends in the same error dialog, and
					// from there in result "11".
					ErrorMessage("\uc778\uc99d\uc11c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
				}
			}

		}
				);

		mImportCertificateThread.start();



	}

	/**
	 * 에러 메시지를 출력
	 *
	 * @param pMessage
	 *            the error message
	 */
	private void ErrorMessage(final String pMessage) {

		// The dialog is posted to the handler's thread. Its confirm button writes "11" to
		// whichever intent mIntent holds at that moment, dismisses the progress dialog and
		// finishes with RESULT_OK. The dialog sets no cancel handling, so it closes only through
		// that button.
		mViewControlHandler.post(new Runnable() {

			public void run() {
				try{


					new AlertDialog.Builder(ImportCertificateToYessign.this)
					.setMessage(pMessage)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// 처리결과 실패
							mIntent.putExtra("result", "11");

							// 결과 표시
							YessignApplicationUtil.printIntent("BANK-SEND-RESP", mIntent);

							// 처리 중 다이얼로그 닫기
							if(mProgressDialog != null) mProgressDialog.dismiss();

							// 공용앱으로 처리결과와 함께 돌아가기
							setResult(RESULT_OK, mIntent);
							finish();
						}
					}).show();

				}catch (NullPointerException e) {
					XSLog.e( e.getMessage() );
				}
			}
		});
	}

	/**
	 * The parameters shadow the static fields of the same names.
	 */
	private void toastIntent(final String pMessage, final String pResult,final byte[] mCertificateDER,final byte[] mKMCertificateDER) {

		mViewControlHandler.post(new Runnable() {

			public void run() {
				try{


					final StringBuilder aMessageBuilder = new StringBuilder();

					aMessageBuilder.append(pMessage);
					if (pResult != null) {
						aMessageBuilder.append("\n").append("결과:").append(pResult);
					}
					// Shows the signing certificate's subject DN if it is longer than one byte;
					// otherwise it falls back to the KM certificate. A NullPointerException here
					// is only logged, and no toast is shown.
					if( mCertificateDER != null && mCertificateDER.length>1  ){
						aMessageBuilder.append("\n").append("서명용인증서:").append(YessignApplicationUtil.getCertSubjectDn(mCertificateDER));
					}else{
						aMessageBuilder.append("\n").append("서명용인증서:").append(YessignApplicationUtil.getCertSubjectDn(mKMCertificateDER));
					}
					Toast.makeText(ImportCertificateToYessign.this, aMessageBuilder.toString(), Toast.LENGTH_LONG).show();
				}catch (NullPointerException e)
				{
					XSLog.e( e.getMessage() );
				}
			}
		});
	}

	/*
	 * 핸드폰 뒤로가기 버튼 처리
	 */
	@Override
	public void onBackPressed() {
		// mIntent is null before the button is first pressed, and then the screen finishes without
		// setting a result.
		if (mIntent != null) {
			// 처리결과 실패
			mIntent.putExtra("result", "11");

			// 결과 표시
			YessignApplicationUtil.printIntent("BANK-SEND-RESP", mIntent);

			// 처리 중 다이얼로그 닫기
			if(mProgressDialog != null) mProgressDialog.dismiss();

			// 공용앱으로 처리결과와 함께 돌아가기
			setResult(RESULT_OK, mIntent);
		}

		finish();
	}
}
