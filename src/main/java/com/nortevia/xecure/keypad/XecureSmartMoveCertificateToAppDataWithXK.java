/*
 * Asks for the selected certificate's password on the secure keypad and checks it. Once the user
 * confirms, it saves the certificate to the destination medium and then deletes it from the source
 * medium. onCreate reads the media IDs and the certificate detail array from the intent, fills the
 * header and sets up the keypad. onOKButtonClick checks the input and verifies the password, and
 * moveCertificate runs only from the dialog's YES button.
 * EnvironmentConfig.mXecureKeypadEncryptionUsage picks one of two paths throughout: keypad
 * ciphertext tied to mRandomValue, or plain password bytes in mPassword. finish and onBackPressed
 * wipe those byte arrays.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;

public class XecureSmartMoveCertificateToAppDataWithXK extends Activity {
	/**
	 * Intent ID
	 */
	public static final int mXecureSmartMoveCertofocateToAppDataID = 120000;

	/**
	 * 인증서 인증서 비밀번호 key 
	 */
	public static final String mPasswordKey = "sign_cert_password_password_key";
	/**
	 * 이전 비밀번호 key
	 */
	public static final String mOldPasswordKey = "old_cert_password_password_key";
	/**
	 * 인증서 매체 타입 Key
	 */
	public static final String mMediaIDKey = "sign_cert_password_media_id_key";
	/**
	 * 선택된 실제 인증서 정보
	 */
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	
	//ResultCode : 2	Password Fail && Input Fail 
	//ResultCode : -1	Password Success && Input Success
	//ResultCode : RESULT_CANCELED = 0	Cancel 
	public static final int RESULT_PASSWD_FAIL      = RESULT_FIRST_USER + 1;	
	
	/**
	 * Holds the plain password bytes, filled only when keypad encryption is off. They are wiped in
	 * finish and onBackPressed.
	 */
	private byte[] mPassword = null;
	
	private int mSrcMediaID;
	private int mDstMediaID;
	/**
	 * Counts failed password verifications for this activity instance, starting from zero in
	 * onCreate.
	 */
	private int mPasswordTryCount;
	
	private XDetailData mSelectedData;
	
	private XCoreUtil mCoreUtil = new XCoreUtil();
	
	private XKEditText mPasswordTextView = null;

	/**
	 * Holds the keypad ciphertext, filled only when keypad encryption is on.
	 */
	private String mEncryptedData = null;
	
	/**
	 * Holds 20 random bytes that go both to the keypad's getEncryptedData and to the CertMgr and
	 * CoreWrapper calls, so the same bytes must reach both sides.
	 */
	private byte[] mRandomValue = new byte[20];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.crypto_sign_cert_password_window_xk);
		
		mPasswordTryCount = 0;
		
		// Both media IDs fall back to 1 when the intent lacks the extra.
		mSrcMediaID	= getIntent().getIntExtra("mSrcMediaID", 1);
		mDstMediaID	= getIntent().getIntExtra("mDstMediaID", 1);
		// Values are read by index: 0 is the state code for the icon, 4 and 6 are shown as label
		// and value, and 7 is the subject DN used for verifying and moving.
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
		
		ImageView aIcon = (ImageView)findViewById(R.id.icon);
		
		TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);
		
		// A state code other than the three listed leaves the layout's default icon.
		if("0".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		} else if("1".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		} else if("2".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}
		
		aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
		aSubMsg1.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
		aSubMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
		
		// The random value is filled before setKeyPad and before any input, so every later
		// encryption call uses the same bytes.
		if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			SecureRandom sr = new SecureRandom();
			sr.nextBytes( mRandomValue );
		}
		
		setKeyPad();

		Button aOKButton = (Button)findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
	}

	/**
	 * Full view takes precedence over normal view. When neither flag is set, the view type stays 0
	 * and no layout identifier is set. Password entry uses keypad type 1.
	 */
	private void setKeyPad(){
		/** 0 : Slide (normal view), 1 : Full view */
		int aKeypadViewType	= 0;
		mPasswordTextView	= (XKEditText)this.findViewById(R.id.password_edittext);

		if(EnvironmentConfig.mXecureKeypadFullViewUsage){
			aKeypadViewType = 1;

			// In full view, the setSubTitle call below replaces this text with the string
			// resource.
			mPasswordTextView.setSubTitle("비밀번호");	//인증서 비밀번호

		} else if(EnvironmentConfig.mXecureKeypadNormalViewUsage){
			aKeypadViewType = 0;

			mPasswordTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
		}

		if(aKeypadViewType == 1){
			mPasswordTextView.setUseInputButton(true);
			mPasswordTextView.setSubTitle(getString(R.string.password));	//인증서 비밀번호

		}

		int aKeypadType			= 1;

		mPasswordTextView.setXKViewType(aKeypadViewType);
		mPasswordTextView.setXKKeypadType(aKeypadType);
	}

	/**
	 * 선택한 인증서의 비밀번호를 검증한다.
	 */
	private void onOKButtonClick(View v) {
		XTopView aTopView = (XTopView)findViewById(R.id.top_view);
		
		// Clears the previous error so that lastErrMsg reports only this attempt.
		mCoreUtil.resetError();
		
		if(EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			mEncryptedData = mPasswordTextView.getEncryptedData( mRandomValue );
		} else {
			mPassword = mPasswordTextView.getData().getBytes();
		}

		// Empty input shows a message and returns without counting as a failed attempt.
		if(EnvironmentConfig.mXecureKeypadEncryptionUsage){
			if (mEncryptedData == null || mEncryptedData.length() == 0) {
				aTopView.setDescription(getString(R.string.plugin_input_nothing));
				return;
			}
		}else{
			if (mPassword == null || mPassword.length == 0) {
				aTopView.setDescription(getString(R.string.plugin_input_nothing));
				return;
			}
		}

		CertMgr aCertMgr = CertMgr.getInstance();
		int aVerifyResult = 0;
		if(EnvironmentConfig.mXecureKeypadEncryptionUsage){
			if( mEncryptedData != null || mEncryptedData.length() != 0 )
				aVerifyResult = aCertMgr.verifyPassword(mSrcMediaID, mSelectedData.getValue(7), mRandomValue, mEncryptedData );
		}else{
			aVerifyResult = aCertMgr.verifyPassword(mSrcMediaID, 14, mSelectedData.getValue(7), mPassword);
		}

		// A nonzero result is a failure. Starting from 0, the first and second failures keep the
		// screen open; the third makes the count 3, so the activity returns RESULT_PASSWD_FAIL and
		// closes.
		if (aVerifyResult != 0) {
			aTopView.setDescription(mCoreUtil.lastErrMsg());
			
			mPasswordTryCount++;
			
			if(mPasswordTryCount >= 3) {
				setResult(RESULT_PASSWD_FAIL);
				finish();
			}
		} else {
			// A correct password moves nothing until the user taps YES. NO only dismisses the
			// dialog and leaves the screen open.
			new AlertDialog.Builder(this).setTitle("주의").setMessage("APPDATA로 인증서를 이동시 기존SDCARD의 인증서는 삭제됩니다. 계속하시겠습니까?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					moveCertificate();
				}
			}).setNegativeButton("NO", null).show();
		}
	}
	
	/**
	 * Saves to mDstMediaID first and deletes from mSrcMediaID only when the save returns 0, so a
	 * failed save leaves the source copy untouched. On either failure the result is set but the
	 * screen stays open with a message. On success it returns RESULT_OK with result key 3.
	 */
	private void moveCertificate() {
		XTopView aTopView = (XTopView)findViewById(R.id.top_view);
		Intent aIntent = new Intent();
		int aResult = -1;
		
		CertMgr aCertMgr = CertMgr.getInstance();
		
		String aSubjectDN = mSelectedData.getValue(7);
		
		if(EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			aResult = CoreWrapper.saveCertWithKDF(aSubjectDN, mRandomValue, mEncryptedData, mSrcMediaID, 3, 14, mDstMediaID);
		} else { 
			aResult = CoreWrapper.saveCert(aSubjectDN, mPassword, mSrcMediaID, 3, 14, mDstMediaID);
		}
		
		XSLog.d(getClass().getName() + "::Save to APPDATA Cert result : " + aResult);
		
		if(aResult != 0) {
			aTopView.setDescription("APPDATA로 인증서 이동에 실패하였습니다.");
			setResult(RESULT_PASSWD_FAIL, aIntent);
		} else {
			aResult = aCertMgr.deleteCertificateWithSubjectDN(mSrcMediaID, 3, aSubjectDN);
			
			XSLog.d(getClass().getName() + "::DeleteCert result : " + aResult);
			
			if(aResult != 0) {
				aTopView.setDescription("인증서 삭제에 실패하였습니다.");
				setResult(RESULT_PASSWD_FAIL, aIntent);
			} else {
				aIntent.putExtra("xecure_smart_cert_mgr_result_key", 3);
				setResult(RESULT_OK, aIntent);
				finish();
			}			
		}
	}
	

	@Override
	public void finish() {
		// Wipes the password and random bytes on every path that calls finish.
		XUtil.resetByteArray(mPassword, mRandomValue);

		super.finish();
	}
	
	@Override
	public  void onBackPressed() {
		XUtil.resetByteArray(mPassword, mRandomValue);
		
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the keypad's index-creation error is reported, as a toast. Every other result is
		// ignored.
		if(requestCode == XKConstants.XKKeypadRequestCode && resultCode == 0 ){
		}else if(requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError) {
			Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}

}
