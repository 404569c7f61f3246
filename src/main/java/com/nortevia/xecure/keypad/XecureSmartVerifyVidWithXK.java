/*
 * Checks that the user owns the selected certificate, using its password and an identification
 * number typed on the secure keypad, and returns the outcome to the caller. For medium 401 the
 * password field is hidden and the password check is skipped. After the number check,
 * PKCS11Password is started, and the owner check runs only if it returns RESULT_OK. For other
 * media, onOKButtonClick verifies the password, requires a number, and calls returnResult, which
 * runs verifyCertOwner and sets the result. The encryption flag switches between ciphertext tied
 * to mRandomValue and plain byte arrays, which are wiped on exit.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.crypto.PKCS11Password;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;

public class XecureSmartVerifyVidWithXK extends Activity {
	
	/** Intent ID */
	public static final int mXecureSmartVerifyVidID = 79000;
	
	/** 인증서 매체 타입 key */
	public static final String mMediaIDKey = "xecure_smart_verify_vid_media_id_key";
	
	/** 선택한 실제 인증서 정보 Key */
	public static final String mSelectedCertDataKey = "xecure_smart_verify_vid_data_key";
		
	/**
	 * Plain password and number bytes, filled only when keypad encryption is off.
	 */
	private byte[] mPassword	= null;
	private byte[] mVid			= null;
		
	private XDetailData mSelectedData;
	
	private int mMediaID;
	
	private XKEditText mPasswordTextView	= null;
	private XKEditText mVidNumberView		= null;

	/**
	 * Ciphertexts of both keypad fields, filled only when keypad encryption is on.
	 */
	private String mEncryptedData			= null;
	private String	mVIDEncryptedData		= null;
	
	/**
	 * Holds 20 random bytes shared by both keypad fields and by the CertMgr calls.
	 */
	private byte[] mRandomValue 			= new byte[20];
	
	private XCoreUtil mCoreUtil = new XCoreUtil();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.crypto_xecure_smart_verify_vid_xk);
		
		// Defaults to -1 when the extra is missing.
		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
		
		// Medium 401 never shows the password field, and onOKButtonClick skips its check.
		if(mMediaID == 401) {
			findViewById(R.id.password_input_view).setVisibility(View.GONE);
		}
		
		ImageView aIcon = (ImageView)findViewById(R.id.icon);
		
		TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);
		
		if("0".equals(mSelectedData.getValue(0)))
			aIcon.setImageResource(R.drawable.cert_state_normal);
		else if("1".equals(mSelectedData.getValue(0)))
			aIcon.setImageResource(R.drawable.cert_state_update);
		else if("2".equals(mSelectedData.getValue(0)))
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		
		aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
		aSubMsg1.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
		aSubMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
		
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
		
		TextView aTopSubject = (TextView)findViewById(R.id.top_subject_text);
		aTopSubject.setFocusableInTouchMode(true);
	}

	/**
	 * The password field uses keypad type 1, and the number field uses type 0 with a 13-character
	 * limit. The two fields are configured together.
	 */
	private void setKeyPad(){
		/** 0 : Slide (normal view), 1 : Full view */
		int aKeypadViewType				= 0;
		mPasswordTextView				= (XKEditText)this.findViewById(R.id.password_edittext);
		mVidNumberView					= (XKEditText)this.findViewById(R.id.vid_edittext);

		if(EnvironmentConfig.mXecureKeypadFullViewUsage){
			aKeypadViewType = 1;

			mPasswordTextView.setSubTitle("비밀번호");		//인증서 비밀번호
			mVidNumberView.setSubTitle("주민등록번호");	//주민등록번호

		} else if(EnvironmentConfig.mXecureKeypadNormalViewUsage){
			aKeypadViewType = 0;

			mPasswordTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
			mVidNumberView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
		}

		if(aKeypadViewType == 1){
			mPasswordTextView.setUseInputButton(true);
			mVidNumberView.setUseInputButton(true);

			mPasswordTextView.setSubTitle(getString(R.string.password));	//인증서 비밀번호
			mVidNumberView.setSubTitle(getString(R.string.identification_number));	//주민등록번호
		}

		int aInputPasswordKeypadType	= 1;
		int aInputVidKeypadType			= 0;

		mPasswordTextView.setXKViewType(aKeypadViewType);
		mPasswordTextView.setXKKeypadType(aInputPasswordKeypadType);

		mVidNumberView.setXKViewType(aKeypadViewType);
		mVidNumberView.setXKKeypadType(aInputVidKeypadType);
		mVidNumberView.setXKKeypadMaxLength(13);
	}

	private void onOKButtonClick(View v) {
		CertMgr aCertMgr = CertMgr.getInstance();
		int aVerifyResult = 0;
		XTopView vTopView = (XTopView)findViewById(R.id.top_view);
		
		String aSubjectDN = mSelectedData.getValue(7);
		
		// Both fields are encrypted with the same random value, so verifyCertOwner receives a
		// matching pair.
		if(EnvironmentConfig.mXecureKeypadEncryptionUsage){
			mEncryptedData = mPasswordTextView.getEncryptedData( mRandomValue );
			mVIDEncryptedData = mVidNumberView.getEncryptedData( mRandomValue );
		}else{
			mPassword = mPasswordTextView.getData().getBytes();
			mVid = mVidNumberView.getData().getBytes();
		}
		
		// Clears the error before the CertMgr calls, so the lastErrCode test below sees only this
		// attempt.
		mCoreUtil.resetError();
		
		if(mMediaID != 401) {
			if(EnvironmentConfig.mXecureKeypadEncryptionUsage){
				if (mEncryptedData == null || mEncryptedData.length() < 1) {
					vTopView.setDescription(getString(R.string.plugin_input_nothing));
					return;
				}
			}else{
				if (mPassword == null || mPassword.length == 0) {
					vTopView.setDescription(getString(R.string.plugin_input_nothing));
					return;
				}
			}

			if(EnvironmentConfig.mXecureKeypadEncryptionUsage){
				if( mEncryptedData != null || mEncryptedData.length() != 0 )
					aVerifyResult = aCertMgr.verifyPassword(mMediaID, aSubjectDN, mRandomValue, mEncryptedData );
			}else{
				aVerifyResult = aCertMgr.verifyPassword(mMediaID, 14, aSubjectDN, mPassword);
			}

			// A failure is tolerated when the error code is 22000015. In that case the flow goes
			// on to the number check, and the owner check runs later.
			if(aVerifyResult != 0 && mCoreUtil.lastErrCode() != 22000015) {
				vTopView.setDescription(mCoreUtil.lastErrMsg());
				return;
			}
		}
		
		// The number is required for every medium, including 401.
		if(EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			if(mVIDEncryptedData == null || mVIDEncryptedData.length() == 0) {
				vTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
				return;
			}
		} else { 
			if (mVid == null || mVid.length == 0) {
				vTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
				return;
			}
		}
		
		// For medium 401 the owner check waits until PKCS11Password returns RESULT_OK in
		// onActivityResult.
		if(mMediaID == 401) {
			startActivityForResult(new Intent(this, PKCS11Password.class), PKCS11Password.mPKCS11PasswordID);
		}
		else {
			returnResult();
		}
	}

	/**
	 * A result of 0 sends RESULT_OK with result key 0. Any other result sends code 2. Both
	 * outcomes end the activity.
	 */
	private void returnResult() {
		CertMgr aCertMgr = CertMgr.getInstance();
		int aResult = -1;
		
		String aSubjectDN = mSelectedData.getValue(7);
		
		Intent aIntent = new Intent(this, XecureSmartCertMgrUser.class);

		if(EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			aResult = aCertMgr.verifyCertOwner(mMediaID, aSubjectDN, mRandomValue, mEncryptedData, mVIDEncryptedData);
		} else {
			aResult = aCertMgr.verifyCertOwner(mMediaID, 14, aSubjectDN, mPassword, mVid);
		}

		if(aResult == 0) {
			aIntent.putExtra("xecure_smart_cert_mgr_result_key", 0);
			setResult(RESULT_OK, aIntent);
			finish();
		} else
			setResult(2, aIntent);
		
		finish();
	}

	@Override
	public void finish() {
		// Wipes the password, number and random bytes on every path that calls finish.
		XUtil.resetByteArray(mPassword, mVid, mRandomValue);

		super.finish();
	}
	
	@Override
	public  void onBackPressed() {
		XUtil.resetByteArray(mPassword, mVid, mRandomValue);
		
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK runs the owner check. 100 is passed on to the caller. Any other code closes
		// the screen without setting a result, leaving the Activity default of RESULT_CANCELED.
		switch(requestCode) {
		case PKCS11Password.mPKCS11PasswordID :
			if(resultCode == RESULT_OK) {
				returnResult();
			} else if(resultCode == 100) {
				setResult(resultCode);
				finish();
			} else { 
				finish();
			}
			break;
		}

		// This keypad check runs after the switch for any request code. Only the index-creation
		// error is shown, as a toast.
		if(requestCode == XKConstants.XKKeypadRequestCode && resultCode == 0 ){
		}else if(requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError){
			Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
