/*
 * Receives an export request from the shared certificate app, checks the caller, lets the user
 * pick a certificate and returns its raw bytes as the activity result. The button handler checks
 * the caller, and verifyReceivedIntent queries the trusted list and validates the intent before
 * launching certificate selection for a result. onActivityResult then starts exportCertificate,
 * whose worker thread reads certificate and key data and finishes with result "00". Failures go
 * through ErrorMessage, which finishes with "11" on the received intent.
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
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

/**
 * 공용앱으부터 인증서 내보내기 요청 인텐트를 받고 인증서를 내보낸 다음 결과값를 공용앱으로 내보냅니다.
 */
public class ExportCertificateToYessign extends Activity {
	
	/**
	 * Static state: setCertificate fills mCertificateInfo and mMediaID, the export thread fills
	 * the four byte arrays, and mIntent keeps the received intent for the failure result.
	 */
	private static XDetailData mCertificateInfo = null;
	private static int mMediaID;
	private static byte[] mCertificateDER = null;
	private static byte[] mKeyDER = null;
	private static byte[] mKMCertificateDER = null;
	private static byte[] mKMKeyDER = null;
	private static Intent mIntent = null;
    
	/**
	 * Value the selection activity must put under mOperationResultKey. Any other value, a missing
	 * extra or null data (read as -1) ends in the failure dialog.
	 */
	public static final int mResultForExportCertOK = 1;
	public static final String mOperationResultKey = "xecure_smart_result_key";
    
	/**
	 * Assigned only in ShowProgressDialog, so ErrorMessage and toastIntent, which post to it, need
	 * that call to have run first.
	 */
	Handler mViewControlHandler;
	private Thread mExportCertificateThread;

	/**
	 * 프로씨싱 진행창
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * 프로씨씽 메시지
	 */
	private String aProgressDialogMessage = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.export_certificate_to_yessign);
		
		XUtil.initializeXecureCoreConfig(getApplicationContext(), false);
		mIntent = getIntent();
		
		Button aExportButton = (Button) findViewById(R.id.top_right_button);
		aExportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
		        // Without a caller that used startActivityForResult, there is nobody to return a
		        // result to, so the flow stops with an error.
		        if (ExportCertificateToYessign.this.getCallingActivity() == null) {
		        	// Shown first so mViewControlHandler exists before ErrorMessage posts to it.
		        	ShowProgressDialog(getString(R.string.message_fail_get_caller));
		        	ErrorMessage(getString(R.string.message_fail_get_caller));
		        	return;
		        }
		        
		        verifyReceivedIntent(getCallingPackage());
			}
		});
	}

	private void ShowProgressDialog(final String pProgressDialogMessage) {
		// Recreated on each call and bound to the calling thread's looper; every caller here runs
		// on the main thread, so posted dialogs and toasts run there too.
		mViewControlHandler = new Handler();
		// A call creates a dialog only when none is showing. Later calls keep that dialog and
		// its first message.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(ExportCertificateToYessign.this, "Waiting", pProgressDialogMessage, true, false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * 호출한 앱이 신뢰할 수 있는 앱 목록에 있는지 검증합니다.
	 * 
	 * @param callingPackageName 호출한 앱의 getCallingPackage() 값
	 */	
	private void verifyReceivedIntent(final String callingPackageName) {
		final String fCallingPackageName = callingPackageName; 
		aProgressDialogMessage = "호출한 앱이 신뢰할수 있는 앱인지 검증하는 중 입니다.";
		ShowProgressDialog(aProgressDialogMessage);
		
		// The listener gets the trusted list or an exception, and each branch dismisses the
		// progress dialog before moving on.
		YessignApplicationUtil.queryTrustedApplicationList(
				getApplicationContext(),
				ConnectToYessignApp.testConfiguration,
				new YessignApplicationUtil.OnCompleteListener<byte[]>() {
					@Override
					public void onComplete(byte[] responseEnvelopeData, Exception exception) {
						if (exception != null) {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							ErrorMessage(exception.getMessage());
						} else {
							// checkReceivedIntent gets the returned list, the caller's package and
							// the received intent; only true opens certificate selection.
							boolean integrity = YessignApplicationUtil.checkReceivedIntent(getApplicationContext(), responseEnvelopeData, fCallingPackageName, mIntent);
							if (!integrity) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								ErrorMessage(getString(R.string.message_not_registered_caller));
							} else {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								
								//인증서선택 액티비티를 불러옵니다.
								Intent aIntent = new Intent(ExportCertificateToYessign.this, SelectExportCertificateList.class);	
								
								aIntent.putExtra("ChoiceAction", 2);
								startActivityForResult(aIntent, SelectExportCertificateList.mExportCertificateID);
							}
						}
					}
		});
	}

	/**
	 * Must run before exportCertificate; otherwise mCertificateInfo stays null, getValue in the
	 * worker throws, and the NullPointerException catch reports failure.
	 */
	public static void setCertificate(final XDetailData aCertificate, int mediaID) {
		mCertificateInfo = aCertificate;
		mMediaID = mediaID;
	}

	private void processReceivedIntent() {
		exportCertificate();
	}
	
	/**
	 * 선택된 인증서와 키를 공용앱으로 내보냅니다.
	 * 
	 */
	protected void exportCertificate() {
		aProgressDialogMessage = "인증서를 공용앱으로 내보내는 중 입니다.";
		ShowProgressDialog(aProgressDialogMessage);

		// Core calls run off the main thread; UI work goes back through mViewControlHandler.
		mExportCertificateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// All four lookups use the media ID and the subject RDN of the selected
					// certificate.
					String aSubjectRDN = mCertificateInfo.getValue(XDetailData.CERT_KEY_SIMPLE.SUBJECT_RDN);
                    mCertificateDER = CoreWrapper.getExportRawSignCert(mMediaID, aSubjectRDN);
                    mKeyDER = CoreWrapper.getExportRawSignKey(mMediaID, aSubjectRDN);

                    mKMCertificateDER = CoreWrapper.getExportRawKmCert(mMediaID, aSubjectRDN);
                    mKMKeyDER = CoreWrapper.getExportRawKmKey(mMediaID, aSubjectRDN);

                    // Fails only when both certificates are empty, so a sign certificate alone or
                    // a KM certificate alone still proceeds. A null array throws here and lands in
                    // the catch.
                    if (mCertificateDER.length < 1 && mKMCertificateDER.length < 1) {
                    	ErrorMessage("인증서 내보내기에 실패하였습니다.");
                    	return;
                    }

                    toastIntent("공용앱이 XecureSmart로부터 인증서 가져오기(요청)", "00", mCertificateDER, mKMCertificateDER);    

                    // 공용 앱으로 인증서 전달.
                    Intent aIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("yessign-cert-gw://localhost/certget"));        
                    // "00" marks success; ErrorMessage sets "11" on the received intent instead.
                    aIntent.putExtra("result", "00");
                    aIntent.putExtra("cert", mCertificateDER);
                    aIntent.putExtra("key", mKeyDER);
                    aIntent.putExtra("kmcert", mKMCertificateDER);
                    aIntent.putExtra("kmkey", mKMKeyDER);
                    
                    if ( mProgressDialog != null ) mProgressDialog.dismiss();
                    
                    YessignApplicationUtil.printIntent("BANK-RECV-REQ", mIntent);
                    setResult(RESULT_OK, aIntent);
                    finish();
        		} catch (NullPointerException e) {
        			ErrorMessage("인증서 내보내기에 실패하였습니다.");
        		}
			}
		});
		mExportCertificateThread.start();
	}
	
	private void toastIntent(final String pMessage, final String pResult, final byte[] mCertificateDER, final byte[] mKMCertificateDER) {
		mViewControlHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder builder= new StringBuilder();

					builder.append(pMessage);
					
					if (pResult != null) {
						builder.append("\n").append("결과:").append(pResult);
					}
					
					// Uses the sign certificate when it has more than one byte, otherwise the KM
					// certificate, so a KM-only export still shows a subject.
					if ((mCertificateDER != null) && (mCertificateDER.length > 1)) {
						builder.append("\n").append("서명용인증서:").append(YessignApplicationUtil.getCertSubjectDn(mCertificateDER));
					} else {
						builder.append("\n").append("서명용인증서:").append(YessignApplicationUtil.getCertSubjectDn(mKMCertificateDER));
					}
					
					Toast.makeText(ExportCertificateToYessign.this, builder.toString(), Toast.LENGTH_LONG).show();
				} catch (NullPointerException e) {
					XSLog.e(e.getMessage());
				}
			}
		});
	}
	

	/**
	 * Failures end here: the dialog's button returns the received intent with result "11" and
	 * closes the activity.
	 */
	private void ErrorMessage(final String pMessage) {
		mViewControlHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// 경고 메세지박스
					AlertDialog.Builder builder = new AlertDialog.Builder(ExportCertificateToYessign.this);
					builder.setMessage(pMessage)
		           	.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int which) {
			           		mIntent.putExtra("result", "11");
							
							YessignApplicationUtil.printIntent("BANK-SEND-RESP", mIntent);
							
			           		if ( mProgressDialog != null ) mProgressDialog.dismiss();
			           		// The result code is RESULT_OK here too; only the "result" extra
			           		// separates this from success.
			           		setResult(RESULT_OK, mIntent);
			        		finish();
			           	}
		           	}).show();
				} catch (NullPointerException e) {
					XSLog.e(e.getMessage()); 
				}
			}
		});		
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        int aResultFromThat = -1;
        if (pData != null) {
        	aResultFromThat = pData.getIntExtra(mOperationResultKey, -1);
        }
        
        if (aResultFromThat == mResultForExportCertOK) {
        	processReceivedIntent(); // 요청을 실제로 처리하는 부분
        } else {
            ErrorMessage("인증서 내보내기에 실패하였습니다.");
        }
	}
}
