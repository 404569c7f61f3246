package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

/**
 * Screen that takes the old password, new password and confirmation through TransKey fields. In
 * "call_mode_renew" mode it hands the passwords back to the caller. Otherwise it changes the
 * password here through CertMgr.
 */
public class XecureSmartChangePasswordWithTransKey extends Activity implements TransKeyResultInterface {
	public static final int RESULT_PASSWD_FAIL = 2;
	public static final int mXecureSmartChangePasswordID = 78000;

	public static final String mMediaIDKey = "xecure_smart_changepw_media_id_key";
	/* 생성한 Activity에서 전달되는 인자를 저장하기 위한 상수 */
	public static final String mSelectedCertDataKey = "xecure_smart_changepw_data_key";
	public static final String mOldPasswordKey = "old_cert_password_password_key";
	public static final String mNewPasswordKey = "sign_cert_password_password_key";
	

	/** XCrypto Sub 화면의 암호 입력창에 입력한 암호 */
	private byte[] mOldPassword;
	/* XCrypto Sub 화면의 새로운 암호 입력창에 입력한 새로운 암호 */
	private byte[] mNewPassword;
	/* XCrypto Sub 화면의 새로운 암호 확인 입력창에 입력한 암호 */
	private byte[] mNewPasswordConfirm;

	/**
	 * Counts failed verifications of the old password. On the third failure the screen closes with
	 * RESULT_PASSWD_FAIL.
	 */
	private int mPasswordTryCount = 0;
	private int mMediaID;

	/* XCrypto Main 화면에 보여지는 공인인증서의 정보 */
	private XDetailData mSelectedData;

	private String mCallMode;

	private XCoreUtil mCoreUtil = new XCoreUtil();
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	/**
	 * Set to 0 only when all checks pass. doNext then wipes the password buffers and the random
	 * value.
	 */
	private int mTransKeyComplete = -1;
	private String mEncryptedData = null;
	private String mNewEncryptedData = null;
	private String mConfirmEncryptedData = null;
	
	/**
	 * Filled with 20 random bytes only when TransKey encryption is on. The same bytes go to every
	 * encrypted verify, check and change call.
	 */
	private byte[] mRandomValue = new byte[20];
	/**
	 * Codes 10 to 13 stay clear of 1 to 5, which the switch in onOKButtonClick reads as format
	 * errors.
	 */
	private final int mResultForNotExistPassword = 10;
	private final int mResultForVerifyPasswordFail = 11;
	private final int mResultForNotCorrectPassword = 12;
	private final int mResultForEqualPassword = 13;

	/**
	 * These three arrays run in parallel. Index 0 is the old password, 1 the new one and 2 the
	 * confirmation, matching the index in setTransKeyResult.
	 */
	private final int[] mTransKeyTextIds = {
			R.id.password_edittext,
			R.id.new_password_edittext,
			R.id.new_password_confirm_edittext
			};
	
	private final int[] mTransKeyTextStrings = {
			R.string.password,
			R.string.new_password,
			R.string.new_password_confirm
			};
	
	private final int[] mTransKeyMaxLength = {
			150,
			150,
			150
			};

	/**
	 * Indices into XDetailData for type 0. Renew mode replaces them with type 3 indices.
	 */
	private int mDetailDataType = 0;
	private int mDetailDataCertSubjectKey = 7;
	private int mDetailDataCertIssuerKey = 4;
	private int mDetailDataCertToKey = 6;

	/** onCreate callback */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_change_password);

		/* XecureSmartCertMgrUser 클래스에서 전달한 Media ID 값을 화면에 셋팅 */
		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
		/* XecureSmartCertMgrUser 클래스에서 전달한 Call Mode 값을 화면에 셋팅 */
		mCallMode = getIntent().getStringExtra("call_mode_key");
		if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
			XTopView aTopView = (XTopView) findViewById(R.id.top_view);
			aTopView.setSubject(getString(R.string.renew_certificate_window_title));
			aTopView.setDescription(getString(R.string.renew_certificate_window_desc));
			// These must be set before mSelectedData is built below, because the type goes into
			// the XDetailData constructor.
			mDetailDataType = 3;
			mDetailDataCertSubjectKey = 2;
			mDetailDataCertIssuerKey = 3;
			mDetailDataCertToKey = 4;
			
			TextView aAlertTextView = (TextView) findViewById(R.id.new_password_check_alert_textview);
			aAlertTextView.setVisibility(View.VISIBLE);
		}
		
		/* XecureSmartCertMgrUser 클래스에서 전달한 인증서 데이터를 XDetailData 객체에 설정 */
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);

		/* 화면에 인증서의 상태를 Drawable에 지정된 상태 이미지로 표시 */
		ImageView aIcon = (ImageView) findViewById(R.id.icon);
		/* 화면에 선택한 인증서의 주체를 표시 */
		TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
		/* 화면에 선택한 인증서의 발급자 정보를 표시 */
		TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
		/* 화면에 선택한 인증서의 만료 기간을 표시 */
		TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);

		/* 인증서의 상태 코드값이 0일 경우 유효한 인증서 이미지 표시 */
		if ("0".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		}
		/* 인증서의 상태 코드값이 1일 경우 재발급 인증서 이미지 표시 */
		else if ("1".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		}
		/* 인증서의 상태 코드값이 2일 경우 폐기된 인증서 이미지 표시 */
		else if ("2".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}

		/* 사용자에게 보여줄 정보 설정 */
		aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
		aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey)
				+ " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey)
				+ " : " + mSelectedData.getValue(mDetailDataCertToKey));

		Button aOKButton = (Button) findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});

		// The random value is handed over before setMTransKey so it is in place when the keypads
		// are set up.
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			SecureRandom aSecureRandom = new SecureRandom();
			aSecureRandom.nextBytes(mRandomValue);
			mTransKeyUtil.setRandomValue(mRandomValue);
		}
		mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength,null);
		
		
	}

	private int checkInputPassword() {
		// Starts as mResultForNotExistPassword, so each early return for empty input reports
		// "nothing entered".
		int aResult = 10;
		int aConfirmResult = 0;
		int aEqualResult = 0;

		CertMgr aCertMgr = CertMgr.getInstance();

		/* 기존 인증서 패스워드를 입력하지 않았을 경우 예외 처리 */
		if (mOldPassword == null|| mOldPassword.length == 0) {
			return aResult;
		}

		/* 만료된 인증서(22000015)의 경우 검증 실패로 처리하지 않음 */
		if(aCertMgr.verifyPassword(mMediaID, 14,
				mSelectedData.getValue(mDetailDataCertSubjectKey),
				mOldPassword) != 0) {
				if(mCoreUtil.lastErrCode() != 22000015) {
					aResult = mResultForVerifyPasswordFail;
					return aResult;
				}
		}
		
		/* 새로운 패스워드를 입력하지 않았을 경우 예외 처리 */
		if (mNewPassword == null || mNewPassword.length == 0) {
			return aResult;
		}
		
		
		/**
		 *  사용자가 keyUpdate를 위해 비밀번호 변경을 시도할 때 새로운 checkRule 적용한다.
		 *  사용자가 keyUpdate가 아닌 비밀번호 변경을 목적으로 할 때 기존 checkRule 적용한다. 
		 */
		if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
			// 0 means the new password is valid. Any other code is returned as is and mapped by
			// the switch in onOKButtonClick.
			aResult = XUtil.newCheckPasswordFormat(mNewPassword);
		} else {			
			aResult = XUtil.checkPasswordFormat(mNewPassword);
		}

		/* 새로운 패스워드 유효성 체크 */
		if (aResult != 0) {
			return aResult;
		}

		/* 새로운 패스워드와 인증 패스워드가 다를 경우 예외 처리 */
		if (mNewPasswordConfirm == null || mNewPasswordConfirm.length == 0)
			aConfirmResult = -1;
		else {
			// Compares byte by byte. A length difference counts as a mismatch.
			if (mNewPassword.length == mNewPasswordConfirm.length) {
				for (int aIndex = 0; aIndex < mNewPassword.length; aIndex++) {
					if (mNewPassword[aIndex] != mNewPasswordConfirm[aIndex]) {
						aConfirmResult = -1;
						break;
					}
				}
			} else
				aConfirmResult = -1;
		}
		if (aConfirmResult != 0) {
			return mResultForNotCorrectPassword;
		}

		/* 기존 패스워드와 새로운 패스워드가 같을 경우 예외 처리 */
		if (mOldPassword.length == mNewPasswordConfirm.length) {
			for (int aIndex = 0; aIndex < mNewPasswordConfirm.length; aIndex++) {
				if (mOldPassword[aIndex] != mNewPasswordConfirm[aIndex]) {
					aEqualResult = -1;
					break;
				}
			}
		} else
			aEqualResult = -1;
		if (aEqualResult == 0) {
			return mResultForEqualPassword;
		}

		// Always 0 here, since a non-zero format result returned earlier.
		return aResult;
	}

	/**
	 * Encrypted counterpart of checkInputPassword. Every equality test is made on the encrypted
	 * strings, not on plaintext.
	 */
	private int checkInputPasswordWithEncryption() {
		int aResult = 10;
		int aConfirmResult = 0;

		CertMgr aCertMgr = CertMgr.getInstance();

		/* 기존 인증서 패스워드를 입력하지 않았을 경우 예외 처리 */
		if (mEncryptedData == null|| mEncryptedData.length() == 0) {
			return aResult;
		}

		String aSubjectDN = mSelectedData.getValue(mDetailDataCertSubjectKey); 

		/* 만료된 인증서(22000015)의 경우 검증 실패로 처리하지 않음 */
		if(aCertMgr.verifyPassword(mMediaID, aSubjectDN, mRandomValue, mEncryptedData) != 0) {
				if(mCoreUtil.lastErrCode() != 22000015) {
					aResult = mResultForVerifyPasswordFail;
					return aResult;
				}
		}
		
		/* 새로운 패스워드를 입력하지 않았을 경우 예외 처리 */
		if (mNewEncryptedData == null || mNewEncryptedData.length() == 0) {
			return aResult;
		}
		
		
		/**
		 *  사용자가 keyUpdate를 위해 비밀번호 변경을 시도할 때 새로운 checkRule 적용한다.
		 *  사용자가 keyUpdate가 아닌 비밀번호 변경을 목적으로 할 때 기존 checkRule 적용한다. 
		 */
		if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
			// Check mode 2 in renew mode and 0 otherwise, mirroring the two format rules of the
			// plain path.
			aResult = XUtil.checkPassword(mNewEncryptedData, mRandomValue, 2);
		} else {			
			aResult = XUtil.checkPassword(mNewEncryptedData, mRandomValue, 0);
		}

		/* 새로운 패스워드 유효성 체크 */
		if (aResult != 0) {
			return aResult;
		}

		/* 새로운 패스워드와 인증 패스워드가 다를 경우 예외 처리 */
		if (mConfirmEncryptedData == null || mConfirmEncryptedData.length() == 0)
			aConfirmResult = -1;
		else {
			if (!mNewEncryptedData.equals(mConfirmEncryptedData)) {
				aConfirmResult = -1;
			}
		}
		if (aConfirmResult != 0) {
			return mResultForNotCorrectPassword;
		}

		/* 기존 패스워드와 새로운 패스워드가 같을 경우 예외 처리 */
		if (mEncryptedData.equals(mConfirmEncryptedData)) {
			return mResultForEqualPassword;
		}

		return aResult;
	}

	private void onOKButtonClick(View v) {
		CertMgr aCertMgr = CertMgr.getInstance();
		String aSubjectDN = mSelectedData.getValue(mDetailDataCertSubjectKey);
		XTopView aTopView = (XTopView) findViewById(R.id.top_view);
		TextView aOldPasswordTextView = (TextView) findViewById(R.id.password_edittext);

		int aResult;

		// Cleared first so that lastErrCode and lastErrMsg reflect only this attempt.
		mCoreUtil.resetError();

		/* 사용자가 입력한 패스워드 유효성 체크 */
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			aResult = checkInputPasswordWithEncryption();
		} else {
			aResult = checkInputPassword();			
		}
		
		switch (aResult) {
		case 1: // 패스워드 길이 오류
			aTopView.setDescription(getString(R.string.password_length_error));
			break;
		case 2: // 패스워드 구문 오류
			aTopView.setDescription(getString(R.string.password_syntax_error));
			break;
		case 3: // 새암호 길이 오류
			aTopView.setDescription(getString(R.string.newpassword_length_error));
			break;
		case 4: // 새암호 구문 오류
			aTopView.setDescription(getString(R.string.newpassword_syntax_error));
			break;
		case 5: // 새암호 유효성 체크
			aTopView.setDescription(getString(R.string.newpassword_invalid_error));
			break;
		case mResultForNotExistPassword:
			aTopView.setDescription(getString(R.string.plugin_input_nothing));
			break;
		case mResultForVerifyPasswordFail:
			aTopView.setDescription(mCoreUtil.lastErrMsg());
			// The old password is dropped and its field emptied, so the next attempt needs a fresh
			// entry.
			mOldPassword = null;
			mEncryptedData = null;
			aOldPasswordTextView.setText("");
			if (++mPasswordTryCount >= 3) {
				setResult(RESULT_PASSWD_FAIL);
				finish();
			}
			break;
		case mResultForNotCorrectPassword:
			aTopView.setDescription(getString(R.string.incorrect_confirm_password));
			break;
		case mResultForEqualPassword:
			aTopView.setDescription(getString(R.string.password_renew_syntax_error));
			break;
		// Reached only with result 0. Renew mode returns the passwords without changing anything.
		// The other mode changes the password right here.
		default:
			mTransKeyComplete = 0;
			
			/* 갱신하고자 하는 인증서 비밀번호를 넘기는 자바 코드 */
			if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
				Intent aIntent = new Intent();
				if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
					aIntent.putExtra("sign_cert_password_random_value_key", mRandomValue);
					aIntent.putExtra("sign_cert_password_e_ncrypted_data_key", mEncryptedData);
					aIntent.putExtra("sign_cert_password_new_e_ncrypted_data_key", mNewEncryptedData);
				} else {
					aIntent.putExtra(XecureSmartChangePasswordWithTransKey.mOldPasswordKey, mOldPassword);
					aIntent.putExtra(XecureSmartChangePasswordWithTransKey.mNewPasswordKey, mNewPassword);
				}
				setResult(Activity.RESULT_OK, aIntent);
				finish();
			}

			/* 가지고 있는 패스워드를 바꾸고자 하는 자바 코드 */
			else {
				/* XecureSmartCertMgrUser 클래스로 XCrypto Main 화면을 호출하기 위한 Intent 생성 */
				Intent aIntent = new Intent(this, XecureSmartCertMgrUser.class);

				/* 기존 패스워드를 새 패스워드로 변경하는 함수 호출 */
				if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
					aResult = aCertMgr.changePassword(mMediaID, aSubjectDN, mRandomValue, mEncryptedData, mNewEncryptedData);
				} else {
					aResult = aCertMgr.changePassword(mMediaID, aSubjectDN, mOldPassword, mNewPassword);
				}			
				if (aResult == 0) {
					/* XCrypto Main 화면으로 부터 필요한 정보를 넘겨 받을 Intent 설정 */
					aIntent.putExtra("xecure_smart_cert_mgr_result_key", 1);
					setResult(Activity.RESULT_OK, aIntent);
					finish();
				} else {
					setResult(RESULT_PASSWD_FAIL, aIntent);
				}
			}
			// Runs on every path of the default case, so the screen closes after a failed change
			// too.
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		// Wipes only the confirmation here. The other buffers are wiped in doNext and
		// onBackPressed.
		XUtil.resetByteArray(new byte[][]{mNewPasswordConfirm});
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Backing out wipes all three passwords and the random value.
		XUtil.resetByteArray(mOldPassword, mNewPassword, mNewPasswordConfirm, mRandomValue);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
	}

	@Override
	public void setTransKeyResult(int index, byte[] result) {
		// Index follows mTransKeyTextIds. A null result keeps the previous value. The clone keeps
		// the array stored here apart from the caller's buffer.
		switch (index) {
			case 0:
				if (result != null)  {
					mOldPassword = result.clone();
				}
				break;
			case 1:
				if (result != null)  {
					mNewPassword = result.clone();
				}
				break;
			case 2:
				if (result != null)  {
					mNewPasswordConfirm = result.clone();
				}
				break;
		}	
	}
	
	@Override
	public void setTransKeyResult(int pIndex, String pEncryptedData) {
		// Encrypted counterpart of the byte[] overload. A null keeps the previous string.
		switch (pIndex) {
			case 0:
				if (pEncryptedData != null)  {
					mEncryptedData = pEncryptedData;
				}
				break;
			case 1:
				if (pEncryptedData != null)  {
					mNewEncryptedData = pEncryptedData;
				}
				break;
			case 2:
				if (pEncryptedData != null) {
					mConfirmEncryptedData = pEncryptedData;
				}
				break;
		}
	}
	
	@Override
	public void doNext() {
		boolean aExistResult;
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			aExistResult = mTransKeyUtil.isResultsNotEmpty(mEncryptedData, mNewEncryptedData, mConfirmEncryptedData);
		} else {
			aExistResult = mTransKeyUtil.isResultsNotEmpty(mOldPassword, mNewPassword, mNewPasswordConfirm);
		}
		
		// The OK path runs only once all three entries are present.
		if (aExistResult) {
			onOKButtonClick(null);
		}
		// The wipe happens only after a validation pass, so a failed check leaves the entries in
		// place.
		if (mTransKeyComplete == 0) {
			XUtil.resetByteArray(mOldPassword, mNewPassword, mNewPasswordConfirm, mRandomValue);
		}
	}
}
