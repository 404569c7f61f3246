/*
 * Moves a selected certificate from one storage medium to another after checking its password.
 * onCreate reads the source and destination media IDs and the certificate's detail array from the
 * intent, and shows its status icon, subject and two labelled fields. Pressing OK verifies the
 * typed password against the source medium; on success a confirmation dialog, if accepted, saves
 * the certificate to the destination and then deletes it from the source. The activity reports
 * RESULT_OK only when both steps succeed, and RESULT_PASSWD_FAIL after three wrong passwords or a
 * failed step.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;

public class XecureSmartMoveCertificateToAppData extends Activity {
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	
	public static final String mPasswordKey = "sign_cert_password_password_key";
	public static final String mMediaIDKey = "sign_cert_password_media_id_key";
	public static final String mOldPasswordKey = "old_cert_password_password_key";
	
	public static final int mXecureSmartMoveCertofocateToAppDataID = 120000;
	/**
	 * Custom result code passed to setResult for a third wrong password or for a failed save or
	 * delete.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;

	private int mSrcMediaID;
	private int mDstMediaID;
	private String mPassword = null;
	private XDetailData mSelectedData;
	private int mDetailDataType = 0;
	/**
	 * Indexes into mSelectedData's values; the value at the subject index also identifies the
	 * certificate to the verify, save and delete calls.
	 */
	private int mDetailDataCertSubjectKey = 7;
	private int mDetailDataCertIssuerKey = 4;
	private int mDetailDataCertToKey = 6;
	
	private int mPasswordTryCount;
	private XCoreUtil mCoreUtil;
	
	
	/**
	 * The XCoreUtil is built along with the activity so onOKButtonClick can reset it and read its
	 * last error.
	 */
	public XecureSmartMoveCertificateToAppData(){
		mCoreUtil = new XCoreUtil();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_sign_cert_password_window);
		mPasswordTryCount = 0;
		// Both media IDs default to 1 when the caller omits them.
		mSrcMediaID = getIntent().getIntExtra("mSrcMediaID", 1);
		mDstMediaID = getIntent().getIntExtra("mDstMediaID", 1);
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);
		
		ImageView aIcon = (ImageView)findViewById(R.id.icon);
		TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);
		// The value at index 0 picks the status icon; any value other than "0", "1" or "2" leaves
		// the layout's own icon.
		if ("0".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		} else if ("1".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		} else if ("2".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}
		aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
		aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));
		
		Button aOKButton = (Button)findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
	}

	private void onOKButtonClick(View v) {
		EditText aPasswordEditText = (EditText)findViewById(R.id.password_edittext);
		XTopView aTopView = (XTopView)findViewById(R.id.top_view);
		
		// resetError runs before each attempt, and lastErrMsg then supplies the text shown when
		// verification returns nonzero.
		mCoreUtil.resetError();
		
		mPassword = aPasswordEditText.getText().toString();
		
		if(mPassword.length() == 0){
			aTopView.setDescription(getString(R.string.plugin_input_nothing));
		}else{
			CertMgr aCertMgr = CertMgr.getInstance();
			if(aCertMgr.verifyPassword(mSrcMediaID, 14, mSelectedData.getValue(mDetailDataCertSubjectKey), mPassword) != 0){
				aTopView.setDescription(mCoreUtil.lastErrMsg());
				// The rejected password is cleared from the field and from mPassword before the
				// next try.
				mPassword = "";
				aPasswordEditText.setText("");
				mPasswordTryCount++;
				// The count is reset only in onCreate, so the first and second failures keep the
				// screen open and the third, with the count at 3, sets RESULT_PASSWD_FAIL and
				// closes.
				if(mPasswordTryCount >= 3){
					setResult(RESULT_PASSWD_FAIL);
					finish();
				}
			}
			else{
				new AlertDialog.Builder(XecureSmartMoveCertificateToAppData.this).setTitle("주의").setMessage("APPDATA로 인증서를 이동시 기존SDCARD의 인증서는 삭제됩니다. 계속하시겠습니까?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						XTopView aTopView = (XTopView)findViewById(R.id.top_view);
						Intent aIntent = new Intent();
						// mPassword still holds the password that was verified just before the
						// dialog was shown.
						int aResult = CoreWrapper.saveCert(
								mSelectedData.getValue(mDetailDataCertSubjectKey),
								mPassword.getBytes(),
								mSrcMediaID,
								3, 14, mDstMediaID);
						XSLog.d(this.getClass().getName() + "::Save to APPDATA Cert result : " + aResult);
						if(aResult != 0){
							aTopView.setDescription("APPDATA로 인증서 이동에 실패하였습니다.");
							setResult(RESULT_PASSWD_FAIL, aIntent);
						}else{
							// The source copy is deleted only after the save returned 0, so a
							// failed save leaves the certificate where it was.
							aResult = CertMgr.getInstance().deleteCertificateWithSubjectDN(mSrcMediaID, 3, mSelectedData.getValue(mDetailDataCertSubjectKey));
							XSLog.d(this.getClass().getName() + "::DeleteCert result : " + aResult);
							if(aResult != 0){
								aTopView.setDescription("인증서 삭제에 실패하였습니다.");
								// On a failed save or delete the result is set but the activity
								// stays open, so the user can retry or leave with that result
								// already set.
								setResult(RESULT_PASSWD_FAIL, aIntent);
							}else{
								// Only this path finishes with RESULT_OK, adding the value 3 under
								// the result key.
								aIntent.putExtra("xecure_smart_cert_mgr_result_key", 3);
								setResult(RESULT_OK,aIntent);
								finish();
							}
						}
					}
				})
				.setNegativeButton("NO", null).show();
			}
		}
	}
	
}
