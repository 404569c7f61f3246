/*
 * Collects the old password, the new password and its confirmation, checks them in a fixed order,
 * then either returns them or changes the password through CertMgr. onOKButtonClick reads all
 * three fields and runs checkInputPassword on plain bytes, or checkInputPasswordWithEncryption on
 * keypad ciphertexts. It then maps the returned code to a message: 1 to 5 come from the format
 * checks and 10 to 13 from this class. The renew call mode changes the title, the detail indexes,
 * the format rule and the final step. One random value is shared by all three fields and by the
 * verify, check and change calls.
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
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKCoreWrapper;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;

/**
 * Screen that takes the old password, new password and confirmation through XK keypad fields. In
 * "call_mode_renew" mode it hands the passwords back to the caller. Otherwise it changes the
 * password here through CertMgr. Same extras, checks and results as its plain and TransKey twins.
 */
public class XecureSmartChangePasswordWithXK extends Activity {
	/**
	 * Set after the third wrong old password, and also when changePassword itself fails.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;

	public static final String mMediaIDKey = "xecure_smart_changepw_media_id_key";
	/* 생성한 Activity에서 전달되는 인자를 저장하기 위한 상수 */
	public static final String mSelectedCertDataKey = "xecure_smart_changepw_data_key";
	public static final String mOldPasswordKey = "old_cert_password_password_key";
	/**
	 * The string is the same one the sign password window uses for its password, so a renew caller
	 * reads the new password under that key.
	 */
	public static final String mNewPasswordKey = "sign_cert_password_password_key";

	/** 암호 입력창에 입력한 암호 */
	private byte[] mOldPassword;
	/** 새로운 암호 입력창에 입력한 새로운 암호 */
	private byte[] mNewPassword;
	/** 새로운 암호 확인 입력창에 입력한 암호 */
	private byte[] mNewPasswordConfirm;

	/** 기존 암호 검증 실패 횟수: 세 번째 실패에서 RESULT_PASSWD_FAIL 로 닫는다 */
	private int mPasswordTryCount = 0;
	private int mMediaID;

	/* 화면에 보여지는 공인인증서의 정보 */
	private XDetailData mSelectedData;

	private String mCallMode;

	private XCoreUtil mCoreUtil = new XCoreUtil();

	private XKEditText mOldPasswordEditText = null;
	private XKEditText mNewPasswordEditText = null;
	private XKEditText mNewPasswordConfirmEditText = null;

	private String mEncryptedData = null;
	private String mNewEncryptedData = null;
	private String mConfirmEncryptedData = null;

	/**
	 * 키패드 암호화 사용 시에만 채워지는 20 bytes 난수. 키패드의 암호화와 CertMgr / XUtil 호출에 같은 값을 쓴다.
	 */
	private byte[] mRandomValue = new byte[20];

	/**
	 * Codes 10 to 13 sit above the 1 to 5 handled as format errors, so one switch in
	 * onOKButtonClick can tell them apart.
	 */
	private final int mResultForNotExistPassword = 10;
	private final int mResultForVerifyPasswordFail = 11;
	private final int mResultForNotCorrectPassword = 12;
	private final int mResultForEqualPassword = 13;

	/** 인증서 정보 인덱스 (type 0); 갱신 모드는 type 3 인덱스를 쓴다 */
	private int mDetailDataType = 0;
	/**
	 * Defaults for type 0 data are subject 7, issuer 4 and To 6. onCreate swaps them for 2, 3 and
	 * 4 in renew mode.
	 */
	private int mDetailDataCertSubjectKey = 7;
	private int mDetailDataCertIssuerKey = 4;
	private int mDetailDataCertToKey = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_change_password_xk);

		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
		mCallMode = getIntent().getStringExtra("call_mode_key");
		// Renew mode must set the type and indexes before XDetailData is built below, because they
		// decide which values are read and shown.
		if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
			XTopView aTopView = (XTopView) findViewById(R.id.top_view);
			aTopView.setSubject(getString(R.string.renew_certificate_window_title));
			aTopView.setDescription(getString(R.string.renew_certificate_window_desc));
			mDetailDataType = 3;
			mDetailDataCertSubjectKey = 2;
			mDetailDataCertIssuerKey = 3;
			mDetailDataCertToKey = 4;

			TextView aAlertTextView = (TextView) findViewById(R.id.new_password_check_alert_textview);
			// The extra alert line is shown only in renew mode, which checks the new password with
			// the newer format rule.
			aAlertTextView.setVisibility(View.VISIBLE);
		}

		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);

		ImageView aIcon = (ImageView) findViewById(R.id.icon);
		TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
		TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
		TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);

		if ("0".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		} else if ("1".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		} else if ("2".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}

		aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
		aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey)
				+ " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey)
				+ " : " + mSelectedData.getValue(mDetailDataCertToKey));

		if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			SecureRandom aSecureRandom = new SecureRandom();
			aSecureRandom.nextBytes(mRandomValue);
		}

		// All three fields get the same keypad setup; the subtitle is the only difference, and it
		// is used only in full view.
		mOldPasswordEditText = setKeyPad(R.id.password_edittext, R.string.password);
		mNewPasswordEditText = setKeyPad(R.id.new_password_edittext, R.string.new_password);
		mNewPasswordConfirmEditText = setKeyPad(R.id.new_password_confirm_edittext, R.string.new_password_confirm);

		Button aOKButton = (Button) findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
	}

	/**
	 * 입력창에 쿼티 키패드를 설정한다. 0 : Slide (normal view), 1 : Full view
	 */
	private XKEditText setKeyPad(int pEditTextID, int pSubTitleID) {
		int aKeypadViewType = 0;
		XKEditText aEditText = (XKEditText) findViewById(pEditTextID);

		if (EnvironmentConfig.mXecureKeypadFullViewUsage) {
			aKeypadViewType = 1;
			aEditText.setUseInputButton(true);
			aEditText.setSubTitle(getString(pSubTitleID));
		} else if (EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			aEditText.setLayoutIdentifier(R.id.xk_keypad_root_layout);
		}

		aEditText.setXKViewType(aKeypadViewType);
		aEditText.setXKKeypadType(XKConstants.XKKeypadType.XKKeypadTypeQwerty);
		return aEditText;
	}

	/** 입력창의 값을 읽는다: 암호화 사용 시 암호문, 아니면 평문 */
	private void readInput() {
		if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			mEncryptedData = mOldPasswordEditText.getEncryptedData(mRandomValue);
			mNewEncryptedData = mNewPasswordEditText.getEncryptedData(mRandomValue);
			mConfirmEncryptedData = mNewPasswordConfirmEditText.getEncryptedData(mRandomValue);
		} else {
			// Only one set of values is filled per click, so the check chosen in onOKButtonClick
			// must follow the same EnvironmentConfig flag.
			mOldPassword = mOldPasswordEditText.getData().getBytes();
			mNewPassword = mNewPasswordEditText.getData().getBytes();
			mNewPasswordConfirm = mNewPasswordConfirmEditText.getData().getBytes();
		}
	}

	/**
	 * Checks stop at the first problem, in this order: old empty (10), old wrong (11), new empty
	 * (10), format code, confirm mismatch (12), new equal to old (13). For example, if the old,
	 * new and confirm bytes are identical and pass the format check, the result is 13.
	 */
	private int checkInputPassword() {
		int aResult = mResultForNotExistPassword;
		int aConfirmResult = 0;
		int aEqualResult = 0;

		CertMgr aCertMgr = CertMgr.getInstance();

		/* 기존 인증서 패스워드를 입력하지 않았을 경우 예외 처리 */
		if (mOldPassword == null || mOldPassword.length == 0) {
			return aResult;
		}

		/* 만료된 인증서(22000015)의 경우 검증 실패로 처리하지 않음 */
		if (aCertMgr.verifyPassword(mMediaID, 14,
				mSelectedData.getValue(mDetailDataCertSubjectKey),
				mOldPassword) != 0) {
			if (mCoreUtil.lastErrCode() != 22000015) {
				// Returned before the new password is looked at, so a wrong old password is
				// reported even when the new fields are empty or invalid.
				return mResultForVerifyPasswordFail;
			}
		}

		/* 새로운 패스워드를 입력하지 않았을 경우 예외 처리 */
		if (mNewPassword == null || mNewPassword.length == 0) {
			return aResult;
		}

		/* 갱신을 위한 변경은 새 규칙, 일반 변경은 기존 규칙 */
		if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
			aResult = XUtil.newCheckPasswordFormat(mNewPassword);
		} else {
			aResult = XUtil.checkPasswordFormat(mNewPassword);
		}

		if (aResult != 0) {
			return aResult;
		}

		/* 새로운 패스워드와 확인 패스워드가 다를 경우 */
		if (mNewPasswordConfirm == null || mNewPasswordConfirm.length == 0)
			aConfirmResult = -1;
		else {
			// Compares byte by byte, and differing lengths fail without the loop. For example,
			// "abcd1234!" against "abcd1234" gives 12.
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

		/* 기존 패스워드와 새로운 패스워드가 같을 경우 */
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

		// aResult holds the format check's 0 here.
		return aResult;
	}

	/**
	 * 암호화 모드의 checkInputPassword: 같은 난수로 만든 암호문끼리 비교한다.
	 */
	private int checkInputPasswordWithEncryption() {
		// Same order and codes as checkInputPassword. The format rule is picked by number: 2 in
		// renew mode and 0 otherwise.
		int aResult = mResultForNotExistPassword;

		CertMgr aCertMgr = CertMgr.getInstance();

		if (mEncryptedData == null || mEncryptedData.length() == 0) {
			return aResult;
		}

		String aSubjectDN = mSelectedData.getValue(mDetailDataCertSubjectKey);

		if (aCertMgr.verifyPassword(mMediaID, aSubjectDN, mRandomValue, mEncryptedData) != 0) {
			if (mCoreUtil.lastErrCode() != 22000015) {
				return mResultForVerifyPasswordFail;
			}
		}

		if (mNewEncryptedData == null || mNewEncryptedData.length() == 0) {
			return aResult;
		}

		if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
			aResult = XUtil.checkPassword(mNewEncryptedData, mRandomValue, 2);
		} else {
			aResult = XUtil.checkPassword(mNewEncryptedData, mRandomValue, 0);
		}

		if (aResult != 0) {
			return aResult;
		}

		// A null confirm, or any string that differs from the new ciphertext, gives 12.
		if (mConfirmEncryptedData == null || !mNewEncryptedData.equals(mConfirmEncryptedData)) {
			return mResultForNotCorrectPassword;
		}

		// The old ciphertext equal to the confirm, and so to the new one, gives 13.
		if (mEncryptedData.equals(mConfirmEncryptedData)) {
			return mResultForEqualPassword;
		}

		return aResult;
	}

	private void onOKButtonClick(View v) {
		CertMgr aCertMgr = CertMgr.getInstance();
		String aSubjectDN = mSelectedData.getValue(mDetailDataCertSubjectKey);
		XTopView aTopView = (XTopView) findViewById(R.id.top_view);

		int aResult;

		// Reset before the checks so that the verify-failure case shows the message from this
		// click's verify call.
		mCoreUtil.resetError();
		readInput();

		if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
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
			// 다음 시도는 새로 입력해야 한다
			XUtil.resetByteArray(mOldPassword);
			mOldPassword = null;
			mOldPasswordEditText.setText("");
			// Only the old field is cleared; the new and confirm fields keep their input for the
			// next click.
			mOldPasswordEditText.setXKCoreWrapper(new XKCoreWrapper(mOldPasswordEditText.getKeypadID()));
			// The pre-increment makes the third failure reach 3 and close the screen; earlier
			// failures only show the message.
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
		default:
			/* 갱신 모드: 비밀번호를 호출한 쪽으로 넘긴다 */
			if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
				// The inputs go back as clones, because finish below wipes the arrays.
				Intent aIntent = new Intent();
				if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
					aIntent.putExtra("sign_cert_password_random_value_key", mRandomValue.clone());
					aIntent.putExtra("sign_cert_password_e_ncrypted_data_key", mEncryptedData);
					aIntent.putExtra("sign_cert_password_new_e_ncrypted_data_key", mNewEncryptedData);
				} else {
					aIntent.putExtra(mOldPasswordKey, mOldPassword.clone());
					aIntent.putExtra(mNewPasswordKey, mNewPassword.clone());
				}
				setResult(Activity.RESULT_OK, aIntent);
			}
			/* 비밀번호를 여기서 바꾼다 */
			else {
				// This intent is only a carrier for the result extra passed to setResult; it is
				// never started.
				Intent aIntent = new Intent(this, XecureSmartCertMgrUser.class);

				if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
					aResult = aCertMgr.changePassword(mMediaID, aSubjectDN, mRandomValue, mEncryptedData, mNewEncryptedData);
				} else {
					aResult = aCertMgr.changePassword(mMediaID, aSubjectDN, mOldPassword, mNewPassword);
				}
				if (aResult == 0) {
					aIntent.putExtra("xecure_smart_cert_mgr_result_key", 1);
					setResult(Activity.RESULT_OK, aIntent);
				} else {
					// A failed change uses the same code as three wrong old passwords, with no
					// result extra.
					setResult(RESULT_PASSWD_FAIL, aIntent);
				}
			}
			// Both the renew and the change path close the screen here.
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		// Wipes all three plain inputs and the random value after any clones were put into the
		// result.
		XUtil.resetByteArray(mOldPassword, mNewPassword, mNewPasswordConfirm, mRandomValue);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		XUtil.resetByteArray(mOldPassword, mNewPassword, mNewPasswordConfirm, mRandomValue);
		super.onBackPressed();
	}

	/**
	 * 키패드 결과 0 은 무시하고, 200000 (인덱스 생성 실패)은 안내만 한다.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other keypad results and other request codes are ignored, and the screen stays open.
		if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError) {
			Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
